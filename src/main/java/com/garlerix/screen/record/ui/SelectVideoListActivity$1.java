/*
 * Closes the video picker: the back arrow's listener, built on DebouncingOnClickListener, calls
 * finish on the activity it was constructed with whenever doClick runs.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

    class SelectVideoListActivity$1 extends DebouncingOnClickListener {
    public final SelectVideoListActivity activity;

    public SelectVideoListActivity$1(SelectVideoListActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void doClick(View view) {
        activity.finish();
    }
}
