/*
 * Clickable span over the privacy policy title: opens WebViewActivity with the privacy policy URL
 * and title. The dialog's context is cast to Activity, so it must be one, or the click throws
 * ClassCastException.
 */
package com.garlerix.screen.record.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.webview.WebViewActivity;
import com.garlerix.sound.record.R;

class PrivacyDialog$1 extends ClickableSpan {
    public final PrivacyDialog dialog;

    public PrivacyDialog$1(PrivacyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View widget) {
        Context mContext = dialog.context;
        mContext.startActivity(WebViewActivity.buildIntent(((Activity) mContext),
                UIUtils.getString(R.string.url_privacy_policy),
                UIUtils.getString(R.string.privacy_policy)));
    }
}
