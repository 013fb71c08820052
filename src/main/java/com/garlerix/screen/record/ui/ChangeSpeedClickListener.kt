/*
 * Routes a click on the speed-change screen to reset, exit confirmation or save, chosen by the
 * action fixed at construction.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

class ChangeSpeedClickListener(
  val owner: ChangeSpeedActivity,
  val action: Int
) : View.OnClickListener {

  /**
   * 0 refreshes the labels, 1 asks to confirm exit, and any other value saves.
   */
  override fun onClick(v: View) {
    val activity = owner
    when (action) {
      0 -> activity.onResetSpeed()
      // Nothing is closed here; the activity is wrapped in HandleExitCallback and given to the
      // confirm dialog.
      1 -> ConfirmDialog(activity, UIUtils.getString(R.string.confirm_exit_title),
        UIUtils.getString(R.string.confirm_exit_tips),
        HandleExitCallback(activity)).show()
      2 -> activity.save()
      else -> activity.save()
    }
  }
}
