/*
 * Clickable span placed over the service-agreement words of the login agreement text. Tapping it
 * looks up the service-agreement URL from GlobalCnConfigManager and opens it in a web page titled
 * with the same localized label used to place the span.
 */
package com.dream.era.global.cn.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.garlerix.sound.record.R;

class WXLoginActivity$3 extends ClickableSpan {
    public final WXLoginActivity activity;

    @Override
    public void onClick(View view) {
        String url = GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_SERVICE_AGREEMENT);
        String title = UIUtils.getString(R.string.cn_service_agreement);
        GlobalCnConfigManager.openWebPage(activity, url, title);
    }

    public WXLoginActivity$3(WXLoginActivity activity) {
        this.activity = activity;
    }
}
