/*
 * Handles the main record button with debounced clicks. It dismisses the tip and marks a new
 * user's first click. Then it either shows the float permission guide or opens RecordingActivity
 * and logs a start event.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

import com.dream.era.common.SharePrefHelper
import com.dream.era.common.listener.DebouncingOnClickListener
import com.garlerix.screen.record.permission.FloatPermissionUtils
import com.garlerix.screen.record.permission.PermissionHelper
import com.garlerix.screen.record.ui.RecordingActivity
import com.garlerix.screen.record.ui.dialog.FloatPermissionGuideDialog
import com.garlerix.screen.record.ui.helper.SRCTipHelper
import com.garlerix.screen.record.utils.XBEventUtils

//录屏按钮点击
class RecordClickListener(val fragment: MyVideoFragment): DebouncingOnClickListener() {
    override fun doClick(v: View?) {
        SRCTipHelper.tipShown = true
        // This detaches the tip view from the root; rootView may be null, in which case nothing is
        // removed.
        fragment.rootView?.removeView(SRCTipHelper.tipView)
        val hasFloatPermission = FloatPermissionUtils.isFloatPermissionGranted(fragment.activity)
        // The key defaults to true, so on the first click isAutoRefresh is cleared and the float
        // guide is skipped, going straight to recording.
        if (SharePrefHelper.getInstance().getBoolean(fragment.newUserStartKey, true)) {
            // 首次点击，直接去录屏
            fragment.isAutoRefresh = false
            SharePrefHelper.getInstance().putBoolean(fragment.newUserStartKey, false)
        }
        // The guide shows only when audio is granted, float permission is missing, and
        // isAutoRefresh is true; for example, audio yes, float no, flag true gives the dialog.
        val needRequestFloatPermission = PermissionHelper.hasAudioPermission(fragment.activity) && !hasFloatPermission && fragment.isAutoRefresh
        if (needRequestFloatPermission) {
            FloatPermissionGuideDialog(
                fragment.activity,
                RecordStartCallback(this)
            ).show()
            // Cleared so the next click skips the guide unless something sets isAutoRefresh again.
            fragment.isAutoRefresh = false
        } else {
            fragment.activity.startActivity(RecordingActivity.createIntent(fragment.activity))
            XBEventUtils.logButtonClick(-1, "xb_start", "MyVideoFragment")
        }
    }
}
