/*
 * Click handler for the audio-merge screen that either asks to confirm leaving or saves, giving
 * the confirm dialog a HandleExitCallback bound to the activity.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

class MergeAudioClickListener(
  val owner: MergeAudioActivity,
  val action: Int
) : View.OnClickListener {

  /**
   * 0 confirms exit. 1 and every other value save, so an unknown action also saves.
   */
  override fun onClick(v: View) {
    val activity = owner
    when (action) {
      0 -> {
        // The activity is not closed here; only the dialog is shown.
        ConfirmDialog(activity, UIUtils.getString(R.string.confirm_exit_title),
          UIUtils.getString(R.string.confirm_exit_tips),
          HandleExitCallback(activity)).show()
      }
      1 -> {
        activity.save()
      }
      else -> {
        activity.save()
      }
    }
  }
}
