package com.dream.era.media.recorder.listener

/**
 * 音频编码录制监听器
 */
interface IAudioEncodeListener : IAudioDataListener {
    /**
     * 开始编码
     */
    fun onStart()

    /**
     * 停止编码
     */
    fun onStop()

    /**
     * 编码错误
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    fun onEncodeError(code: Int, msg: String)
}
