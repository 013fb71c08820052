/*
 * Copies the trimmed contact email text to the clipboard and confirms with the copy_email toast;
 * the work sits in doClick, the hook DebouncingOnClickListener provides.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.utils.SystemShareUtils;
import com.garlerix.sound.record.R;

class AboutUsActivity$6 extends DebouncingOnClickListener {
    public final AboutUsActivity activity;

    public AboutUsActivity$6(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public final void doClick(View view) {
        // onCreate sets no text on emailText, so the copied value is whatever that view holds when
        // it is tapped.
        SystemShareUtils.copyToClipboard(this.activity.emailText.getText().toString().trim());
        XBToast.makeToast(this.activity, 0,
                UIUtils.getString(R.string.copy_email)).show();
    }
}
