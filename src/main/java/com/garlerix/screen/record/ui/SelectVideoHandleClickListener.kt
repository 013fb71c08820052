/*
 * Handles clicks on the select-video screen by variant. 0 finishes the activity, 1 extracts the
 * video's audio to an mp3, 2 prepares playback and hides the start and cover views, 3 toggles play
 * and pause, and any other value shows the controls and schedules their hiding. Extraction pauses
 * playback, shows a ProgressDialog and passes the result to TrySave1 through XBFfmpegSDK.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.sound.record.R
import java.io.File

class SelectVideoHandleClickListener(
    private val activity: SelectVideoHandleActivity,
    private val variant: Int
) : View.OnClickListener {
  override fun onClick(v: View?) {
    when (variant) {
      0 -> {
        //finish
        activity.finish()
      }
      1 -> {
        if (activity.videoView!!.playing) {
          activity.videoView!!.togglePlay()
        }

        if (activity.playView != null) {
          activity.playView!!.isSelected = false
        }
        val dialog = ProgressDialog(
            activity,
            UIUtils.getString(R.string.handing_not_exit)
        )
        dialog.callback = ExitCheckCallback(dialog, 18)
        // The mp3 goes into the directory from getWavDir. videoInfo and its filePath must be
        // non-null, or !! throws before the dialog is shown.
        val wavPath = AudioFileUtil.getWavDir(activity)
        // The mp3 name is the video's file name from getFileName plus ".mp3". getUniquePath
        // then picks the final path inside the wav directory.
        val mp3FileName = IOUtils.getFileName(SelectVideoHandleActivity.videoInfo!!.filePath!!, false) + ".mp3"
        val targetFilePath =
          IOUtils.getUniquePath(File(wavPath, mp3FileName).absolutePath)
        dialog.show()
        val sdk = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(SelectVideoHandleActivity.videoInfo!!.filePath)
        sdk.outputFile = File(targetFilePath)
        // Input, output and callback are all set before extractAudio, because the same SDK
        // instance is also configured by the format conversion listener.
        sdk.callback = SelectVideoHandleActivity.TrySave1(activity, dialog)
        sdk.extractAudio()
      }
      2 -> {
        //startPlay
        if (!activity.videoView!!.playing) {
          activity.videoView!!.prepareVideo()
          if (activity.startView != null) {
            activity.startView!!.visibility = View.GONE
          }
          if (activity.coverView != null) {
            activity.coverView!!.visibility = View.GONE
          }
        }
      }
      3 -> {
        //playOrPauseVideo
        if (!activity.videoView!!.playing) {
          // togglePlay is called in both branches. Only the play button's state differs: selected
          // after starting and deselected after pausing.
          activity.videoView!!.togglePlay()
          if (activity.playView != null) {
            activity.playView!!.isSelected = true
          }
        } else {
          activity.videoView!!.togglePlay()
          if (activity.playView != null) {
            activity.playView!!.isSelected = false
          }
        }
      }
      else -> {
        //showControlsAndScheduleHide
        activity.showControlsAndScheduleHide()
      }
    }
  }
}
