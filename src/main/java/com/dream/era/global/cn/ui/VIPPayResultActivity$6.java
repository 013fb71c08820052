/*
 * Runnable that showTips posts to the main-looper handler, so a tip produced on a background
 * thread is written to tipsView on the UI thread.
 */
package com.dream.era.global.cn.ui;

class VIPPayResultActivity$6 implements Runnable {
    public final VIPPayResultActivity activity;

    @Override
    public void run() {
        activity.tipsView.setText(message);
    }

    public VIPPayResultActivity$6(VIPPayResultActivity activity, String string) {
        this.activity = activity;
        this.message = string;
    }

    /**
     * Captured at construction; the posted task shows exactly the string that was passed to
     * showTips.
     */
    public final String message;
}
