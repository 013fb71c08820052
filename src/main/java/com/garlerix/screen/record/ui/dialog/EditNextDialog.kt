/*
 * Defines a dialog that closes when the user taps outside it and wires its OK and No buttons to
 * EditNextClickListener with codes 0 and 1. bindViews also stores the cb_all checkbox, which is
 * internal so module code can read its state.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.CheckBox
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.garlerix.sound.record.R

class EditNextDialog protected constructor() : BaseDialog(null) {
    /**
     * Reading this before bindViews has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var allCheckBox: CheckBox
    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_next
    }

    override fun bindViews() {
        setCanceledOnTouchOutside(true)
        allCheckBox = findViewById(R.id.cb_all)
        findViewById<TextView?>(R.id.tv_ok)?.setOnClickListener(EditNextClickListener(this, 0))
        findViewById<TextView?>(R.id.tv_no)?.setOnClickListener(EditNextClickListener(this, 1))
    }

    companion object {
        val defaultCode: Int = 0
    }
}
