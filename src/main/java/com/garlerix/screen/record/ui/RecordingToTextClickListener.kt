/*
 * Routes the speech-to-text screen clicks by index to going back, a customer service web page, the
 * VIP page, or the recognition toggle.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.GlobalSDK
import com.garlerix.screen.record.webview.WebViewActivity
import com.garlerix.sound.record.R

class RecordingToTextClickListener(private val activity: RecordingToTextActivity, private val index: Int): View.OnClickListener {

    override fun onClick(v: View?) {
        when(index) {
            0 -> {
                activity.handleBack()
            }
            1 -> {
                // The page url and title both come from string resources.
                activity.startActivity(WebViewActivity.buildIntent(activity, UIUtils.getString(R.string.url_53_call), UIUtils.getString(R.string.call_service)))
            }
            2 -> {
                // The string RecordingToTextActivity is passed as the second argument.
                GlobalSDK.openVipPage(activity, "RecordingToTextActivity")
            }
            else -> {
                // One view toggles recognition, and isRecording decides the direction.
                if (activity.isRecording) {
                    activity.stopASR()
                } else {
                    activity.tryStartASR()
                }
            }
        }
    }

}
