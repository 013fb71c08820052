/*
 * Routes clicks on the recording-error dialog by type: 0 closes it, 1 opens the common-issue page,
 * 2 stops recording and closes, 3 resets the card model position to 0 and opens the recording
 * screen, and any other type opens the customer-service web page.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.feature.issue.CommonIssueActivity
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.ui.RecordingActivity
import com.garlerix.screen.record.recorder.ScrRecorderSDK
import com.garlerix.screen.record.webview.WebViewActivity
import com.garlerix.sound.record.R

/**
 * 描述：录制错误弹窗监听事件
 *
 */
class RecordErrorClickListener(
    val dialog: RecordErrorActivityDialog,
    val type: Int
) : View.OnClickListener{
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                finish()
            }
            1 -> {// 去咨询问题
                val intent = CommonIssueActivity.newIntent(dialog)
                // Neither this branch nor the customer-service branch finishes the dialog
                // activity, so it stays beneath the started page.
                dialog.startActivity(intent)
            }
            2 -> {// 需要清除状态
                ScrRecorderSDK.stopRecording()
                dialog.finish()
            }
            3 -> {
                ScrSettingDataHelper.getInstance().setCardModelPosition(0)
                val intent = RecordingActivity.createIntent(dialog)
                dialog.startActivity(intent)
                dialog.finish()
            }
            else -> {// 打开客服中心
                dialog.startActivity(WebViewActivity.buildIntent(dialog, UIUtils.getString(R.string.url_53_call), UIUtils.getString(R.string.call_service)))
            }
        }
    }

    /**
     * Type 0 calls this wrapper, which only finishes the dialog activity, the same as the direct
     * calls in types 2 and 3.
     */
    private fun finish() {
        dialog.finish()
    }



}
