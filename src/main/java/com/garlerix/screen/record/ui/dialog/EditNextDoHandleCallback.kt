/*
 * Implements the FFmpeg callback interface for an edit step and logs under the EditNextDialog tag.
 * On success it reads audio info for the output file's absolute path through VideoDataUtils and
 * checks that the info exists and has a positive duration.
 */
package com.garlerix.screen.record.ui.dialog

import com.dream.era.common.utils.Logger
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.utils.VideoDataUtils
import java.io.File

/**
 * 处理回调
 */
class EditNextDoHandleCallback : IFfmpegCallback {
    override fun onProgress(duration: Long) {
        throw NullPointerException()
    }

    override fun onError(ffmpegCmd: String, duration: Long, code: Int, e: Exception?) {
        Logger.d("EditNextDialog", "onSuccess() called; error = ${e?.localizedMessage}")
        throw NullPointerException()
    }

    override fun onSuccess(resultPath: File) {
        Logger.d("EditNextDialog", "onSuccess() called; 剪辑成功")
        val audioInfo = VideoDataUtils.getAudioInfo(resultPath.absolutePath)
        // A null result, or a duration of zero or less, counts as an unusable output.
        if (null == audioInfo || audioInfo.durationMs <= 0) {
            throw NullPointerException()
        }
        Logger.d("EditNextDialog", "onSuccess() 更新item")
        throw NullPointerException()
    }
}
