/*
 * Specializes the shared ConfirmDialog with a VIP layout and an extra go-to-VIP button. bindViews
 * keeps the parent binding and then attaches an ActionClickListener carrying code 11 to that
 * button.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.Context
import android.widget.TextView
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.ICallback
import com.garlerix.sound.record.R

class ConfirmVipDialog constructor(
    context: Context?,
    title: String?,
    message: String?,
    callback: ICallback?
) : ConfirmDialog(context, title, message, callback) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm_vip
    }

    override fun bindViews() {
        super.bindViews()
        // The safe call skips the listener, instead of throwing, when the layout has no
        // tv_goto_vip view.
        findViewById<TextView?>(R.id.tv_goto_vip)?.setOnClickListener(ActionClickListener(11, this))
    }

    companion object {
        val defaultCode: Int = 0
    }

}
