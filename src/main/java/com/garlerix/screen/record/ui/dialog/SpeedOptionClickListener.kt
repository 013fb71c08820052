/*
 * Routes a click in the speed dialog by its action code: the speed action reports the dialog's
 * current speed to its listener, then dismisses it.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View

class SpeedOptionClickListener(
    private val dialog: VideoEditSpeedDialog,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            ACTION_SPEED -> {
                dialog.speedListener.onSpeedSelected(dialog.currentSpeed)
                dialog.dismiss()
            }
            // Close and any unknown action code only refresh the dialog's views.
            ACTION_CLOSE -> dialog.updateViews()
            else -> dialog.updateViews()
        }
    }

    companion object {
        const val ACTION_SPEED = 0
        const val ACTION_CLOSE = 1
    }
}
