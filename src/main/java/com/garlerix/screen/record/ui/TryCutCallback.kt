/*
 * Dialog callback whose confirm runs tryCutSaveOrDelete with deleteMode false; cancel does
 * nothing.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.ICallback

/********* 尝试剪辑 保存模式 ******/
class TryCutCallback(private val activity: EditAudioActivity2): ICallback{
    override fun onCancel(){
    }
    override fun onConfirm() {
        activity.tryCutSaveOrDelete(false)
    }
}
