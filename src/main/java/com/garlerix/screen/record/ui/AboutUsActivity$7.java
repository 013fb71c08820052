/*
 * Back-icon handler that finishes the owning activity from doClick, with no result set and no
 * other cleanup.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class AboutUsActivity$7 extends DebouncingOnClickListener {
    public final AboutUsActivity activity;

    public AboutUsActivity$7(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public final void doClick(View view) {
        this.activity.finish();
    }
}
