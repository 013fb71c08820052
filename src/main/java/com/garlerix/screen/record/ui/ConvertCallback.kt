/*
 * Receives the result of a format conversion started from ConvertFormatActivity. A readable output
 * copies the source's transcript to the new file and opens FinishActivity, while an unreadable
 * output or an error shows a failure toast. Every outcome clears the activity's converting flag
 * and closes the progress dialog.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File

class ConvertCallback(
    val activity: ConvertFormatActivity,
    val outputPath: String,
    val progressDialog: ProgressDialog
) : IFfmpegCallback {
    override fun onSuccess(outputFile: File?) {
        VideoDataUtils.getAudioInfo(outputFile?.absolutePath)?.run {
            Logger.d("ConvertFormatActivity", "转化成功!")
            // Relies on ConvertFormatActivity.pendingVideo still holding the source audio; the
            // transcript is copied from its path to outputPath.
            AudioFileUtil.copyTranscript(activity, ConvertFormatActivity.pendingVideo!!.filePath, outputPath)
            activity.startActivity(FinishActivity.createIntent(activity, this))
            dismissProgressDialog()
            activity.finish()
        } ?: run {
            Logger.d("ConvertFormatActivity", "转化异常，文件为空了")
            XBToast.makeToast(
                activity, 0, UIUtils.getString(R.string.convert_failed).format("")
            ).show()
            dismissProgressDialog()
        }
        activity.converting = false
    }

    override fun onProgress(pts: Long) {}

    override fun onError(inputPath: String?, duration: Long, progress: Int, error: Exception?) {
        Logger.d("ConvertFormatActivity", error?.localizedMessage)
        XBToast.makeToast(
            activity, 0, UIUtils.getString(R.string.convert_failed).format(error?.message?: "")
        ).show()
        activity.converting = false
        dismissProgressDialog()
    }

    private fun dismissProgressDialog() {
        // Dismissal is skipped on a finishing or destroyed activity, and any throwable from
        // dismiss is caught.
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (progressDialog.isShowing) {
                try {
                    progressDialog.dismiss()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }
}
