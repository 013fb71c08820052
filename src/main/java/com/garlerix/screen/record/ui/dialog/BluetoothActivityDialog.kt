/*
 * Shows a Bluetooth recording tip as a dialog-styled activity. The close-Bluetooth-recording text
 * and the cancel text both get BluetoothButtonListener with this activity, using actions 0 and 1.
 * Every transition is forced to the right-in and right-out animations.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.TextView
import com.dream.era.common.base.BaseDialogActivity
import com.garlerix.sound.record.R

class BluetoothActivityDialog : BaseDialogActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int = R.layout.dialog_bluetooth_tips

    override fun initViews() {}

    override fun initData2() {
        // The result of findViewById is used without a null check, so a missing view throws when
        // setOnClickListener is called.
        findViewById<TextView>(R.id.tv_close_bluetooth_record).setOnClickListener(
            BluetoothButtonListener(
                this,
                0
            )
        )
        findViewById<TextView>(R.id.tv_no).setOnClickListener(BluetoothButtonListener(this, 1))
    }

    override fun overridePendingTransition(
        enter_anim: Int,
        exit_anim: Int,
    ) {
        super.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out)
    }
}
