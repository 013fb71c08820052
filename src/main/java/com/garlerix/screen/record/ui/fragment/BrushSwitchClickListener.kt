/*
 * Toggles the brush floating window from its button, with debounced clicks. Toggling happens only
 * when the float view manager reports permission and the service notification is initialized. A
 * closed notification is checked first and shows a guide dialog whose confirm runs
 * BrushNotifyCallback. Without float permission, it opens the float permission prompt and forces
 * both the button and the window off.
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
 * 画笔浮窗开关点击
 */
class BrushSwitchClickListener(private val fragment: MyVideoFragment): DebouncingOnClickListener() {
    override fun doClick(v: View?) {
        // A service notification that has not been initialized counts as closed.
        val notifyClosed = !ScrRecorderManager.getInstance().mServiceNotifyInitialized
        if (XBFloatViewManager.getInstance().hasPermission && !notifyClosed) {
            // The button's selected state drives the window: it is flipped first, and the window
            // visibility follows it.
            fragment.brushButton!!.isSelected = !fragment.brushButton!!.isSelected
            XBFloatViewManager.getInstance().setBrushFloatVisible(fragment.brushButton!!.isSelected)
        } else {
            if (notifyClosed) {
                Logger.d("MyVideoFragment", "通知关闭了，引导开启通知开关")
                ConfirmDialog(fragment.activity,
                    UIUtils.getString(R.string.guide_notify_dialog_title),
                    UIUtils.getString(R.string.guide_notify_dialog_float_tips),
                    BrushNotifyCallback()).show()
            } else {
                PermissionHelper.tryShowFloatPermission2(fragment.activity)
                // Reset here so the button does not stay selected while the window cannot be
                // shown.
                fragment.brushButton!!.isSelected = false
                XBFloatViewManager.getInstance().setBrushFloatVisible(false)
            }
        }
    }
}
