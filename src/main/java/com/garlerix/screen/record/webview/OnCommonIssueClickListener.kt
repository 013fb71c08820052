package com.garlerix.screen.record.webview

import android.view.View
import com.garlerix.screen.record.feature.issue.CommonIssueActivity

/**
 * "Common issues" button of the customer-service page: opens the common-issue screen.
 */
class OnCommonIssueClickListener(private val activity: WebViewActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(CommonIssueActivity.newIntent(activity))
    }
}
