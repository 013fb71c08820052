/*
 * Handles ffmpeg callbacks for processing a single audio block. On success it reads the output
 * file's info. If the duration is positive, it updates the block at position in EditMainActivity's
 * list and finishes the activity with isApplyToAll = false; otherwise it shows a failure toast and
 * the screen stays open. Unlike the chained callback in processEqBlock, it never moves on to
 * another block. Errors show a toast and dismiss the progress dialog.
 */
package com.garlerix.screen.record.ui

import android.widget.Toast
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File

internal class SingleHandleCallback(
    private val position: Int,
    private val activity: AudioEQActivity2,
    private val outputPath: String?
) : IFfmpegCallback {
    public override fun onSuccess(inputFile: File?) {
        Logger.d("AudioEQActivity", "onSuccess() called; 剪辑成功")
        val info = VideoDataUtils.getAudioInfo(outputPath)
        activity.dismissDialog(activity.progressDialog)
        // A missing or zero-length result counts as failure, even though ffmpeg reported success.
        if (info != null && info.durationMs > 0) {
            Logger.d("AudioEQActivity", "onSuccess() 更新item")
            AudioEQActivity2.updateAudioBlock(activity, position, info)
            activity.finishWithResult(false)
        } else {
            XBToast.makeToast(
                activity,
                Toast.LENGTH_SHORT,
                UIUtils.getString(R.string.handle_failed)
            ).show()
        }
    }

    public override fun onProgress(progress: Long) {
    }

    public override fun onError(
        errorMsg: String?,
        progress: Long,
        code: Int,
        e: Exception?
    ) {
        Logger.d("AudioEQActivity", "onSuccess() called; error = " + e?.localizedMessage)
        XBToast.makeToast(
            activity,
            Toast.LENGTH_SHORT,
            UIUtils.getString(R.string.handle_failed)
        ).show()
        activity.dismissDialog(activity.progressDialog)
    }
}
