package com.dream.era.media.waveview

//音频波形帧数据
class FrameArray {
    /**
     * addFrames appends and insertNewFrames prepends; the waveform views clear it.
     */
    val frames = ArrayList<Float>()

    fun addFrames (fs: Array<Float>) {
        frames.addAll(fs.toList())
    }

    /**
     * Puts the frames before the ones already held.
     */
    fun insertNewFrames(fs: List<Float>) {
        frames.addAll(0, fs)
    }
}
