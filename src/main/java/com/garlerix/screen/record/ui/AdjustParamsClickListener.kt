/*
 * Handles taps on the audio parameter screen. Action 0 or 1 picks mono or stereo by toggling the
 * two channel views, and 2 closes the screen. Any other value saves a re-encoded copy. The save
 * builds an ffmpeg command from the activity's volume, sample rate, channel and bitrate, adding
 * each option only where it differs from AdjustParamsActivity.videoInfo. It then runs the command
 * through XBFfmpegSDK, with TrySaveCallback receiving the output path and progress dialog.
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

class AdjustParamsClickListener(private val activity: AdjustParamsActivity,
                                private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.singleChannelView?.isSelected = true
                activity.doubleChannelView?.isSelected = false
            }
            1 -> {
                activity.singleChannelView?.isSelected = false
                activity.doubleChannelView?.isSelected = true
            }
            2 -> activity.finish()
            //保存
            else -> {
                // The save is refused before any dialog or command is built when the free-use
                // check demands VIP; the status manager is notified instead.
                if (RecordCountManager.getInstance().isForceVip2()) {
                    Logger.d("AdjustParamsActivity", "save() 免费次数不够，提示开VIP")
                    ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
                    return
                }

                val dialog = ProgressDialog(activity, UIUtils.getString(R.string.handing_not_exit))
                dialog.callback = ExitCheckCallback(dialog, 4)

                val saveFilePath = IOUtils.appendSuffix(AdjustParamsActivity.videoInfo!!.filePath, "-" + UIUtils.getString(R.string.params_adjust))
                dialog.show()

                var cmd = "-y -i \"${AdjustParamsActivity.videoInfo!!.filePath}\""
                val vol = activity.volume
                // At 100 the volume filter is left out; a volume of 50 gives "volume=0.5" and 150
                // gives "volume=1.5".
                if (vol != 100) {
                    cmd += " -af \"volume=${(vol / 100f)}\""
                }
                val sampleRate = activity.sampleRate
                if (sampleRate != AdjustParamsActivity.videoInfo!!.width) {
                    cmd += " -ar $sampleRate"
                }

                val channel = if (activity.doubleChannelView!!.isSelected) 2 else 1
                var channelChanged: Boolean
                // channelChanged feeds the bitrate decision below, so it is assigned on both
                // branches.
                if (channel != AdjustParamsActivity.videoInfo!!.height) {
                    channelChanged = true
                    cmd += " -ac $channel"
                } else channelChanged = false

                //声道改变时总是带上码率
                var rate = activity.bitrate
                // After a channel change the bitrate option is always written; otherwise it is
                // skipped only when rate equals cachedSize / 1000, e.g. cachedSize 128000 and rate
                // 128.
                var sameBitRate : Boolean = if (channelChanged) false
                        else rate == AdjustParamsActivity.videoInfo!!.cachedSize / 1000

                if (!sameBitRate) {
                    cmd += " -ab ${rate}k"
                }

                //目标文件
                cmd += " \"$saveFilePath\""

                // The output path is the last quoted argument of the command, and the same path is
                // handed to TrySaveCallback so it can find the result.
                XBFfmpegSDK.getInstance().run {
                    inputFile = File(AdjustParamsActivity.videoInfo!!.filePath)
                    outputFile = File(saveFilePath)
                    callback = TrySaveCallback(activity, dialog, saveFilePath )
                    execute(cmd)
                }
            }
        }
    }
}
