/*
 * Handles BluetoothActivityDialog clicks: action 0 resets the recorder settings to defaults,
 * starts recording through ScrRecorderManager, posts UpdateCustomParamsEvent on the default
 * EventBus and closes the dialog; any other action only closes it.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.garlerix.screen.record.event.UpdateCustomParamsEvent
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import org.greenrobot.eventbus.EventBus

class BluetoothButtonListener(val dialog: BluetoothActivityDialog, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                ScrSettingDataHelper.getInstance().resetToDefaults()
                ScrRecorderManager.getInstance().startRecorderForCycle2()
                // Tells EventBus subscribers that the custom parameters were reset.
                EventBus.getDefault().post(UpdateCustomParamsEvent())
                dialog.finish()
            }

            else -> {
                dialog.finish()
            }
        }
    }
}
