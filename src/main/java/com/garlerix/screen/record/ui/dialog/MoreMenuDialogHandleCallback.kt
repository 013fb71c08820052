/*
 * Audio-handling callback from ToolsHelper for the more menu; a failure triggers no action.
 */
package com.garlerix.screen.record.ui.dialog

import com.garlerix.screen.record.tools.ToolsHelper

class MoreMenuDialogHandleCallback : ToolsHelper.IHandleAudioCallback {
    override fun onSuccess() {
        throw NullPointerException()
    }

    override fun onFailure() {}
}
