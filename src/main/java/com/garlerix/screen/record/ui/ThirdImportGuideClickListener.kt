/*
 * Handles the import-guide screen's buttons: index 0 closes the screen, and any other value opens
 * WebViewActivity built from the url_53_call and call_service string resources.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.webview.WebViewActivity
import com.garlerix.sound.record.R

class ThirdImportGuideClickListener(
    val activity: ThirdImportGuideActivity,
    val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                activity.finish()
            }
            else -> {
                activity.startActivity(WebViewActivity.buildIntent(
                    activity,
                    UIUtils.getString(R.string.url_53_call),
                    UIUtils.getString(R.string.call_service)
                ))
            }
        }
    }
}
