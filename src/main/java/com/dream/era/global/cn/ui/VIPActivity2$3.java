/*
 * Holds the VIPActivity2 given to its constructor and, from doClick, starts VIPTipsActivity with
 * an explicit Intent that uses that activity as its Context.
 */
package com.dream.era.global.cn.ui;

import android.content.Intent;
import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

/**
 * Underlined tips text: opens the VIP tips page.
 */
class VIPActivity2$3 extends DebouncingOnClickListener {

    public final VIPActivity2 activity;

    @Override
    public final void doClick(View v) {
        activity.startActivity(new Intent(activity, VIPTipsActivity.class));
    }

    public VIPActivity2$3(VIPActivity2 activity) {
        super();
        this.activity = activity;
    }
}
