/*
 * Handles the split screen's buttons by index: 0 confirms exit, 1 and 2 save, and any other value
 * splits the current audio at the block layout's time. A valid split shows a progress dialog,
 * pauses playback, derives two temporary output paths and hands the file to XBFfmpegSDK. The
 * DivideCallback it gets receives both paths, the track index, the activity and the dialog.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.sound.record.R
import java.io.File

class DivideAudioClickListener(
    val activity: DivideAudioActivity,
    val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                ConfirmDialog(
                    activity,
                    UIUtils.getString(R.string.confirm_exit_title),
                    UIUtils.getString(R.string.confirm_exit_tips),
                    HandleExitCallback(activity)
                ).show()
            }
            1 -> activity.save()

            2 -> {
                activity.save()
            }

            else -> {
                val actionTime: Long = activity.blockLayout!!.curTime
                // the split point must be more than 100 ms away from both ends
                if (actionTime > 100L && actionTime < activity.videoInfo!!.durationMs - 100L) {
                    val progressDialog = ProgressDialog(activity, UIUtils.getString(R.string.handing_not_exit))
                    progressDialog.callback = ExitCheckCallback(progressDialog, 16)
                    // Playback is paused before the dialog appears and before the split starts.
                    activity.pausePlayback()
                    progressDialog.show()
                    val tempDir = AudioFileUtil.getEditTempDir(activity)
                    val fileName = IOUtils.getFileName(activity.currentPath, true)
                    // Both outputs sit in the edit temp directory under the current file's name
                    // and differ only by the -l and -r suffixes applied by appendSuffix.
                    val tempPath = File(tempDir, fileName).absolutePath
                    val leftOutputPath = IOUtils.appendSuffix(tempPath, "-l")
                    val rightOutputPath = IOUtils.appendSuffix(tempPath, "-r")
                    // This local shadows the listener's index property and captures currentIndex
                    // at click time for the callback.
                    val index: Int = activity.currentIndex
                    val builder = XBFfmpegSDK.getInstance()
                    builder.inputFile = File(activity.currentPath)
                    builder.outputFile = File(rightOutputPath)
                    builder.mediaInfo = XBFfmpegSDK.getMediaInfo(activity.currentPath)
                    builder.callback = DivideCallback(
                        leftOutputPath,
                        rightOutputPath,
                        index,
                        activity,
                        progressDialog
                    )
                    builder.split(actionTime, leftOutputPath, rightOutputPath)
                } else {
                    XBToast.makeToast(
                        activity,
                        0,
                        UIUtils.getString(R.string.cut_duration_min_error)
                    ).show()
                }
            }
        }
    }
}
