/*
 * Handles VolumeGainDialog2 clicks: action 0 dismisses without reporting, and any other action
 * passes the current gain to the optional callback, then dismisses.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View

class VolumeGain2ButtonListener(val dialog: VolumeGainDialog2, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                dialog.dismiss()
            }

            else -> {
                dialog.callback?.onVolumeGainChanged(dialog.gain)
                dialog.dismiss()
            }
        }
    }
}
