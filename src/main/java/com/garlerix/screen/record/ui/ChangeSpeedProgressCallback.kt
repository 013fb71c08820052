/*
 * Progress callback for the speed-change screen: a cancel request only shows a toast through the
 * owner's progress dialog, and the action value does not change that.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

class ChangeSpeedProgressCallback(
  val owner: ChangeSpeedActivity2,
  val action: Int
): IProgressCallback {

  override fun onCancel() {
    when (action) {
      0 -> {
        // progressDialog must already be set when cancel fires, or the !! throws.
        owner.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
      }
      else -> {
        owner.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
      }
    }
  }
}
