/*
 * Copies the feedback QQ group text to the clipboard and confirms with the copy_to_qq toast. The
 * work is done in doClick, the hook that DebouncingOnClickListener provides, rather than in
 * onClick.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.utils.SystemShareUtils;
import com.garlerix.sound.record.R;

class AboutUsActivity$5 extends DebouncingOnClickListener {
    public final AboutUsActivity activity;

    public AboutUsActivity$5(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public final void doClick(View view) {
        // The whole trimmed text is copied, so the qq_group label that the activity puts in front
        // goes along with the number.
        SystemShareUtils.copyToClipboard(this.activity.qqGroupText.getText().toString().trim());
        XBToast.makeToast(this.activity, 0,
                UIUtils.getString(R.string.copy_to_qq)).show();
    }
}
