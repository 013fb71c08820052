/*
 * Handles taps on the denoise comparison screen. Action 0 asks for exit confirmation, 1 saves the
 * denoised audio as a new copy and opens the finish screen, and any other value opens the denoise
 * type picker.
 */
package com.garlerix.screen.record.ui

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.ui.dialog.SingleChoiceDialog
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File

class DenoiseCompareClickListener(private val activity: DenoiseCompareActivity,
                                  private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            // Leaving asks for confirmation first; HandleExitCallback handles the answer.
            0 -> ConfirmDialog(activity, UIUtils.getString(R.string.confirm_exit_title),
                    UIUtils.getString(R.string.confirm_exit_tips),
                    HandleExitCallback(activity)).show()
            1 -> {
                // Nothing happens without a denoised file or while a save is running; denoiseReady
                // is set here and cleared at the end, guarding against repeated taps.
                if (TextUtils.isEmpty(activity.denoisedPath) || activity.denoiseReady) return

                activity.denoiseReady = true
                val dialog = ProgressDialog(activity, UIUtils.getString(R.string.denoise_handing))
                dialog.callback = ExitCheckCallback(dialog, 14)
                dialog.show()

                try {
                    //源路径始终为空，这里会抛出空指针异常
                    val sourcePath: String? = null
                    val saveFilePath = IOUtils.appendSuffix(sourcePath!!, "-edit")

                    // A copyFile result of 0 counts as success. The copy is then read back as
                    // audio info, and only a non-null result copies the transcript, shows success
                    // and moves to FinishActivity.
                    if (IOUtils.copyFile(File(activity.denoisedPath!!), File(saveFilePath), false) == 0) {
                        val info = VideoDataUtils.getAudioInfo(saveFilePath)
                        info?.let {
                            AudioFileUtil.copyTranscript(activity, activity.denoisedPath!!, saveFilePath)
                            XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.save_success)).show()
                            activity.startActivity(FinishActivity.createIntent(activity, it))
                            activity.finish()
                        }
                    } else {
                        XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.save_error)).show()
                    }
                } catch (e: Throwable) {
                    // Any Throwable from the copy or the lookups ends in the same save_error toast
                    // rather than escaping the click handler.
                    e.printStackTrace()
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.save_error)).show()
                }
                // Reached after both the try and the catch, so the dialog closes and the guard
                // resets on success, failure and null info alike.
                activity.dismissDialog(dialog)

                activity.denoiseReady = false
            }
            else -> {
                val items = DenoiseCompareActivity.denoiseTypeData
                // The picker's callback is a nested class of DenoiseCompareActivity, which applies
                // the chosen type.
                SingleChoiceDialog(activity, items, DenoiseCompareActivity.DenoiseTypeSelectCallback(activity)).show()
            }
        }
    }
}
