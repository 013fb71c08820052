/*
 * Shows the praise dialog from dialog_praise and sends its close, complaint and praise taps to one
 * listener type, told apart by the codes 0, 1 and 2.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.ImageView
import android.widget.TextView
import com.dream.era.common.base.BaseDialogActivity
import com.garlerix.sound.record.R

class PraiseActivityDialog : BaseDialogActivity() {
    companion object {
        val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_praise
    }

    override fun initViews() {

    }

    override fun initData2() {
        cancelOnTouchOutside = true
        // Each listener gets this activity and its own code, so the codes here must match the ones
        // PraiseDialogClickListener handles.
        findViewById<ImageView>(R.id.market_feedback_dialog_close).setOnClickListener(PraiseDialogClickListener(this, 0))
        findViewById<TextView>(R.id.tv_market_feedback_dialog_complaint).setOnClickListener(PraiseDialogClickListener(this, 1))
        findViewById<TextView>(R.id.tv_market_feedback_dialog_praise).setOnClickListener(PraiseDialogClickListener(this, 2))
    }
}
