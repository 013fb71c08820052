/*
 * Receives the IFfmpegCallback result for splitting one block. On success it reads audio info for
 * sourcePath and outputPath and replaces the block at blockIndex with two blocks built from them.
 * It then selects the second of the two, which reloads the player and waveform. On a missing info
 * or an error it shows a failure toast instead. Both onSuccess and onError end by dismissing the
 * progress dialog through dismissSafely.
 */
package com.garlerix.screen.record.ui

import android.widget.Toast
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter.AudioBlockBean
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File

private const val TAG = "DivideAudioActivity"

class DivideCallback(private val sourcePath: String,
                     private val outputPath: String,
                     private val blockIndex: Int,
                     private val activity: DivideAudioActivity,
                     private val pd: ProgressDialog) : IFfmpegCallback {


    override fun onSuccess(file: File) {
        Logger.d(TAG, "onSuccess() called; 剪辑成功")
        val firstInfo = VideoDataUtils.getAudioInfo(sourcePath) // 分割后的前半段
        val secondInfo = VideoDataUtils.getAudioInfo(outputPath) // 分割后的后半段
        // If either file yields no audio info, blocks is left untouched.
        if (firstInfo == null || secondInfo == null) {
            XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
        } else {
            // This check covers a list that has shrunk. Example: with blocks A, B and blockIndex
            // 1, B is replaced by a first half at 1 and a second half at 2, and index 2 becomes
            // current.
            if (blockIndex < activity.blocks.size) {
                activity.blocks.removeAt(blockIndex)
                activity.blocks.add(blockIndex, AudioBlockBean(firstInfo, firstInfo.durationMs))
                activity.blocks.add(blockIndex + 1, AudioBlockBean(secondInfo, secondInfo.durationMs))
                val bean1 = activity.blocks[blockIndex + 1]
                // selectBlock refreshes the adapter and reloads the player and waveform for the
                // new block.
                activity.selectBlock(bean1, blockIndex + 1)
            } else {
                XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
            }
        }
        activity.dismissSafely(pd)
    }

    override fun onProgress(progress: Long) {}

    override fun onError(msg: String, code: Long, line: Int, error: Exception?) {
        Logger.d(TAG, "onSuccess() called; error = " + error?.localizedMessage)
        val message = UIUtils.getString(R.string.handle_failed)
        XBToast.makeToast(activity, Toast.LENGTH_SHORT, message).show()
        activity.dismissSafely(pd)
    }

}
