/*
 * Handles the buttons of the compare screen: actionId 0 asks for confirmation before exiting, and
 * any other actionId saves the denoised audio as a copy of the original. The save is gated first
 * by RecordCountManager's VIP check, and then by a non-empty denoisePath and the activity's
 * isPendingSeek flag. That flag stays set while the save runs, so repeated taps do nothing. The
 * save copies denoisePath to the original name with an -edit suffix, reads the copy's audio info,
 * copies the transcript and opens FinishActivity before finishing the activity. Any failure shows
 * save_error and leaves the screen open.
 */
package com.garlerix.screen.record.ui

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.feature.RecordCountManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File

/**
 * actionId picks the behaviour, so each button gets its own listener instance.
 */
class CompareClickListener(
    private val activity: BaseCompareActivity,
    private val actionId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                //确认退出
                ConfirmDialog(
                    activity,
                    UIUtils.getString(R.string.confirm_exit_title),
                    UIUtils.getString(R.string.confirm_exit_tips),
                    HandleExitCallback(activity)
                ).show()
            }
            else -> {
                // When isForceVip2 is true, the save never starts and ScrRecorderStatusManager is
                // told about the low free count instead.
                if (RecordCountManager.getInstance().isForceVip2()) {
                    //免费次数不够，提示VIP
                    Logger.d("BaseCompareActivity", "startScreenRecord() 免费次数不够，提示开VIP")
                    ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
                } else {
                    // With no denoised file there is nothing to save, and the tap is ignored
                    // without feedback.
                    if (!TextUtils.isEmpty(activity.denoisePath)) {
                        // isPendingSeek blocks re-entry and is cleared after the try block,
                        // whether the save succeeded, failed or threw.
                        if (!activity.isPendingSeek) {
                            activity.isPendingSeek = true
                            val progressDialog = ProgressDialog(
                                activity,
                                UIUtils.getString(R.string.handing_not_exit2)
                            )
                            // ExitCheckCallback receives the dialog and the value 7 as they stand.
                            progressDialog.callback =
                                ExitCheckCallback(progressDialog, 7)
                            progressDialog.show()
                            // originPathName is a static on BaseCompareActivity and is
                            // force-unwrapped, so it must be set before this button is tapped.
                            val outPath =
                                IOUtils.appendSuffix(BaseCompareActivity.originPathName!!, "-edit")
                            try {
                                // A return of 0 counts as success and any other value as failure;
                                // the false argument is passed to IOUtils.copyFile unchanged.
                                val copyRet = IOUtils.copyFile(
                                    File(activity.denoisePath),
                                    //输出文件
                                    File(outPath),
                                    false
                                )
                                if (copyRet == 0) {
                                    //保存成功 获取音频信息
                                    val newVideoInfo = VideoDataUtils.getAudioInfo(outPath)
                                    // If the copy succeeds but its audio info is null, no toast is
                                    // shown and the activity stays open; the dialog is then
                                    // dismissed by the check below.
                                    if (newVideoInfo != null) {
                                        //复制转文字文本
                                        AudioFileUtil.copyTranscript(
                                            activity,
                                            activity.denoisePath,
                                            outPath
                                        )
                                        XBToast.makeToast(
                                            activity, Toast.LENGTH_SHORT,
                                            UIUtils.getString(R.string.save_success)
                                        ).show()
                                        // FinishActivity receives the info of the new -edit file,
                                        // not that of the original.
                                        activity.startActivity(
                                            FinishActivity.createIntent(
                                                activity,
                                                newVideoInfo
                                            )
                                        )
                                        progressDialog.dismiss()
                                        activity.finish()
                                    }
                                } else {
                                    // A non-zero copy result leaves the dialog showing until the
                                    // check below dismisses it.
                                    XBToast.makeToast(
                                        activity, Toast.LENGTH_SHORT,
                                        UIUtils.getString(R.string.save_error)
                                    ).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                XBToast.makeToast(
                                    activity, Toast.LENGTH_SHORT,
                                    UIUtils.getString(R.string.save_error)
                                ).show()
                            }
                            // A successful save dismissed the dialog before finish(), since this
                            // check skips a finishing activity; dismiss is wrapped as it can throw.
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                if (progressDialog.isShowing) {
                                    try {
                                        progressDialog.dismiss()
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // Cleared last, so another save can start if the activity is still
                            // open.
                            activity.isPendingSeek = false
                        }
                    }
                }
            }
        }
    }
}
