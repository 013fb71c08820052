/*
 * Applies the outcome of a denoise job to the owner activity: action 0 hides the progress dialog,
 * switches the activity to the output file, reloads the audio and reports success; any other
 * action hides the dialog and reports failure.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.sound.record.R

class CompareDenoiseTask(
  val owner: CompareDenoiseActivity2,
  val action: Int
) : Runnable {

  override fun run() {
    when (action) {
      0 -> {
        val activity = owner
        activity.dismissProgress(activity.progressDialog)
        // outputPath must be non-null here, or the !! throws before prepareAudio runs.
        activity.denoisePath = activity.outputPath!!
        activity.prepareAudio()
        XBToast.makeToast(activity, 0, UIUtils.getString(R.string.handle_finish)).show()
      }
      1 -> {
        val activity = owner
        activity.dismissProgress(activity.progressDialog)
        XBToast.makeToast(activity, 0, UIUtils.getString(R.string.handle_failed)).show()
      }
      else -> {
        val activity = owner
        activity.dismissProgress(activity.progressDialog)
        XBToast.makeToast(activity, 0, UIUtils.getString(R.string.handle_failed)).show()
      }
    }
  }
}
