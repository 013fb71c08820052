package com.garlerix.screen.record.ui

import com.dream.era.common.listener.ICallback

/**
 * Confirming closes the screen; cancelling keeps editing.
 */
class HandleExitCallback(private val activity: DivideAudioActivity) : ICallback {

    override fun onConfirm() {
        activity.finish()
    }

    override fun onCancel() {}
}
