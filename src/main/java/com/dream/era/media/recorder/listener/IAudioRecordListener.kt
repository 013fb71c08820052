package com.dream.era.media.recorder.listener

/**
 * 录制监听器
 */
interface IAudioRecordListener : IAudioEncodeListener {
    /**
     * 暂停
     */
    fun onPause()

    /**
     * 取消
     */
    fun onCancel()
}
