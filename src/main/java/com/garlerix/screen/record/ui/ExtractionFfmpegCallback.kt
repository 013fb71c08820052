/*
 * Receives the outcome of an ffmpeg job. A failure logs the exception message under the
 * LinkExtractionActivity tag and shows a toast with the handle-failed string and no context. A
 * success passes the produced file's absolute path to ToolsHelper.extractAudio with a null first
 * argument.
 */
package com.garlerix.screen.record.ui

import android.widget.Toast
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.tools.ToolsHelper
import com.garlerix.sound.record.R
import java.io.File

/**
 * 视频链接提取的 ffmpeg 回调
 */
class ExtractionFfmpegCallback : IFfmpegCallback {
    override fun onProgress(l: Long) {
        throw NullPointerException()
    }

    override fun onError(s: String?, l: Long, i: Int, e: Exception?) {
        Logger.d("LinkExtractionActivity", e?.localizedMessage)
        XBToast.makeToast(
            null, Toast.LENGTH_SHORT,
            UIUtils.getString(R.string.handle_failed)
        ).show()
        throw NullPointerException()
    }

    override fun onSuccess(p: File?) {
        // A null result file skips the extraction call.
        if (p != null) {
            val filePath: String = p.absolutePath
            ToolsHelper.extractAudio(null, filePath)
        }
        throw NullPointerException()
    }

}
