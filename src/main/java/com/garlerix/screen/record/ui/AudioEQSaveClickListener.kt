/*
 * Saves the equalizer result on the first EQ screen: type 0 closes the activity, and any other
 * type first checks the free-use limit. It then renders AudioEQActivity.audioPath through the
 * shared XBFfmpegSDK instance with a comma-joined ffmpeg equalizer chain built from the activity's
 * bands. The output goes next to the source with a suffix of a dash and the audio_eq string.
 * AudioEQSaveCallback gets the activity, the progress dialog and that path.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.garlerix.screen.record.feature.RecordCountManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.sound.record.R
import java.io.File

class AudioEQSaveClickListener(
    private val activity: AudioEQActivity,
    private val type: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            TYPE_BACK -> {
                activity.finish()
            }

            else -> {
                // When isForceVip2 is set, the limit notice goes out through
                // ScrRecorderStatusManager and nothing is rendered or shown.
                if (RecordCountManager.getInstance().isForceVip2) {
                    // 提示VIP
                    Logger.d("AudioEQActivity", "save() 免费次数不够，提示开VIP")
                    ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
                    return
                }
                val progressDialog = ProgressDialog(activity, UIUtils.getString(R.string.handing_not_exit))
                // ExitCheckCallback gets the same dialog it is attached to.
                progressDialog.callback = ExitCheckCallback(progressDialog, 5)
                val outputPath = IOUtils.appendSuffix(
                    AudioEQActivity.audioPath, "-" + UIUtils.getString(
                        R.string.audio_eq
                    )
                )
                // Shown before playback pauses and ffmpeg starts. AudioEQSaveCallback receives this
                // dialog.
                progressDialog.show()
                activity.pausePlayback()
                // 处理音效
                val command = activity.pendingCount
                var eq = ""
                for (i in 0..<command) {
                    // Unlike the second EQ screen, the width is maxBandLevel minus minBandLevel,
                    // so with 1500 and -1500 every band gets w=3000. pendingCount sets how many
                    // bands are used.
                    val handleCommand = String.format(
                        "equalizer=f=%s:t=h:w=%s:g=%s",
                        activity.equalizer!!.getCenterFreq(i.toShort()) / 1000,
                        activity.maxBandLevel - activity.minBandLevel,
                        activity.equalizer!!.getBandLevel(i.toShort()) / 100
                    )
                    if (i > 0) {
                        eq += ","
                    }
                    eq += handleCommand
                }
                val handler = XBFfmpegSDK.getInstance()
                handler.inputFile = File(AudioEQActivity.audioPath)
                handler.outputFile = File(outputPath)
                handler.callback = AudioEQSaveCallback(activity, progressDialog, outputPath)
                handler.execute(eq)
            }
        }
    }

    companion object {
        private const val TYPE_BACK = 0
    }
}
