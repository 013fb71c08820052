/*
 * Same toggle as the checkbox but bound to the text before the links, so tapping those words also
 * checks or unchecks the box and updates agreedPrivacy.
 */
package com.dream.era.global.cn.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class WXLoginActivity$5 extends DebouncingOnClickListener {
    public final WXLoginActivity activity;

    @Override
    public void doClick(View v) {
        activity.readCheckView.setSelected(!activity.readCheckView.isSelected());
        activity.agreedPrivacy = activity.readCheckView.isSelected();
    }

    public WXLoginActivity$5(WXLoginActivity activity) {
        this.activity = activity;
    }
}
