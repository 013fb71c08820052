/*
 * Confirm handler for the brush notification guide: it turns the notify setting on, then starts
 * the service notification; cancel does nothing.
 */
package com.garlerix.screen.record.ui.fragment

import com.dream.era.common.listener.ICallback
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper

// 画笔通知回调
class BrushNotifyCallback: ICallback {
    override fun onCancel() {}

    override fun onConfirm() {
        // The setting is written first, then the notification is initialized.
        ScrSettingDataHelper.getInstance().isNotifyEnabled = true
        ScrRecorderManager.getInstance().initServiceNotify2()
    }
}
