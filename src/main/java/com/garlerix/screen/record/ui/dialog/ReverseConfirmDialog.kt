/*
 * Reverses the audio blocks in EditMainActivity.audioBlockList, one at a time, and stores each
 * reversed file's info back in its block. doHandle points the shared FFmpeg SDK at one block's
 * file and calls reverse. The DoHandle1 callback then updates that block and asks for the next
 * position. Past the last block, finishWithResult hides progress, runs the callback and dismisses
 * the dialog. DoSingleHandle1 covers a one-block edit, and any error ends the work with a toast.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.EditMainActivity
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File

class ReverseConfirmDialog(activity: EditMainActivity, callback: ICallback?) : BaseDialog(activity) {
    companion object {
        val INITIAL_VALUE = 0

        /**
         * Sets both the audio info and the total time from the reversed file. Positions outside 0
         * until the list size are skipped, so a callback for a removed block changes nothing.
         */
        fun updateItem(self: ReverseConfirmDialog, position: Int, audioInfo: VideoInfo) {
            if (position < 0 || position >= EditMainActivity.audioBlockList.size) {
                return
            }
            val audioBlock =
                EditMainActivity.audioBlockList[position]
            audioBlock.audioInfo = audioInfo
            audioBlock.totalTime = audioInfo.durationMs
        }
    }

    /**
     * The host activity, needed for the edit temp folder, for toasts and for the lifecycle checks
     * before hiding progress.
     */
    val activity: Activity
    /**
     * Called once when the work succeeds. It must not be null by then, or finishWithResult throws
     * at its !! before the dialog closes.
     */
    val callback: ICallback?
    var checkBoxAll: CheckBox? = null
    var progressDialog: ProgressDialog? = null

    init {
        this.activity = activity
        this.callback = callback
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_reverse_confirm
    }

    override fun bindViews() {
        setCanceledOnTouchOutside(true)
        checkBoxAll = this.findViewById(R.id.cb_all)
        // Ok and no use ReverseConfirmClickListener with the codes 0 and 1.
        this.findViewById<TextView>(R.id.tv_ok)?.setOnClickListener(ReverseConfirmClickListener(this, 0))
        this.findViewById<TextView>(R.id.tv_no)?.setOnClickListener(ReverseConfirmClickListener(this, 1))
    }

    /**
     * Skips the dismiss when the activity is finishing or destroyed, or when there is nothing
     * showing. A failing dismiss is only printed.
     */
    fun dismissProgress(progressDialog: ProgressDialog?) {
        // activity正在结束或已销毁，或进度框未显示时不处理
        if (activity.isFinishing
            || activity.isDestroyed
            || progressDialog == null
            || !(progressDialog.isShowing())
        ) {
            return
        }
        try {
            progressDialog.dismiss()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // 依次处理每个音频块，全部处理完成后回调结果
    fun doHandle(position: Int) {
        val videoInfo: VideoInfo? = EditMainActivity.pendingVideoInfo
        val totalSize: Int = EditMainActivity.audioBlockList.size
        // The index is one past the block just handled, so it equals the size only once every
        // block has had its turn, for example 2 after blocks 0 and 1. A list that is empty from
        // the start ends here at once.
        if (position >= totalSize) {
            Logger.d(
                "ReverseConfirmDialog",
                "doHandle() position处理完成"
            )
            finishWithResult(true)
            return
        }
        val audioBlock: AudioBlockAdapter.AudioBlockBean =
            EditMainActivity.audioBlockList[position]
        val originPath: String = audioBlock.audioInfo.filePath
        val editDir: File = AudioFileUtil.getEditTempDir(activity)
        val fileName: String = IOUtils.getFileName(originPath, false)
        val ext: String = IOUtils.getFileExtension(originPath, true)
        val newFileName: String = fileName + "-edit" + ext
        // Builds the output as the original file name with "-edit" before the extension, placed in
        // the edit temp folder and passed through IOUtils.getUniquePath.
        val newAudioPath: String =
            IOUtils.getUniquePath(File(editDir, newFileName).getAbsolutePath())
        // Input, output, media info and callback are set on the shared SDK before reverse starts.
        // They are set only here, and the next call comes from the previous success.
        val sdk: XBFfmpegSDK = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(originPath)
        sdk.outputFile = File(newAudioPath)
        sdk.mediaInfo = XBFfmpegSDK.getMediaInfo(originPath)
        sdk.callback = DoHandle1(newAudioPath, this, position)
        sdk.reverse()
    }

    /**
     * Hides progress, runs the callback and closes the dialog, in that order.
     */
    fun finishWithResult(isAll: Boolean) {
        dismissProgress(progressDialog)
        val intent: Intent = Intent()
        intent.putExtra("edit_audio_type", "type_change_speed")
        intent.putExtra("edit_audio_is_all", isAll)
        callback!!.onCallback()
        dismiss()
    }

    /**
     * Callback for one step of the loop. It carries the output path and the block position for
     * that step.
     */
    class DoHandle1(
        private val outputPath: String?,
        private val dialog: ReverseConfirmDialog,
        private val position: Int
    ) : IFfmpegCallback {
        override fun onSuccess(file: File) {
            Logger.d(
                "ReverseConfirmDialog",
                "onSuccess() called; 剪辑成功"
            )
            // Only a readable result with a duration above zero replaces the block. In any case
            // the loop continues with position + 1.
            val audioInfo: VideoInfo? = VideoDataUtils.getAudioInfo(outputPath)
            if (audioInfo != null && audioInfo.durationMs > ReverseConfirmDialog.Companion.INITIAL_VALUE) {
                Logger.d(
                    "ReverseConfirmDialog",
                    "onSuccess() 更新item"
                )
                ReverseConfirmDialog.Companion.updateItem(dialog, position, audioInfo)
            }
            dialog.doHandle(position + 1)
        }

        override fun onProgress(progress: Long) {
            Logger.d("ReverseConfirmDialog", "onProgress() progress = " + progress)
        }

        /**
         * Hides progress and shows a toast without calling doHandle again. The remaining blocks
         * are not processed, and the ones already reversed keep their new files.
         */
        override fun onError(
            errorTag: String?,
            videoDuration: Long,
            errorCode: Int,
            e: Exception?
        ) {
            Logger.d(
                "ReverseConfirmDialog",
                "onSuccess() called; error = " + (if (e == null) "null" else e.getLocalizedMessage())
            )
            Toast.makeText(dialog.activity, R.string.handle_failed, Toast.LENGTH_SHORT).show()
            dialog.dismissProgress(dialog.progressDialog)
        }
    }

    /**
     * Callback for reversing a single block. A usable result ends the dialog with isAll false.
     */
    class DoSingleHandle1(
        private val outputPath: String?,
        private val dialog: ReverseConfirmDialog,
        private val position: Int
    ) : IFfmpegCallback {
        override fun onSuccess(file: File) {
            Logger.d(
                "ReverseConfirmDialog",
                "onSuccess() called; 剪辑成功"
            )
            val audioInfo: VideoInfo? = VideoDataUtils.getAudioInfo(outputPath)
            // Progress is hidden first, whatever the result turns out to be.
            dialog.dismissProgress(dialog.progressDialog)
            if (audioInfo != null && audioInfo.durationMs > ReverseConfirmDialog.Companion.INITIAL_VALUE) {
                Logger.d(
                    "ReverseConfirmDialog",
                    "onSuccess() 更新item"
                )
                ReverseConfirmDialog.Companion.updateItem(dialog, position, audioInfo)
                dialog.finishWithResult(false)
            } else {
                // When the info is missing or its duration is zero, nothing is updated and the
                // dialog stays open.
                Toast.makeText(dialog.activity, R.string.handle_failed, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onProgress(progress: Long) {
            Logger.d("ReverseConfirmDialog", "onProgress() progress = " + progress)
        }

        override fun onError(
            errorTag: String?,
            videoDuration: Long,
            errorCode: Int,
            e: Exception?
        ) {
            Logger.d(
                "ReverseConfirmDialog",
                "onSuccess() called; error = " + (if (e == null) "null" else e.getLocalizedMessage())
            )
            Toast.makeText(dialog.activity, R.string.handle_failed, Toast.LENGTH_SHORT).show()
            dialog.dismissProgress(dialog.progressDialog)
        }
    }
}
