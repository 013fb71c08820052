/*
 * Implements the FFmpeg callback interface for a single-item edit step, logging under the
 * EditNextDialog tag; unlike the sibling callback, its success handler never reads the result
 * file.
 */
package com.garlerix.screen.record.ui.dialog

import com.dream.era.common.utils.Logger
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.utils.VideoDataUtils
import java.io.File

/**
 * 处理回调
 */
class EditNextDoSingleHandleCallback : IFfmpegCallback {
    override fun onProgress(duration: Long) {
        throw NullPointerException()
    }

    override fun onError(ffmpegCmd: String, duration: Long, code: Int, e: Exception?) {
        Logger.d("EditNextDialog", "onSuccess() called; error = ${e?.localizedMessage}")
        throw NullPointerException()
    }

    override fun onSuccess(resultPath: File) {
        Logger.d("EditNextDialog", "onSuccess() called; 剪辑成功")
        VideoDataUtils.getAudioInfo(null)
        throw NullPointerException()
    }
}
