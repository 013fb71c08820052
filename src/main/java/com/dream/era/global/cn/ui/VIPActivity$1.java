/*
 * Holds the VIPActivity passed to its constructor and calls finish on it from doClick, the hook
 * this DebouncingOnClickListener subclass overrides.
 */
package com.dream.era.global.cn.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

/**
 * Back icon: closes the VIP page.
 */
class VIPActivity$1 extends DebouncingOnClickListener {

    public final VIPActivity activity;

    @Override
    public final void doClick(View v) {
        activity.finish();
    }

    public VIPActivity$1(VIPActivity activity) {
        super();
        this.activity = activity;
    }
}
