/*
 * Toggles the screenshot floating window from its button, with debounced clicks. It flips the
 * button only when the float view manager has permission and the service notification is
 * initialized. A closed notification is checked first and shows a guide dialog that confirms
 * through ScreenshotNotifyCallback. Otherwise, missing float permission opens the float permission
 * prompt and forces the button and the window off.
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
 * 截图浮窗开关点击
 */
class ScreenshotSwitchClickListener(private val fragment: MyVideoFragment): DebouncingOnClickListener() {
    override fun doClick(v: View?) {
        // A service notification that was never initialized counts as closed here.
        val notifyClosed = !ScrRecorderManager.getInstance().mServiceNotifyInitialized
        if (XBFloatViewManager.getInstance().hasPermission && !notifyClosed) {
            // The selection is flipped first, and the screenshot window's visibility follows the
            // new value.
            fragment.screenshotButton!!.isSelected = !fragment.screenshotButton!!.isSelected
            XBFloatViewManager.getInstance().setScreenshotFloatVisible(fragment.screenshotButton!!.isSelected)
        } else {
            if (notifyClosed) {
                Logger.d("MyVideoFragment", "通知关闭了，引导开启通知开关")
                ConfirmDialog(fragment.activity,
                    UIUtils.getString(R.string.guide_notify_dialog_title),
                    UIUtils.getString(R.string.guide_notify_dialog_float_tips),
                    ScreenshotNotifyCallback()).show()
            } else {
                PermissionHelper.tryShowFloatPermission2(fragment.activity)
                // Reset so the button does not show selected while the window cannot be displayed.
                fragment.screenshotButton!!.isSelected = false
                XBFloatViewManager.getInstance().setScreenshotFloatVisible(false)
            }
        }
    }
}
