/*
 * Updates the record controls to match a recorder status, choosing by the status ordinal.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus
import com.garlerix.screen.record.ui.helper.SRCTipHelper
import com.garlerix.sound.record.R

/**
 * 改变状态
 */
internal class RecorderStatusUiRunnable(
    private val fragment: MyVideoFragment,
    private val status: ScrRecorderStatus
) : Runnable {

    override fun run() {
        // Ordinals 0, 3, 4 and 7 show the start controls, and ordinal 1 shows the stop and resume
        // controls. Any other ordinal leaves the views as they are.
        when (status.ordinal) {
            0, 3, 4, 7 -> {
                fragment.startButton!!.visibility = View.VISIBLE
                fragment.stopLayout!!.visibility = View.GONE
                fragment.resumeRecorderText.text = UIUtils.getString(R.string.record_audio)
                fragment.resumeRecorderButton.visibility = View.GONE
                fragment.startRecorderButton.visibility = View.VISIBLE
            }
            1 -> run {
                val rootView = fragment.rootView
                // The tip is marked as shown and its view is removed from the root view, so it no
                // longer covers the recording controls.
                SRCTipHelper.tipShown = true
                rootView?.removeView(SRCTipHelper.tipView)
                fragment.startButton!!.visibility = View.GONE
                fragment.stopLayout!!.visibility = View.VISIBLE
                fragment.resumeRecorderText.text = UIUtils.getString(R.string.recording_str)
                fragment.resumeRecorderButton.visibility = View.VISIBLE
                fragment.startRecorderButton.visibility = View.GONE
            }
        }
    }

}
