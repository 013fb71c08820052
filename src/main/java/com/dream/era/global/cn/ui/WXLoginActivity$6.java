/*
 * Login-button handler: with the agreement already accepted it starts WeChat login directly;
 * otherwise it shows LoginByPrivacyDialog with a WXLoginActivity$6$1 callback, which accepts and
 * logs in on confirm.
 */
package com.dream.era.global.cn.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class WXLoginActivity$6 extends DebouncingOnClickListener {
    public final WXLoginActivity activity;

    @Override
    public synchronized void doClick(View v) {
        if (activity.agreedPrivacy) {        // 已经同意隐私协议
            WXLoginActivity.startWxLogin(activity);
        } else {
            // 弹出隐私对话框邀请用户同意
            WXLoginActivity$6$1 callback = new WXLoginActivity$6$1(this);
            LoginByPrivacyDialog dialog = new LoginByPrivacyDialog(activity);
            dialog.callback = callback;
            dialog.show();
        }
    }

    public WXLoginActivity$6(WXLoginActivity activity) {
        this.activity = activity;
    }
}
