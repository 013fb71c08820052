/*
 * Delayed task posted by startWxLogin that clears loginLoading two seconds later, so the login
 * button works again even if no WeChat callback arrives.
 */
package com.dream.era.global.cn.ui;

import com.dream.era.common.utils.Logger;

class WXLoginActivity$7 implements Runnable {
    public final WXLoginActivity activity;

    @Override
    public void run() {
        Logger.d("WXLoginInActivity", "延迟2秒执行，赋值mIsLoginLoading 为false，防止卡住");
        activity.loginLoading = false;
    }

    public WXLoginActivity$7(WXLoginActivity cxt) {
        this.activity = cxt;
    }

}
