/*
 * Removes silence from the audio blocks in EditMainActivity.audioBlockList, one at a time, and
 * puts each result's info back into its block. doHandle sets up the shared FFmpeg SDK for one
 * block and starts removeMute. Its DoHandle1 callback updates that block and calls doHandle for
 * the next position, until the index passes the end and finishWithResult runs the callback and
 * closes the dialog. DoSingleHandle1 handles one block and finishes at once. Errors show a toast
 * and hide progress, which ends the chain.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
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

class RemoveMuteDialog(
    activity: EditMainActivity, val callback: ICallback?
) : BaseDialog(activity) {
    companion object {
        val INITIAL_VALUE = 0

        /**
         * Writes the new info and its duration into the shared list entry. An index outside the
         * list, such as 5 for a list of 3, is ignored, so a list that shrank meanwhile is never
         * indexed out of range.
         */
        fun updateItem(self: RemoveMuteDialog, position: Int, audioInfo: VideoInfo) {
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
     * The host activity, used for the edit temp folder, for toasts and for the finishing or
     * destroyed checks in dismissProgress.
     */
    val activity: Activity
    var checkBoxAll: CheckBox? = null
    var durationEdit: EditText? = null
    /**
     * Hidden through dismissProgress when the work finishes and when it fails. While it is null,
     * those calls do nothing.
     */
    var progressDialog: ProgressDialog? = null

    init {
        this.activity = activity
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_remove_mute
    }

    override fun bindViews() {
        setCanceledOnTouchOutside(true)
        checkBoxAll = this.findViewById(R.id.cb_all)

        // cb_copy不处理
        val checkBoxCopy: CheckBox? = this.findViewById(R.id.cb_copy)
        durationEdit = this.findViewById(R.id.et_duration)
        // Ok and no share RemoveMuteClickListener and are told apart by the codes 0 and 1.
        this.findViewById<TextView>(R.id.tv_ok)?.setOnClickListener(RemoveMuteClickListener(this, 0))
        this.findViewById<TextView>(R.id.tv_no)?.setOnClickListener(RemoveMuteClickListener(this, 1))
    }

    /**
     * Hides the given progress dialog only while the activity is alive and the dialog is showing.
     * Any exception from dismiss is printed and swallowed.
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
    fun doHandle(position: Int, onDeviceTts: String) {
        // With three blocks the calls run positions 0, 1 and 2, and then 3 ends the loop. An empty
        // list finishes at once at position 0.
        val totalSize: Int = EditMainActivity.audioBlockList.size
        if (position >= totalSize) {
            Logger.d(
                "RemoveMuteDialog",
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
        // The output goes to the edit temp folder under the original name plus "-edit" and the
        // extension, and the path is then passed through IOUtils.getUniquePath.
        val newFileName: String = fileName + "-edit" + ext
        val newAudioPath: String =
            IOUtils.getUniquePath(File(editDir, newFileName).getAbsolutePath())
        // The SDK is one shared instance whose fields are reset for each block. The next block
        // starts only from the previous onSuccess, so this loop never reassigns them while a job
        // is running.
        val sdk: XBFfmpegSDK = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(originPath)
        sdk.outputFile = File(newAudioPath)
        sdk.mediaInfo = XBFfmpegSDK.getMediaInfo(originPath)
        sdk.callback = DoHandle1(newAudioPath, this, position, onDeviceTts)
        sdk.removeMute(onDeviceTts)
    }

    /**
     * Needs a non-null callback, because with null the !! throws before dismiss runs. isAll is
     * true after the full loop and false after a single block.
     */
    fun finishWithResult(isAll: Boolean) {
        dismissProgress(progressDialog)
        val intent: Intent = Intent()
        intent.putExtra("edit_audio_type", "type_change_speed")
        intent.putExtra("edit_audio_is_all", isAll)
        callback!!.onCallback()
        dismiss()
    }

    class DoHandle1(
        private val outputPath: String?,
        private val dialog: RemoveMuteDialog,
        private val position: Int,
        private val onDeviceTts: String
    ) : IFfmpegCallback {
        override fun onSuccess(file: File) {
            Logger.d(
                "RemoveMuteDialog",
                "onSuccess() called; 剪辑成功"
            )
            // The result is read back from outputPath, not from the file passed in. A null info or
            // a zero duration leaves the block unchanged, but the loop still moves on.
            val audioInfo: VideoInfo? = VideoDataUtils.getAudioInfo(outputPath)
            if (audioInfo != null && audioInfo.durationMs > RemoveMuteDialog.Companion.INITIAL_VALUE) {
                Logger.d(
                    "RemoveMuteDialog",
                    "onSuccess() 更新item"
                )
                RemoveMuteDialog.Companion.updateItem(dialog, position, audioInfo)
            }
            dialog.doHandle(position + 1, onDeviceTts)
        }

        override fun onProgress(progress: Long) {
            Logger.d("RemoveMuteDialog", "onProgress() progress = " + progress)
        }

        /**
         * On failure the loop stops here. Blocks already done keep their new audio, later blocks
         * stay as they were, and the dialog stays open.
         */
        override fun onError(
            errorTag: String?,
            videoDuration: Long,
            errorCode: Int,
            e: Exception?
        ) {
            Logger.d(
                "RemoveMuteDialog",
                "onSuccess() called; error = " + (if (e == null) "null" else e.getLocalizedMessage())
            )
            Toast.makeText(dialog.activity, R.string.handle_failed, Toast.LENGTH_SHORT).show()
            dialog.dismissProgress(dialog.progressDialog)
        }
    }

    /**
     * Callback for editing a single block. Unlike DoHandle1 it takes the position first, and a
     * usable result closes the dialog with isAll false.
     */
    class DoSingleHandle1(
        private val position: Int,
        private val dialog: RemoveMuteDialog,
        private val outputPath: String?
    ) : IFfmpegCallback {
        override fun onSuccess(file: File) {
            Logger.d(
                "RemoveMuteDialog",
                "onSuccess() called; 剪辑成功"
            )
            val audioInfo: VideoInfo? = VideoDataUtils.getAudioInfo(outputPath)
            // The progress dialog is hidden before the result is checked, so it is gone on both
            // branches.
            dialog.dismissProgress(dialog.progressDialog)
            if (audioInfo != null && audioInfo.durationMs > RemoveMuteDialog.Companion.INITIAL_VALUE) {
                Logger.d(
                    "RemoveMuteDialog",
                    "onSuccess() 更新item"
                )
                RemoveMuteDialog.Companion.updateItem(dialog, position, audioInfo)
                dialog.finishWithResult(false)
            } else {
                // A missing or zero-length result only shows a toast. The block is unchanged and
                // the dialog stays open.
                Toast.makeText(dialog.activity, R.string.handle_failed, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onProgress(progress: Long) {
            Logger.d("RemoveMuteDialog", "onProgress() progress = " + progress)
        }

        override fun onError(
            errorTag: String?,
            videoDuration: Long,
            errorCode: Int,
            e: Exception?
        ) {
            Logger.d(
                "RemoveMuteDialog",
                "onSuccess() called; error = " + (if (e == null) "null" else e.getLocalizedMessage())
            )
            Toast.makeText(dialog.activity, R.string.handle_failed, Toast.LENGTH_SHORT).show()
            dialog.dismissProgress(dialog.progressDialog)
        }
    }
}
