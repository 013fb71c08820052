/*
 * Routes a click on the about screen by the variant fixed at construction. Variant 0 opens the ICP
 * URL through ScrUtils.openUrl, variant 1 opens the privacy policy in WebViewActivity, and every
 * other value opens the service agreement there.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.webview.WebViewActivity
import com.garlerix.sound.record.R

class AboutUsClickListener(
    private val activity: AboutUsActivity2,
    private val variant: Int
) : View.OnClickListener {

  public override fun onClick(v: View?) {
    // Any variant other than 0 or 1, such as 2 or -1, falls through to the service agreement
    // branch.
    when (variant) {
      0 -> {
        ScrUtils.openUrl(activity, UIUtils.getString(R.string.url_app_icp))
      }
      1 -> {
        activity.startActivity(
            WebViewActivity.buildIntent(
                activity,
                UIUtils.getString(R.string.url_privacy_policy),
                UIUtils.getString(R.string.privacy_policy)
            )
        )
      }
      else -> {
        activity.startActivity(
            WebViewActivity.buildIntent(
                activity,
                UIUtils.getString(R.string.url_service_agreement),
                UIUtils.getString(R.string.service_agreement)
            )
        )
      }
    }
  }

}
