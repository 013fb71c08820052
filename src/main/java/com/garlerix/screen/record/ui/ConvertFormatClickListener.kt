/*
 * Handles the convert screen's buttons: variant 0 closes the activity, and any other variant
 * converts the pending video to the selected format. The convert path checks, in order, that a
 * format is selected, the VIP free-count limit, that the target differs from the source, and the
 * converting flag. It then shows a progress dialog and runs XBFfmpegSDK, handing the output path
 * and the dialog to ConvertCallback.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.garlerix.screen.record.feature.RecordCountManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.sound.record.R
import java.io.File

class ConvertFormatClickListener(
    private val activity: ConvertFormatActivity,
    private val variant: Int
) : View.OnClickListener {
  override fun onClick(v: View?) {
    when (variant) {
      0 -> {
        activity.finish()
      }
      else -> {
        val targetFormat = activity.selectedFormat
        if (targetFormat != null) {
          // The VIP check runs before the same-format check, so a user over the free limit gets
          // the VIP prompt even when the formats match.
          if (RecordCountManager.getInstance().isForceVip2()) {
            Logger.d("ConvertFormatActivity", "save() 免费次数不够，提示开VIP")
            ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
            return
          }
          if (activity.sourceFormat == targetFormat) {
            XBToast.makeToast(activity, 0, UIUtils.getString(R.string.target_convert_is_current)).show()
            return
          }
          // A tap while converting is true returns here, so only one conversion starts at a time;
          // this listener sets the flag but never resets it.
          if (activity.converting) {
            return
          }
          activity.converting = true
          val dialog = ProgressDialog(
              activity,
              UIUtils.getString(R.string.handing_not_exit)
          )
          dialog.callback = ExitCheckCallback(
              dialog,
              12
          )
          dialog.show()
          // pendingVideo must be non-null, or !! throws here after converting is already true and
          // the dialog is shown.
          val targetFormatFilePath = IOUtils.buildOutputPath(
              ConvertFormatActivity.pendingVideo!!.filePath, "", "",
              true, targetFormat.getExtension(true)
          )
          //格式转换
          val sdk =
            XBFfmpegSDK.getInstance()
          // XBFfmpegSDK is a shared instance. Input, output, format and callback are all set on it
          // before convert reads them.
          sdk.inputFile =
              File(ConvertFormatActivity.pendingVideo!!.filePath)
          sdk.outputFile = File(targetFormatFilePath)
          sdk.audioFormat =
            targetFormat
          sdk.callback = ConvertCallback(
              activity,
              targetFormatFilePath, dialog
          )
          sdk.convert()


        } else {
          XBToast.makeToast(
              activity,
              0,
              UIUtils.getString(R.string.not_select_format)
          ).show()
        }
      }
    }
  }
}
