/*
 * Opens the service agreement the same way as the privacy row: URL and title come from string
 * resources, WebViewActivity.buildIntent wraps them, and the owning activity starts that intent.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.webview.WebViewActivity;
import com.garlerix.sound.record.R;

class AboutUsActivity$4 implements View.OnClickListener {
    public final AboutUsActivity activity;

    public AboutUsActivity$4(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public final void onClick(View view) {
        String url = UIUtils.getString(R.string.url_service_agreement);
        String title = UIUtils.getString(R.string.service_agreement);
        this.activity.startActivity(WebViewActivity.buildIntent(this.activity, url, title));
    }
}
