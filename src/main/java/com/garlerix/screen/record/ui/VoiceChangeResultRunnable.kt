/*
 * Reports a voice change result on the comparison screen: every index closes the progress dialog,
 * index 0 reloads the audio and shows a finish toast, and any other index shows a failure toast.
 */
package com.garlerix.screen.record.ui

import android.widget.Toast
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.sound.record.R

class VoiceChangeResultRunnable(private val activity: CompareVoiceChangeActivity2, private val index: Int): Runnable {

    override fun run() {
        when(index) {
            0 -> {
                // Closing the dialog comes first in all three branches.
                activity.dismissProgress(activity.progressDialog)
                // denoisePath is reset to sourcePath before prepareAudio so the player reloads from
                // it. A null sourcePath throws here.
                activity.denoisePath = activity.sourcePath!!
                activity.prepareAudio()
                // The finish toast appears only after prepareAudio returns.
                XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_finish)).show()
            }
            1 -> {
                // 处理失败
                activity.dismissProgress(activity.progressDialog)
                // Index 1 and every other value reach the same failure handling.
                XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
            }
            else -> {
                // 处理失败
                activity.dismissProgress(activity.progressDialog)
                XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
            }
        }
    }

}
