/*
 * Toggles the recording floating window from the recorder button, with debounced clicks. It flips
 * the button only when the float view manager has permission and the service notification is
 * initialized. If the notification is closed, that takes priority and shows a guide dialog whose
 * confirm runs NotifyEnableCallback. Otherwise, lacking float permission opens the float
 * permission prompt and forces the button and the window off.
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
 * 录屏浮窗开关点击
 */
class NotifySwitchClickListener(private val fragment: MyVideoFragment): DebouncingOnClickListener() {
    override fun doClick(v: View?) {
        // An uninitialized service notification is treated as closed.
        val notifyClosed = !ScrRecorderManager.getInstance().mServiceNotifyInitialized
        if (XBFloatViewManager.getInstance().hasPermission && !notifyClosed) {
            // The selected state is flipped first, and the record window's visibility then copies
            // it.
            fragment.recorderButton!!.isSelected = !fragment.recorderButton!!.isSelected
            XBFloatViewManager.getInstance().setRecordFloatVisible(fragment.recorderButton!!.isSelected)
        } else {
            if (notifyClosed) {
                Logger.d("MyVideoFragment", "通知关闭了，引导开启通知开关")
                ConfirmDialog(fragment.activity,
                    UIUtils.getString(R.string.guide_notify_dialog_title),
                    UIUtils.getString(R.string.guide_notify_dialog_float_tips),
                    NotifyEnableCallback()).show()
            } else {
                PermissionHelper.tryShowFloatPermission2(fragment.activity)
                // Cleared so the button cannot remain selected while the window is not allowed to
                // show.
                fragment.recorderButton!!.isSelected = false
                XBFloatViewManager.getInstance().setRecordFloatVisible(false)
            }
        }
    }
}
