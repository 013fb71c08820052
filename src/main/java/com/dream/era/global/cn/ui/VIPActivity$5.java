/*
 * Runnable wrapper that lets VIPActivity's submit listener pass requestOrder to
 * ThreadPlus.execute.
 */
package com.dream.era.global.cn.ui;

class VIPActivity$5 implements Runnable {

    public final VIPActivity activity;

    @Override
    public final void run() {
        this.activity.requestOrder();
    }

    public VIPActivity$5(VIPActivity activity) {
        this.activity = activity;
    }
}
