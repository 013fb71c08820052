package com.dream.era.media.waveview

//音频波形帧数据
class FrameArray {
    /**
     * This list only grows; addFrames appends and nothing here ever clears it.
     */
    val frames = ArrayList<Float>()

    fun addFrames (fs: Array<Float>) {
        frames.addAll(fs.toList())
    }
}
