/*
 * Dispatches clicks on the main edit screen by action: 0 hides the format mask, 1 asks to confirm
 * exit, 2 opens the export-parameters popup and any other value merges and saves. Opening the
 * popup shows the mask, and action 0 is the step that hides it again.
 */
package com.garlerix.screen.record.ui

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.ui.view.EditExportParamsPopup
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.sound.record.R

class EditMainClickListener(
  val owner: EditMainActivity,
  val action: Int
) : View.OnClickListener {

  override fun onClick(v: View) {
    when (action) {
      0 -> {
        // 隐藏蒙层
        owner.formatMaskView?.visibility = View.GONE
      }
      1 -> {
        // 弹出退出dialog
        ConfirmDialog(owner, UIUtils.getString(R.string.confirm_exit_title),
          UIUtils.getString(R.string.confirm_exit_tips),
          HandleExitCallback(owner)).show()
      }
      2 -> {
        // 显示参数弹窗
        showParamsPopup(v)
      }
      else -> {
        owner.saveAndMerge()
      }
    }
  }

  private fun showParamsPopup(anchor: View) {
    Logger.d("EditMainActivity", "showParamsPopup() called;")
    val popup: PopupWindow = EditExportParamsPopup(owner, ExportParamsCallback(owner))
    // The content is measured from the popup's current width and height, before the width is reset
    // to the screen width below.
    popup.contentView.measure(ScrUtils.makeDropDownMeasureSpec(popup.width),
      ScrUtils.makeDropDownMeasureSpec(popup.height))
    val location = IntArray(2)
    anchor.getLocationOnScreen(location)
    // 规划位置
    popup.width = UIUtils.getScreenWidth(owner)
    val xOffset = 0
    // A negative offset of the anchor's height moves the drop-down up from below the anchor to its
    // top; for example, a 48 px anchor gives -48.
    val yOffset = -anchor.height
    // The mask is shown before the popup appears and stays until an action-0 click hides it.
    owner.formatMaskView?.visibility = View.VISIBLE
    PopupWindowCompat.showAsDropDown(popup, anchor, xOffset, yOffset, Gravity.START)
  }
}
