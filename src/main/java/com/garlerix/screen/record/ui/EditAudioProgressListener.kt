/*
 * Serves as both a progress-cancel callback and a speed-picker listener for the audio edit screen.
 * onCancel shows the handing_not_exit toast for every actionType and does nothing else here.
 * onSpeedSelected forwards the chosen speed to EditAudioActivity22.setPlaybackSpeed.
 */
package com.garlerix.screen.record.ui

import android.widget.Toast
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.ui.view.VideoSpeedPopupWindow
import com.garlerix.sound.record.R

class EditAudioProgressListener(
    private val activity: EditAudioActivity22,
    private val actionType: Int
) : IProgressCallback, VideoSpeedPopupWindow.ISpeedPopupListener {

    /**
     * Both branches show the same toast, so actionType makes no difference to what happens on
     * cancel.
     */
    override fun onCancel() {
        when (actionType) {
            0 -> {
                XBToast.makeToast(
                    activity, Toast.LENGTH_SHORT,
                    UIUtils.getString(R.string.handing_not_exit)
                ).show()
            }
            else -> {
                XBToast.makeToast(
                    activity, Toast.LENGTH_SHORT,
                    UIUtils.getString(R.string.handing_not_exit)
                ).show()
            }
        }
    }

    //速度选择回调
    override fun onSpeedSelected(speed: Float) {
        // This is a static call, so the speed setting does not depend on the activity instance
        // held here.
        EditAudioActivity22.setPlaybackSpeed(speed)
    }
}
