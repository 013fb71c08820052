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
   * 0 refreshes the labels, 1 asks to confirm exit, and any other value saves through save3.
   */
  override fun onClick(v: View) {
    val activity = owner
    when (action) {
      0 -> activity.refreshLabels()
      1 -> ConfirmDialog(activity, UIUtils.getString(R.string.confirm_exit_title),
        UIUtils.getString(R.string.confirm_exit_tips),
        ChangeSpeedExitCallback(activity)).show()
      2 -> activity.save3()
      else -> activity.save3()
    }
  }
}
