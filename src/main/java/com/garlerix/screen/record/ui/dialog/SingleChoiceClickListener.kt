/*
 * Forwards a chosen option to the owner's callback. Type 0 treats the owner as a
 * SingleChoiceDialog and dismisses it afterwards; any other type treats it as a SingleChoiceLayout
 * and leaves it shown.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.KeyEvent
import android.view.View
import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.ui.view.SingleChoiceLayout

/**
 * 单选弹框 / 单选布局中选项的点击监听
 */
class SingleChoiceClickListener(val owner: KeyEvent.Callback, val item: ItemCore<*>, val type: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // A type that does not match the owner's class throws ClassCastException at this
                // cast.
                var owner = owner as SingleChoiceDialog<*>
                if (null != owner.callback) {
                    owner.callback!!.onOptionSelected(item)
                }
                owner.dismiss()
            }
            else -> {
                var owner = owner as SingleChoiceLayout
                if (null != owner.callback) {
                    owner.callback!!.onOptionSelected(item)
                }
            }
        }
    }
}
