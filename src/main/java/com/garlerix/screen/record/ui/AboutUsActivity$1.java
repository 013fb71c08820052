/*
 * Click handler for the ICP number text: it reads the url_app_icp string resource and hands it to
 * ScrUtils.openUrl, with the owning activity as context.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.sound.record.R;

class AboutUsActivity$1 implements View.OnClickListener {
    public final AboutUsActivity activity;

    public AboutUsActivity$1(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public final void onClick(View view) {
        String url = UIUtils.getString(R.string.url_app_icp);
        ScrUtils.openUrl(this.activity, url);
    }
}
