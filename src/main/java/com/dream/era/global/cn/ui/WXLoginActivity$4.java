/*
 * Tap handler for the agreement checkbox image: flips its selected state and copies the new state
 * into agreedPrivacy, which the login button reads before it starts WeChat login.
 */
package com.dream.era.global.cn.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class WXLoginActivity$4 extends DebouncingOnClickListener {
    public final WXLoginActivity activity;

    @Override
    public void doClick(View v) {
        activity.readCheckView.setSelected(!activity.readCheckView.isSelected());
        activity.agreedPrivacy = activity.readCheckView.isSelected();
    }

    public WXLoginActivity$4(WXLoginActivity activity) {
        this.activity = activity;
    }
}
