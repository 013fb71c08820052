/*
 * Shows a bookmark text dialog that can be dismissed by touching outside it, with an input field
 * prefilled from initialText. The dialog passes itself to BookmarkButtonListener, with action 0
 * for the OK text and 1 for the cancel text; callback and inputField stay public properties.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.garlerix.sound.record.R

class AddBookmarkDialog(
    context: Context,
    val initialText: String?,
    val callback: IAddBookmarkCallback,
) : BaseDialog(context) {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    var inputField: EditText? = null

    override fun getLayoutId(): Int = R.layout.dialog_add_bookmark

    override fun bindViews() {
        setCanceledOnTouchOutside(true)

        inputField = findViewById<EditText>(R.id.et_text)
        // A null or empty initialText leaves the field as the layout defines it. Otherwise the
        // field is cleared first, so the initial text replaces any existing text instead of being
        // added to it.
        if (initialText != null && initialText.isNotEmpty()) {
            inputField?.text?.clear()
            inputField?.text?.append(initialText)
        }

        findViewById<TextView>(R.id.tv_ok).setOnClickListener(BookmarkButtonListener(this, 0))
        findViewById<TextView>(R.id.tv_no).setOnClickListener(BookmarkButtonListener(this, 1))
    }

    interface IAddBookmarkCallback {
        fun onSave(text: String?)
        fun onCancel()
    }
}
