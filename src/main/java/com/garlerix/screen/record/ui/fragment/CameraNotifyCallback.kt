/*
 * Confirm handler for the camera notification guide: it enables the notify setting, then
 * initializes the service notification; cancel is a no-op.
 */
package com.garlerix.screen.record.ui.fragment

import com.dream.era.common.listener.ICallback
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper

// 摄像头通知回调
class CameraNotifyCallback: ICallback {
    override fun onCancel() {}

    override fun onConfirm() {
        ScrSettingDataHelper.getInstance().isNotifyEnabled = true
        ScrRecorderManager.getInstance().initServiceNotify2()
    }
}
