/*
 * WeChat login listener that startWxLogin creates for each attempt. Every callback clears
 * loginLoading so another attempt can start. onSuccess then refreshes settings through
 * WXLoginActivity$8$1, which closes the page. onNotInstalled shows a toast and closes the page at
 * once, and onError shows a toast and keeps it open. The client-success, cancel and auth-cancel
 * callbacks only log.
 */
package com.dream.era.global.cn.ui;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.cn.network.SettingsManager;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.wxapi.IWXLoginListener;

class WXLoginActivity$8 implements IWXLoginListener {
    public final WXLoginActivity activity;

    @Override
    public void onSuccess(String code) {
        Logger.d("WXLoginInActivity", "onSuccess() 微信登录成功，请求更新会员信息");
        // Cleared before the refresh so the button is not locked while settings load.
        activity.loginLoading = false;
        SettingsManager.getInstance().refreshSettings(new WXLoginActivity$8$1(this));
    }

    @Override
    public void onClientSuccess(String code) {
        Logger.d("WXLoginInActivity", "onClientSuccess()");
        activity.loginLoading = false;
    }

    @Override
    public void onCancel() {
        Logger.d("WXLoginInActivity", "onCancel() ");
        activity.loginLoading = false;
    }

    public void onNotInstalled() {
        Logger.d("WXLoginInActivity", "onNotInstalled()");
        activity.loginLoading = false;
        WXLoginActivity.showToast(activity, UIUtils.getString(R.string.cn_please_install_wx));
        activity.finish();
    }

    @Override
    public void onAuthCancel() {
        Logger.d("WXLoginInActivity", "onDenied() ");
        activity.loginLoading = false;
    }

    @Override
    public void onError(String msg) {
        Logger.d("WXLoginInActivity", "onError(), msg = " + msg);
        activity.loginLoading = false;
        WXLoginActivity.showToast(activity, UIUtils.getString(R.string.cn_login_error));
    }

    public WXLoginActivity$8(WXLoginActivity cxt) {
        this.activity = cxt;
    }
}
