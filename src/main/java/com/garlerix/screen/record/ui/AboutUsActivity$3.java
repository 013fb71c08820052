/*
 * Opens the privacy policy: the URL and page title both come from string resources and go to
 * WebViewActivity.buildIntent, and the owning activity starts the resulting intent.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.webview.WebViewActivity;
import com.garlerix.sound.record.R;

class AboutUsActivity$3 implements View.OnClickListener {
    public final AboutUsActivity activity;

    public AboutUsActivity$3(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public final void onClick(View view) {
        String url = UIUtils.getString(R.string.url_privacy_policy);
        String title = UIUtils.getString(R.string.privacy_policy);
        this.activity.startActivity(WebViewActivity.buildIntent(this.activity, url, title));
    }
}
