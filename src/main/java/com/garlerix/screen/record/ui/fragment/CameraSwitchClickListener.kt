/*
 * Toggles the camera floating window from its button, with debounced clicks. With float permission
 * and an initialized notification, switching on first checks camera permission. If that permission
 * is missing, a guide dialog starts a chain of CameraPermissionCallback and then
 * CameraPermissionResultCallback, which later selects the button and shows the window. Otherwise,
 * a closed notification shows the notification guide, and missing float permission opens the float
 * prompt and forces the button and window off.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.permission.PermissionHelper
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.sound.record.R

/**
 * 摄像头浮窗开关点击
 */
class CameraSwitchClickListener(val fragment: MyVideoFragment): DebouncingOnClickListener() {
    override fun doClick(v: View?) {
        val notifyClosed = !ScrRecorderManager.getInstance().mServiceNotifyInitialized
        if (XBFloatViewManager.getInstance().hasPermission && !notifyClosed) {
            if (!fragment.cameraButton!!.isSelected) {
                // 未开始状态，检测摄像头权限
                if (!PermissionHelper.hasCameraPermission(fragment.activity)) {
                    ConfirmDialog(fragment.activity,
                        UIUtils.getString(R.string.guide_camera_dialog_title),
                        UIUtils.getString(R.string.guide_camera_dialog_float_tips),
                        CameraPermissionCallback(this)).show()
                    // This returns before the visibility sync, so the window stays hidden until
                    // the permission chain finishes.
                    return
                } else {
                    fragment.cameraButton!!.isSelected = true
                }
            } else {
                // The button is already selected in this branch, so the flip always turns it off.
                fragment.cameraButton!!.isSelected = !fragment.cameraButton!!.isSelected
            }
            // Both the on and off paths end here, and the window visibility mirrors the button
            // selection.
            XBFloatViewManager.getInstance().setCameraFloatVisible(fragment.cameraButton!!.isSelected)
        } else {
            if (notifyClosed) {
                Logger.d("MyVideoFragment", "通知关闭了，引导开启通知开关")
                ConfirmDialog(fragment.activity,
                    UIUtils.getString(R.string.guide_notify_dialog_title),
                    UIUtils.getString(R.string.guide_notify_dialog_float_tips),
                    CameraNotifyCallback()).show()
            } else {
                PermissionHelper.tryShowFloatPermission2(fragment.activity)
                fragment.cameraButton!!.isSelected = false
                XBFloatViewManager.getInstance().setCameraFloatVisible(false)
            }
        }
    }
}
