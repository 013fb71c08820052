/*
 * Answers a cancel request during processing by showing a cannot-exit message through the
 * activity's progress dialog and stops nothing itself; both index values behave the same way.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

class ProcessingExitCallback(private val activity: CompareVoiceChangeActivity2, private val index: Int): IProgressCallback {

    override fun onCancel() {
        when(index) {
            0 -> {
                CompareVoiceChangeActivity2.DEFAULT_POSITION
                // progressDialog!! throws if the dialog is null.
                activity.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
            }
            else -> {
                CompareVoiceChangeActivity2.DEFAULT_POSITION
                activity.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
            }
        }
    }

}
