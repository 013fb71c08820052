/*
 * Debounced click listener for VIPActivity2's submit button. All branching on login and WeChat
 * state lives in VIPActivity2.onSubmit2, which VIPActivity2$6 also calls after a login reset.
 */
package com.dream.era.global.cn.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class VIPActivity2$2 extends DebouncingOnClickListener {

    public final VIPActivity2 activity;

    @Override
    public final void doClick(View v) {
        final VIPActivity2 activity = this.activity;
        VIPActivity2.onSubmit2(activity);
    }

    public VIPActivity2$2(VIPActivity2 activity) {
        super();
        this.activity = activity;
    }
}
