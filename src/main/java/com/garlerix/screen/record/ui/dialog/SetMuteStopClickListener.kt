/*
 * Handles the mute auto-stop dialog. Types 0 and 1 switch the option off or on, updating the
 * selected rows, the input row's visibility and isMuteStopEnabled. Type 2 saves, and any other
 * type dismisses.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper

/**
 * 音量静音自动停止弹框的点击事件
 *
 */
class SetMuteStopClickListener(
    val dialog: SetMuteStopDialog,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                dialog.isMuteStopEnabled = false
                dialog.llOn.isSelected = false
                dialog.llOff.isSelected = true
                dialog.rlInput.setVisibility(View.GONE)
            }
            1 -> {
                dialog.isMuteStopEnabled = true
                dialog.llOn.isSelected = true
                dialog.llOff.isSelected = false
                dialog.rlInput.setVisibility(View.VISIBLE)
            }
            2 -> {
                // With the option on, the typed number is stored as is, so 30 is saved as 30; with
                // it off, 0 is saved.
                if (dialog.isMuteStopEnabled) {
                    try {
                        // A non-numeric or empty entry leaves the dialog open and
                        // nothing is saved.
                        dialog.muteStopDuration = Integer.parseInt(dialog.etDuration.text.toString())
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        return
                    }

                } else {
                    dialog.muteStopDuration = 0
                }
                // Inside with, muteStopDuration is ScrSettingDataHelper's property, so the
                // preference receives the value just assigned and both copies match.
                with(ScrSettingDataHelper.getInstance()) {
                    muteStopDuration = dialog.muteStopDuration
                    SharePrefHelper.getInstance().putInt(muteStopDuration, "rec_mute_stop_duration_s")
                }
                // The callback fires only after the value is saved.
                dialog.callback?.onConfirm()
                dialog.dismiss()
            }
            else -> dialog.dismiss()
        }
    }
}
