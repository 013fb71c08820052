/*
 * Receives the outcome of an FFmpeg run that writes the equalized audio to outputPath for
 * AudioEQActivity. Both outcomes close the progress dialog while the activity is still alive.
 * Success with readable audio info moves on to FinishActivity. Failure, or output that cannot be
 * read, shows a short failure toast and leaves the activity open.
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

class AudioEQSaveCallback(
    private val activity: AudioEQActivity,
    private val progressDialog: ProgressDialog,
    private val outputPath: String
) : IFfmpegCallback {

    override fun onSuccess(file: File?) {
        Logger.d("AudioEQActivity", "onSuccess() called; 剪辑成功")
        val currentPlayItem = AudioEQActivity.audioPath
        // Dismissing a dialog whose activity is finishing or destroyed can throw, so it is skipped
        // then; any other dismiss error is only printed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (progressDialog.isShowing) {
                try {
                    progressDialog.dismiss()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        // A null result means the output could not be read as audio, so it is treated as a failure
        // even though FFmpeg reported success.
        val audioInfo = VideoDataUtils.getAudioInfo(file?.absolutePath)
        if (audioInfo != null) {
            XBEventUtils.logAudioEdit("audio_eq", "success")
            // Copies the source recording's transcript to the new file before the finish screen
            // opens and this activity closes.
            AudioFileUtil.copyTranscript(activity, AudioEQActivity.audioPath, this.outputPath)
            activity.startActivity(FinishActivity.createIntent(activity, audioInfo))
            activity.finish()
        } else {
            XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
        }
    }

    /**
     * Progress reports are ignored.
     */
    override fun onProgress(progress: Long) {

    }

    override fun onError(s: String?, l: Long, i: Int, e: Exception?) {
        Logger.d("AudioEQActivity", "onSuccess() called; error = " + e?.localizedMessage)
        XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
        val audioPath = AudioEQActivity.audioPath
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }
}
