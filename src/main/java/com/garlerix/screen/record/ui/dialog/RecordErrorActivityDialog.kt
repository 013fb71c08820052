/*
 * Shows the record-error dialog from dialog_record_error and wires a close icon and four
 * underlined text links to RecordErrorClickListener, with codes 0 to 4. Every screen transition
 * this activity requests slides in and out from the right.
 */
package com.garlerix.screen.record.ui.dialog

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.dream.era.common.base.BaseDialogActivity
import com.garlerix.sound.record.R

class RecordErrorActivityDialog : BaseDialogActivity() {
    companion object {
        val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_record_error
    }

    override fun initViews() {
    }

    override fun initData2() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(RecordErrorClickListener(this, 0))
        val tvMore = findViewById<TextView>(R.id.tv_more)
        // Assigning the flags replaces the paint's whole flag set with underline only instead of
        // adding to it. The same is done for each link below.
        tvMore.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvMore.setOnClickListener(RecordErrorClickListener(this, 1))
        val tvRestart = findViewById<TextView>(R.id.tv_restart)
        tvRestart.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvRestart.setOnClickListener(RecordErrorClickListener(this, 2))
        val tvChangeRecordMode = findViewById<TextView>(R.id.tv_change_record_mode)
        tvChangeRecordMode.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvChangeRecordMode.setOnClickListener(RecordErrorClickListener(this, 3))
        val tvOnlineCall = findViewById<TextView>(R.id.tv_online_call)
        tvOnlineCall.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvOnlineCall.setOnClickListener(RecordErrorClickListener(this, 4))
    }

    /**
     * The animations passed in are ignored and right-in and right-out are always used, so every
     * transition requested for this activity gets them.
     */
    override fun overridePendingTransition(inAnimation: Int, outAnimation: Int) {
        super.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out)
    }
}
