/*
 * Starts the equalizer export from the second EQ screen: type 0 closes the activity, and any other
 * type builds a comma-joined ffmpeg equalizer filter chain from the activity's equalizer bands and
 * applies it to all blocks or to one. When allCheckBox is checked, the chain goes to the
 * activity's processEqBlock starting at index 0. Otherwise the block at
 * EditMainActivity.currentIndex in EditMainActivity.audioBlockList is rendered to a unique file in
 * the edit temp dir through the shared XBFfmpegSDK instance, and SingleHandleCallback receives the
 * result. Both paths store a ProgressDialog in the activity and pause playback before processing
 * begins.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.sound.record.R
import java.io.File

class AudioEQ2SaveClickListener(
    private val activity: AudioEQActivity2,
    private val type: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            TYPE_BACK -> {
                activity.finish()
            }

            else -> {
                val checkBox = activity.allCheckBox
                // A null check box counts as unchecked, so the single-block path runs.
                if (checkBox != null && checkBox.isChecked) {
                    // Any dialog the activity still holds is dismissed before the new one replaces
                    // the reference.
                    activity.dismissDialog(activity.progressDialog)
                    val progressDialog =
                        ProgressDialog(activity, UIUtils.getString(R.string.handing_not_exit))
                    activity.progressDialog = progressDialog
                    // The batch path passes 1 to AudioEQProgressCallback, and the single-block
                    // path passes 0.
                    progressDialog.callback = AudioEQProgressCallback(activity, 1)
                    progressDialog.show()
                    activity.pausePlayback()
                    // 处理音效
                    val command = activity.spareValue
                    var eq = ""
                    // Builds one filter per band, joined by commas. With spareValue 2, centre
                    // frequencies 60000 and 230000, band levels 300 and -200, spareIndex 1500 and
                    // minLevel -1500, the chain is
                    // equalizer=f=60:t=h:w=3000:g=3,equalizer=f=230:t=h:w=3000:g=-2. The divisions
                    // are integer, so remainders are dropped, and every band gets the same width.
                    for (i in 0..<command) {
                        // equalizer must be non-null here, or the !! throws.
                        val handleCommand = String.format(
                            "equalizer=f=%s:t=h:w=%s:g=%s",
                            activity.equalizer!!.getCenterFreq(i.toShort()) / 1000,
                            activity.spareIndex - activity.minLevel,
                            activity.equalizer!!.getBandLevel(i.toShort()) / 100
                        )
                        if (i > 0) {
                            eq += ","
                        }
                        eq += handleCommand
                    }
                    activity.processEqBlock(0, eq)
                } else {
                    val position = EditMainActivity.currentIndex
                    val list = EditMainActivity.audioBlockList
                    // An index past the end of the list logs, shows a failure toast and returns
                    // before any dialog is shown or playback paused.
                    if (position >= list.size) {
                        Logger.d(
                            "AudioEQActivity",
                            "doSingleHandle() position超出范围，异常"
                        )
                        XBToast.makeToast(activity, 0, UIUtils.getString(R.string.handle_failed)).show()
                        return
                    }
                    val progressDialog =
                        ProgressDialog(activity, UIUtils.getString(R.string.handing_not_exit))
                    activity.progressDialog = progressDialog
                    progressDialog.callback = AudioEQProgressCallback(activity, 0)
                    progressDialog.show()
                    activity.pausePlayback()
                    val bean = list[position] as AudioBlockAdapter.AudioBlockBean
                    val srcPath = bean.audioInfo.filePath
                    val tempDir = AudioFileUtil.getEditTempDir(activity)
                    var tempPath = IOUtils.getFileName(srcPath, false)
                    val ext = IOUtils.getFileExtension(srcPath, true)
                    // Output name is the source name plus "-eq" plus its extension, placed in the
                    // edit temp dir. getUniquePath derives the final path from it.
                    tempPath = tempPath + "-eq" + ext
                    val temp = File(tempDir, tempPath)
                    val tempPath2 = temp.absolutePath
                    val outputPath = IOUtils.getUniquePath(tempPath2)
                    // 处理音效
                    val command = activity.spareValue
                    var eq = ""
                    for (i in 0..<command) {
                        val handleCommand = String.format(
                            "equalizer=f=%s:t=h:w=%s:g=%s",
                            activity.equalizer!!.getCenterFreq(i.toShort()) / 1000,
                            activity.spareIndex - activity.minLevel,
                            activity.equalizer!!.getBandLevel(i.toShort()) / 100
                        )
                        if (i > 0) {
                            eq += ","
                        }
                        eq += handleCommand
                    }
                    val handler = XBFfmpegSDK.getInstance()
                    handler.inputFile = File(srcPath)
                    handler.outputFile = File(outputPath)
                    handler.callback = SingleHandleCallback(position, activity, outputPath)
                    handler.execute(eq)
                }
            }
        }
    }

    companion object {
        private const val TYPE_BACK = 0
    }
}
