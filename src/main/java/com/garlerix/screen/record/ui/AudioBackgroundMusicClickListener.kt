/*
 * Routes clicks on the background-music screen by the index fixed at construction. Index 0 opens
 * the file picker, 1 and 2 toggle the loop and fade buttons' selected state, 3 asks for exit
 * confirmation, and 4 or any other value saves.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.sound.record.R

class AudioBackgroundMusicClickListener(
    val activity: AudioBackgroundMusicActivity,
    val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                activity.startActivity(PickerFileActivity.createIntent(activity, activity, "audio_background_music", false, 2))
            }

            1 -> {
                // The !! requires bgLoopButton to exist when clicked; each click flips the
                // selection, so two clicks restore it.
                activity.bgLoopButton!!.isSelected = !activity.bgLoopButton!!.isSelected
            }

            2 -> {
                activity.bgFadeButton!!.isSelected = !activity.bgFadeButton!!.isSelected
            }

            3 -> {
                ConfirmDialog(
                    activity,
                    UIUtils.getString(R.string.confirm_exit_title),
                    UIUtils.getString(R.string.confirm_exit_tips),
                    HandleExitCallback(activity)
                ).show()
            }

            4 -> activity.save()

            else -> activity.save()
        }
    }
}
