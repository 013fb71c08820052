/*
 * Runnable that calls queryPayState on the activity, so the blocking status request can be handed
 * to a ThreadPlus worker instead of the UI thread.
 */
package com.dream.era.global.cn.ui;

class VIPPayResultActivity$3 implements Runnable {
    public final VIPPayResultActivity activity;

    @Override
    public void run() {
        activity.queryPayState();
    }

    public VIPPayResultActivity$3(VIPPayResultActivity activity) {
        this.activity = activity;
    }
}
