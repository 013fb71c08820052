/*
 * Handles the edit screen's buttons by index. Index 0 shows the progress layout and starts the
 * cut, 1 closes the screen, and any other value asks for confirmation before leaving through
 * EditAudioFinishCallback.
 */
package com.garlerix.screen.record.ui

import android.os.Looper
import android.view.View
import androidx.constraintlayout.helper.widget.DispatchRunnable
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

class EditAudioClickListener(
    val activity: EditAudioActivity,
    val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                activity.progressLayout?.visibility = View.VISIBLE
                // on the main thread the work is handed to a background thread
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ThreadPlus.execute(DispatchRunnable(15, activity))
                } else if (activity.filePath?.let { it.endsWith(".mp3") } == true) {
                    activity.cutAudioByExtractor()
                } else {
                    activity.cutAudio()
                }
            }

            1 -> activity.finish()

            else -> ConfirmDialog(
                activity,
                UIUtils.getString(R.string.video_edit_exit_tips),
                UIUtils.getString(R.string.video_edit_exit_confirm_tips),
                EditAudioFinishCallback(activity)
            ).show()
        }
    }
}
