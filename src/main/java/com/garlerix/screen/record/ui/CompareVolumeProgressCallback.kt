/*
 * Progress callback whose onCancel shows the handing_not_exit toast on the activity's
 * progressDialog, whatever the variant.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

class CompareVolumeProgressCallback(
    private val activity: CompareVolumeActivity2,
    private val variant: Int
) : IProgressCallback {
  override fun onCancel() {
    when (variant) {
      0 -> {
        // progressDialog is dereferenced with !!, so it must be set before a cancel arrives.
        activity.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
      }
      else -> {
        activity.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
      }
    }
  }
}
