/*
 * Receives the result of an ffmpeg job run for AdjustParamsActivity and moves the screen on. On
 * success it dismisses the progress dialog if the activity is still alive, then reads the output
 * file's audio info; if that succeeds it logs an edit event, copies the transcript from the
 * original file to outputPath, opens FinishActivity and closes the adjust screen. If the info
 * can't be read, or the job fails, it shows a failure toast instead. The original file comes from
 * the static AdjustParamsActivity.videoInfo, which must still be set when a result arrives.
 */
package com.garlerix.screen.record.ui

import android.widget.Toast
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

class TrySaveCallback(
    val activity: AdjustParamsActivity,
    private val progressDialog: ProgressDialog,
    val outputPath: String
) : IFfmpegCallback {

    override fun onProgress(startNanos: Long) {
    }

    override fun onSuccess(output: File?) {
        Logger.d("AdjustParamsActivity", "onSuccess() called; 剪辑成功")
        val originPath = AdjustParamsActivity.videoInfo?.filePath

        val activity = this.activity

        // The dialog is dismissed only while its activity is alive, and the call is still wrapped
        // so a failing dismiss is printed rather than thrown.
        if (!activity.isFinishing && !activity.isDestroyed) {
            val progressDialog = this.progressDialog
            if (progressDialog.isShowing) {
                try {
                    progressDialog.dismiss()
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }

        // A null info means the output could not be read as audio, so control falls through to the
        // failure toast instead of the finish screen.
        VideoDataUtils.getAudioInfo(output?.absolutePath)?.let {
            XBEventUtils.logAudioEdit("adjust_params", "success")
            AudioFileUtil.copyTranscript(activity, AdjustParamsActivity.videoInfo!!.filePath, outputPath)
            activity.startActivity(FinishActivity.createIntent(activity, it))

            // The return keeps the failure toast below from showing after a success.
            activity.finish()
            return
        }

        XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()

    }

    override fun onError(
        fileTag: String?,
        retryIndex: Long,
        cmdResult: Int,
        e: java.lang.Exception?
    ) {
        Logger.d("AdjustParamsActivity", "onSuccess() called; error = ${e?.localizedMessage}")
        val activity = this.activity
        // The toast comes before the lifecycle check, so it still appears when the activity is
        // closing; only the dialog handling is skipped then.
        XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()

        val originPath = AdjustParamsActivity.videoInfo?.filePath

        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        val progressDialog = this.progressDialog
        if (progressDialog.isShowing) {
            try {
                progressDialog.dismiss()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }


}
