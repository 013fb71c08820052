package com.dream.era.common.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops the clicks coming within INTERVAL_MS of the last accepted one.
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener {

    public static final long INTERVAL_MS = 500;

    private long lastClickTime = -INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        doClick(v);
    }

    protected abstract void doClick(View v);
}
