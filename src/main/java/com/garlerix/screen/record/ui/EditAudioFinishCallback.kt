/*
 * Holds the editing activity. On confirm, it removes whatever path the cut methods last stored in
 * cutFilePath, then closes the activity; cancel leaves both untouched.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.IOUtils

/**
 * 确认后删除剪切文件并关闭页面
 */
class EditAudioFinishCallback(val activity: EditAudioActivity) : ICallback {

    override fun onCancel() {
    }

    override fun onConfirm() {
        IOUtils.deleteFile(activity.cutFilePath)
        activity.finish()
    }
}
