/*
 * Drives the one-tap silence removal dialog. Type 0 reads the entered duration and, when it is
 * non-empty, does one of two things. If the all-items box is checked, it runs the batch job
 * through dialog.doHandle. Otherwise it processes only the block at EditMainActivity.currentIndex
 * through the shared XBFfmpegSDK instance. Any other type cancels. Both paths first show a
 * ProgressDialog whose RemoveMuteProgressCallback only shows a toast, and results return through
 * doHandle or the DoSingleHandle1 callback.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import android.widget.Toast
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.garlerix.screen.record.ui.EditMainActivity
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.sound.record.R
import java.io.File

/**
 * 一键去静音 弹窗的监听器
 */
class RemoveMuteClickListener(
    val dialog: RemoveMuteDialog,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {// 去除静音
                val info = dialog.durationEdit?.text.toString()
                // An empty entry only shows a hint toast; nothing is started and the dialog stays
                // open.
                if (info.isEmpty()) {
                    XBToast.makeToast(
                        dialog.context,
                        Toast.LENGTH_SHORT,
                        UIUtils.getString(R.string.input_mute_duration_tips)
                    ).show()
                } else {
                    val check = dialog.checkBoxAll
                    val activity = dialog.activity
                    if (check != null && check.isChecked) {// 批量操作
                        // Any progress dialog still referenced from an earlier run is dismissed
                        // first, since the field is about to be replaced.
                        dialog.dismissProgress(dialog.progressDialog)
                        //开启进度框
                        dialog.progressDialog = ProgressDialog(
                            activity, UIUtils.getString(R.string.handing_not_exit)
                        )
                        dialog.progressDialog!!.callback =
                            RemoveMuteProgressCallback(dialog, 0)
                        dialog.progressDialog!!.show()
                        dialog.doHandle(0, info)
                    } else {// 单个操作
                        val position = EditMainActivity.currentIndex
                        val list = EditMainActivity.audioBlockList
                        // With three blocks, an index of 3 or more logs, shows a failure toast and
                        // returns before any progress dialog is created.
                        if (position >= list.size) {
                            Logger.d("RemoveMuteDialog", "doSingleHandle() position超出范围，异常")
                            XBToast.makeToast(
                                activity,
                                Toast.LENGTH_SHORT,
                                UIUtils.getString(R.string.handle_failed)
                            ).show()
                            return
                        }
                        //开启进度框
                        dialog.progressDialog = ProgressDialog(
                            activity, UIUtils.getString(R.string.handing_not_exit)
                        )
                        dialog.progressDialog!!.callback =
                            RemoveMuteProgressCallback(dialog, 1)
                        dialog.progressDialog!!.show()
                        // The list element is cast to AudioBlockBean; any other element type
                        // throws a ClassCastException here.
                        val sourcePath = (list[position] as AudioBlockAdapter.AudioBlockBean).audioInfo.filePath
                        val tempDir = AudioFileUtil.getEditTempDir(activity)
                        // 输出文件名：原文件名 + "-edit" + 扩展名
                        val outputName = IOUtils.getFileName(sourcePath, false) + "-edit" + IOUtils.getFileExtension(
                            sourcePath, true
                        )
                        val tempPath =
                            IOUtils.getUniquePath(File(tempDir, outputName).absolutePath)
                        // The SDK is a shared instance, so input, output, media info and callback
                        // must all be set before removeMute starts, and each call overwrites what
                        // a previous job left.
                        val sdk = XBFfmpegSDK.getInstance()
                        sdk.inputFile = File(sourcePath)
                        sdk.outputFile = File(tempPath)
                        sdk.mediaInfo = XBFfmpegSDK.getMediaInfo(sourcePath)
                        // The callback receives the block position and temp path so the result can
                        // be tied back to the block that was processed.
                        sdk.callback = RemoveMuteDialog.DoSingleHandle1(
                            position, dialog, tempPath
                        )
                        sdk.removeMute(info)
                    }
                }
            }
            else -> {// 取消
                // The cancel callback runs before dismissal, and only if one is set.
                dialog.callback?.onCancel()
                dialog.dismiss()
            }
        }
    }
}
