package com.dream.era.global.cn.ui;

import com.dream.era.common.utils.XBToast;

/**
 * Posted to the main thread when an order request fails; shows the failure message.
 */
class VIPActivity$6 implements Runnable {

    public final VIPActivity activity;
    public final String message;

    @Override
    public final void run() {
        XBToast.makeToast(activity, 0, message).show();
    }

    public VIPActivity$6(VIPActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }
}
