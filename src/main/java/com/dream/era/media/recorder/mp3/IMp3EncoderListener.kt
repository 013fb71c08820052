package com.dream.era.media.recorder.mp3

/**
 * mp3编码监听器
 */
interface IMp3EncoderListener {
    /**
     * 编码错误
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    fun onMp3Error(code: Int, msg: String)
}
