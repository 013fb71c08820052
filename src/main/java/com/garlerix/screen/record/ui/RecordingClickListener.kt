/*
 * Handles two recording screen clicks: index 0 toggles audio recording, and any other index opens
 * the common issues screen.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.feature.issue.CommonIssueActivity
import com.garlerix.screen.record.permission.PermissionHelper
import com.garlerix.screen.record.recorder.ScrRecorderSDK
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.screen.record.utils.PermissionTopSnackBarFactory
import com.garlerix.sound.record.R

class RecordingClickListener(private val activity: RecordingActivity, private val index: Int): View.OnClickListener {

    override fun onClick(v: View?) {
        when(index) {
            0 -> {
                val waveData = com.garlerix.screen.record.ui.RecordingActivity.waveData
                // Without audio permission, a top snackbar explains the need,
                // RecordingPermissionListener receives its callbacks, and nothing is recorded.
                if(!PermissionHelper.hasAudioPermission(activity)) {
                    PermissionTopSnackBarFactory.showTopSnackbar(activity, UIUtils.getString(R.string.audio_permission_title), UIUtils.getString(R.string.audio_permission_tips), RecordingPermissionListener(activity))
                }else {
                    // The view's selected state picks the direction: selected resumes recording,
                    // while unselected starts a screen recording with null and true and then
                    // pauses it; v!! throws if the click arrives with a null view.
                    if(v!!.isSelected) {
                        ScrRecorderSDK.resumeRecording()
                    }else {
                        ScrRecorderManager.getInstance().startScreenRecord2(null, true)
                        ScrRecorderSDK.pauseRecording()
                    }
                }
            }
            else -> {
                val waveData = com.garlerix.screen.record.ui.RecordingActivity.waveData
                activity.startActivity(CommonIssueActivity.newIntent(activity))
            }
        }
    }

}
