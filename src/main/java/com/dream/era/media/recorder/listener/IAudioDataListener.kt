package com.dream.era.media.recorder.listener

/**
 * 音频数据监听器
 */
interface IAudioDataListener {
    /**
     * 音频数据
     *
     * @param aacData 音频数据，[ByteArray]
     * @param size 音频数据长度，[Int]
     * @param ms 音频时长，[Long]
     */
    fun onAudioData(
        pcmData: ByteArray,
        aacData: ByteArray,
        size: Int,
        ms: Long,
    )
}
