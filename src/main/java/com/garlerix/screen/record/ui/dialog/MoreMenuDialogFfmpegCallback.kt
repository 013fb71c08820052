/*
 * Receives FFmpeg task callbacks for the more menu. Progress updates are ignored, and error and
 * success are handled in their own methods.
 */
package com.garlerix.screen.record.ui.dialog

import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import java.io.File

class MoreMenuDialogFfmpegCallback : IFfmpegCallback {
    override fun onError(path: String?, content: Long, code: Int, msg: Exception?) {
        throw NullPointerException()
    }

    override fun onSuccess(file: File?) {
        throw NullPointerException()
    }

    override fun onProgress(struct: Long) {}
}
