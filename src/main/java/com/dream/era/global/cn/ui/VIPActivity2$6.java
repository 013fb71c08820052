/*
 * Main-thread handling that requestOrder posts when the prepay reply carries errorCode 403. It
 * clears the WeChat login and shows the login-expiration toast. It then reruns onSubmit2, so the
 * submit flow is evaluated again against the cleared login. Finally it posts an
 * UpdateSettingsEvent on the default EventBus.
 */
package com.dream.era.global.cn.ui;

import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.global.api.event.UpdateSettingsEvent;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.wxapi.WeiXinManager;

import org.greenrobot.eventbus.EventBus;

class VIPActivity2$6 implements Runnable {

    public final VIPActivity2 activity;

    @Override
    public final void run() {
        WeiXinManager.getInstance().clearLogin();
        String msg = UIUtils.getString(R.string.login_expiration);
        XBToast.makeToast(this.activity, 0, msg).show();
        VIPActivity2.onSubmit2(this.activity);
        EventBus.getDefault().post(new UpdateSettingsEvent());
    }

    public VIPActivity2$6(VIPActivity2 activity) {
        this.activity = activity;
    }
}
