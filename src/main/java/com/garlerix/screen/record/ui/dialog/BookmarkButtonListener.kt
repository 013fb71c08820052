/*
 * Handles AddBookmarkDialog clicks: action 0 passes the typed text to onSave, and any other action
 * calls onCancel; both then dismiss the dialog.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View

class BookmarkButtonListener(val dialog: AddBookmarkDialog, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // A null inputField yields the text "null".
                val input = dialog.inputField?.text.toString()
                dialog.callback.onSave(input)
                dialog.dismiss()
            }

            else -> {
                dialog.callback.onCancel()
                dialog.dismiss()
            }
        }
    }
}
