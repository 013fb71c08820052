/*
 * Handles VolumeGainDialog clicks: action 0 just dismisses, and any other action reports micGain
 * to the optional callback, then dismisses.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View

class VolumeGainButtonListener(val dialog: VolumeGainDialog, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                dialog.dismiss()
            }

            else -> {
                dialog.callback?.onVolumeGainChanged(dialog.micGain)
                dialog.dismiss()
            }
        }
    }
}
