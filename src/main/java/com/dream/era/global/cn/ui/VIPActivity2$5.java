/*
 * Runnable wrapper that lets onSubmit2 pass VIPActivity2.requestOrder to ThreadPlus.execute.
 */
package com.dream.era.global.cn.ui;

class VIPActivity2$5 implements Runnable {

    public final VIPActivity2 activity;

    @Override
    public final void run() {
        activity.requestOrder();
    }

    public VIPActivity2$5(VIPActivity2 activity) {
        this.activity = activity;
    }
}
