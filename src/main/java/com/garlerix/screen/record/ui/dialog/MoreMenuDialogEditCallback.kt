/*
 * Edit-text dialog callback for the more menu; cancelling does nothing.
 */
package com.garlerix.screen.record.ui.dialog

class MoreMenuDialogEditCallback : CommonEditTextDialog.IEditTextCallback {
    override fun onConfirm(newText: String) {
        throw NullPointerException()
    }

    override fun onCancel() {}
}
