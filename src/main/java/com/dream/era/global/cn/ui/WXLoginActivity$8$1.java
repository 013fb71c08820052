/*
 * Settings-refresh listener run after WeChat login succeeds on the server. Both outcomes show a
 * toast and close the login page. A successful membership reload shows the login-success message,
 * and a failed reload shows a different message and logs the error code and text.
 */
package com.dream.era.global.cn.ui;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.api.ISettingsListener;
import com.garlerix.sound.record.R;

class WXLoginActivity$8$1 implements ISettingsListener {
    /**
     * Holds the login listener, not the page; the page is reached as activity.activity.
     */
    public final WXLoginActivity$8 activity;

    @Override
    public void onSettingsLoaded() {
        Logger.d("WXLoginInActivity", "onSuccess(); 服务端登录成功，拉取会员信息成功，关闭页面");
        WXLoginActivity.showToast(activity.activity, UIUtils.getString(R.string.cn_login_success));
        activity.activity.finish();
    }

    @Override
    public void onSettingsError(int code, String errorMsg) {
        Logger.d("WXLoginInActivity", "onFailed(); code = " + code + ", errorMsg = " + errorMsg);
        WXLoginActivity.showToast(activity.activity, UIUtils.getString(R.string.cn_login_success_not_purchase));
        activity.activity.finish();
    }

    public WXLoginActivity$8$1(WXLoginActivity$8 activity) {
        this.activity = activity;
    }
}
