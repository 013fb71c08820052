/*
 * Callback for the exit dialog: confirming finishes the activity, and cancelling does nothing.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import com.dream.era.common.listener.ICallback

class HandleExitCallback(private val activity: Activity) : ICallback {

    override fun onConfirm() {
        activity.finish()
    }

    override fun onCancel() {}
}
