package com.dream.era.global.cn.ui

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.model.WebViewType
import com.dream.era.global.cn.GlobalCnConfigManager
import com.garlerix.sound.record.R

/**
 * Feedback button of the account page: opens the feedback web page the host app configures.
 */
class FeedbackClickListener(private val activity: AccountDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        GlobalCnConfigManager.openWebPage(
            activity,
            GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_FEEDBACK),
            UIUtils.getString(R.string.feedback)
        )
    }
}
