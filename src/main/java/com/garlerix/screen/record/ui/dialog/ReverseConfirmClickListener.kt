/*
 * Handles the reverse-playback confirm dialog. When the all-items box is checked, the confirm type
 * reverses every block through dialog.doHandle(0). Otherwise it reverses just the block at
 * EditMainActivity.currentIndex by configuring the shared XBFfmpegSDK instance and calling
 * reverse. Any other type fires the cancel callback and dismisses. Both reverse paths show a
 * ProgressDialog with a ReverseProgressCallback first, and results come back through doHandle or
 * ReverseConfirmDialog.DoSingleHandle1.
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
 * 描述：确认按钮的监听事件
 *
 */
class ReverseConfirmClickListener(val dialog: ReverseConfirmDialog, val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {// 确认
                val check = dialog.checkBoxAll
                val activity = dialog.activity
                if (check != null && check.isChecked) {// 批量操作
                    // A previous progress dialog is dismissed before its field is overwritten by
                    // the new one.
                    dialog.dismissProgress(dialog.progressDialog)
                    //开启进度框
                    dialog.progressDialog = ProgressDialog(
                        activity, UIUtils.getString(R.string.handing_not_exit)
                    )
                    dialog.progressDialog!!.callback =
                        ReverseProgressCallback(dialog, 1)
                    dialog.progressDialog!!.show()
                    dialog.doHandle(0)
                } else {// 单个操作
                    val position = EditMainActivity.currentIndex
                    val list = EditMainActivity.audioBlockList
                    // A stale index, for example 2 when only two blocks remain, ends here with a
                    // logged message and a failure toast, and no FFmpeg job starts.
                    if (position >= list.size) {
                        Logger.d("ReverseConfirmDialog", "doSingleHandle() position超出范围，异常")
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
                        ReverseProgressCallback(dialog, 0)
                    dialog.progressDialog!!.show()
                    val sourcePath = (list[position] as AudioBlockAdapter.AudioBlockBean).audioInfo.filePath
                    val tempDir = AudioFileUtil.getEditTempDir(activity)
                    // 输出文件名：原文件名 + "-edit" + 扩展名
                    val outputName = IOUtils.getFileName(sourcePath, false) + "-edit" + IOUtils.getFileExtension(
                        sourcePath, true
                    )
                    val tempPath =
                        IOUtils.getUniquePath(File(tempDir, outputName).absolutePath)
                    // Every property of the shared SDK is assigned before reverse is called, so no
                    // value from an earlier job carries over.
                    val sdk = XBFfmpegSDK.getInstance()
                    sdk.inputFile = File(sourcePath)
                    sdk.outputFile = File(tempPath)
                    sdk.mediaInfo = XBFfmpegSDK.getMediaInfo(sourcePath)
                    sdk.callback = ReverseConfirmDialog.DoSingleHandle1(
                        tempPath, dialog, position
                    )
                    sdk.reverse()
                }
            }
            else -> {// 取消
                // The optional cancel callback is notified before the dialog goes away.
                dialog.callback?.onCancel()
                dialog.dismiss()
            }
        }
    }
}
