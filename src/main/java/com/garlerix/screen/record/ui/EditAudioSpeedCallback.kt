/*
 * Serves EditAudioActivity2 in two roles. As a progress callback, its cancel shows the
 * handing_not_exit toast whatever audio_edit_activity holds. As a speed popup listener, it passes
 * the chosen speed to the activity's static setPlayerSpeed.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.ui.view.VideoSpeedPopupWindow
import com.garlerix.sound.record.R

class EditAudioSpeedCallback(
    val activity: EditAudioActivity2,
    val audio_edit_activity: Int
): IProgressCallback, VideoSpeedPopupWindow.ISpeedPopupListener {
    override fun onCancel() {
        when(audio_edit_activity){
            0->{
                EditAudioActivity2.playList
                XBToast.makeToast(activity, 0, UIUtils.getString(
                    R.string.handing_not_exit)).show()
            }
            else->{
                EditAudioActivity2.playList
                XBToast.makeToast(activity, 0, UIUtils.getString(
                    R.string.handing_not_exit)).show()
            }
        }
    }

    override fun onSpeedSelected(speed: Float) {
        EditAudioActivity2.playList
        // The speed is applied through a static call, so no field of this instance affects it.
        EditAudioActivity2.setPlayerSpeed(speed)
    }

}
