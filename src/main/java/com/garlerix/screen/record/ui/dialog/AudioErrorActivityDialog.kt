/*
 * Shows an audio error message as a dialog-styled activity with OK and cancel buttons. Both
 * buttons get AudioErrorButtonListener with this activity, action 0 for OK and 1 for cancel, and
 * touching outside cancels it.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.TextView
import com.dream.era.common.base.BaseDialogActivity
import com.garlerix.sound.record.R

class AudioErrorActivityDialog : BaseDialogActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    var okButton: TextView? = null
    var cancelButton: TextView? = null

    override fun getLayoutId(): Int = R.layout.dialog_audio_error

    override fun initViews() {
    }

    override fun initData2() {
        okButton = findViewById<TextView>(R.id.tv_ok)
        cancelButton = findViewById<TextView>(R.id.tv_no)
        cancelOnTouchOutside = true

        // The !! throws if the layout has no tv_ok or tv_no view.
        okButton!!.setOnClickListener(AudioErrorButtonListener(this, 0))
        cancelButton!!.setOnClickListener(AudioErrorButtonListener(this, 1))
    }

    /**
     * Ignores the animations passed in and always uses the right-in and right-out pair.
     */
    override fun overridePendingTransition(
        enter_anim: Int,
        exit_anim: Int,
    ) {
        super.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out)
    }
}
