/*
 * Confirm handler for the recorder notification guide: it sets isNotifyEnabled to true, then calls
 * initServiceNotify2; cancel is empty.
 */
package com.garlerix.screen.record.ui.fragment

import com.dream.era.common.listener.ICallback
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper

class NotifyEnableCallback: ICallback{
    override fun onCancel() {}

    override fun onConfirm() {
        ScrSettingDataHelper.getInstance().isNotifyEnabled = true
        ScrRecorderManager.getInstance().initServiceNotify2()
    }
}
