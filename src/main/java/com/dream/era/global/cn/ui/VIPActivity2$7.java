package com.dream.era.global.cn.ui;

import com.dream.era.common.utils.XBToast;

/**
 * Posted to the main thread when an order request fails; shows the failure message.
 */
class VIPActivity2$7 implements Runnable {

    public final VIPActivity2 activity;
    public final String message;

    @Override
    public final void run() {
        XBToast.makeToast(activity, 0, message).show();
    }

    public VIPActivity2$7(VIPActivity2 activity, String message) {
        this.activity = activity;
        this.message = message;
    }
}
