/*
 * Confirming turns bluetooth recording on through applyBluetooth, which also forces format 1, 8000
 * Hz and mono; cancelling does nothing.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.ICallback

class ResetConfirmCallback(private val activity: CustomParamsActivity) : ICallback {
    override fun onCancel() {
    }

    override fun onConfirm() {
        activity.applyBluetooth(true)
    }
}
