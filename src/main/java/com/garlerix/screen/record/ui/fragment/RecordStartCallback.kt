/*
 * Callback for the float permission guide: cancel still starts RecordingActivity and logs the
 * start event, while confirm does nothing here.
 */
package com.garlerix.screen.record.ui.fragment

import com.dream.era.common.listener.ICallback
import com.garlerix.screen.record.ui.RecordingActivity
import com.garlerix.screen.record.utils.XBEventUtils

class RecordStartCallback(val host: RecordClickListener): ICallback {
    override fun onCancel() {
        host.fragment.activity.startActivity(RecordingActivity.createIntent(host.fragment.activity))
        XBEventUtils.logButtonClick(-1, "xb_start", "MyVideoFragment")
    }

    override fun onConfirm() {}
}
