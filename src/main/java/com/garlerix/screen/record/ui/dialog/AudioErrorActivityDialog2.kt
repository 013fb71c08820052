/*
 * Shows a second audio error message as a dialog-styled activity with a single OK button. Touching
 * outside cancels it, and every open or close transition uses the right-in and right-out
 * animations.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.TextView
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.BaseDialogActivity
import com.garlerix.sound.record.R

class AudioErrorActivityDialog2 : BaseDialogActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int = R.layout.dialog_audio_error2

    override fun initViews() {
    }

    override fun initData2() {
        val view = findViewById<TextView>(R.id.tv_ok)
        cancelOnTouchOutside = true

        // The !! throws if the layout lacks tv_ok. Action code 9 goes to the shared
        // ActionClickListener together with this activity.
        view!!.setOnClickListener(ActionClickListener(9, this))
    }

    override fun overridePendingTransition(
        enter_anim: Int,
        exit_anim: Int,
    ) {
        super.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out)
    }
}
