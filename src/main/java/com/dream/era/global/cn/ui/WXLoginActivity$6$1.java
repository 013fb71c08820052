/*
 * Callback for the consent dialog that the login button opens. Confirming accepts the agreement,
 * ticks the checkbox so it matches, and starts WeChat login. Cancelling does nothing and leaves
 * the box unchecked.
 */
package com.dream.era.global.cn.ui;

import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.Logger;

class WXLoginActivity$6$1 implements ICallback {
    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        Logger.d("WXLoginInActivity", "同意隐私政策，并登录");
        clickListener.activity.agreedPrivacy = true;
        clickListener.activity.readCheckView.setSelected(true);
        WXLoginActivity.startWxLogin(clickListener.activity);
    }

    public WXLoginActivity$6$1(WXLoginActivity$6 clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The enclosing click listener; its activity field is how this callback reaches the login
     * page.
     */
    public final WXLoginActivity$6 clickListener;
}
