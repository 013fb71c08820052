/*
 * Runs after an audio edit finishes and reports the outcome on the edit screen. On success it
 * toasts, reads the audio info of the activity's cutFilePath, opens FinishActivity with it and
 * finishes the activity; on failure it only toasts. Both type branches do the same steps, and the
 * progress layout is hidden either way.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R

class EditAudioResultTask(
    private val success: Boolean,
    private val activity: EditAudioActivity,
    private val type: Int
) :
    Runnable {
    companion object {
        /**
         * Type 0 selects the first branch; any other type falls to the else branch, which does the
         * same work.
         */
        private const val seek = 0
    }

    override fun run() {
        when (type) {
            seek -> {
                if (success) {
                    // 成功
                    XBToast.makeToast(activity, 0, UIUtils.getString(R.string.edit_audio_success)).show()
                    val videoInfo = VideoDataUtils.getAudioInfo(activity.cutFilePath)
                    activity.startActivity(FinishActivity.createIntent(activity, videoInfo))
                    activity.finish()
                } else {
                    // 失败
                    XBToast.makeToast(activity, 0, UIUtils.getString(R.string.edit_audio_failed)).show()
                }
                // Runs after finish() as well, so the layout is hidden on both outcomes when it
                // exists.
                if (activity.progressLayout != null) {
                    activity.progressLayout!!.visibility = View.GONE
                }
            }

            else -> {
                if (success) {
                    // 成功
                    XBToast.makeToast(activity, 0, UIUtils.getString(R.string.edit_audio_success)).show()
                    val videoInfo = VideoDataUtils.getAudioInfo(activity.cutFilePath)
                    activity.startActivity(FinishActivity.createIntent(activity, videoInfo))
                    activity.finish()
                } else {
                    // 失败
                    XBToast.makeToast(activity, 0, UIUtils.getString(R.string.edit_audio_failed)).show()
                }
                if (activity.progressLayout != null) {
                    activity.progressLayout!!.visibility = View.GONE
                }
            }
        }
    }
}
