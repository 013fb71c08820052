/*
 * Dialog callback whose confirm runs tryCutSaveOrDelete with deleteMode true; cancel does nothing.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.ICallback

/********* 尝试剪辑 删除模式 ******/
class TryCutSaveCallback(private val activity: EditAudioActivity2) : ICallback {
    override fun onCancel(){
    }
    override fun onConfirm() {
        activity.tryCutSaveOrDelete(true)
    }
}
