/*
 * Checks that DebouncingOnClickListener forwards only one of two taps made at the same looper
 * time, and forwards a tap again once INTERVAL_MS has passed.
 */
package com.dream.era.common.listener;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A second tap within the interval is dropped; one after it goes through.
 */
@RunWith(RobolectricTestRunner.class)
public class DebouncedClickTest {

    @Test
    public void repeatedTapsWithinIntervalCountOnce() {
        // A one-element array lets the anonymous listener change the count, since a captured local
        // int would have to be final.
        int[] clicks = {0};
        View view = new View(ApplicationProvider.getApplicationContext());
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                clicks[0]++;
            }
        });

        view.performClick();
        // Both taps happen at the same clock time, so the second one falls inside the interval.
        view.performClick();
        assertEquals(1, clicks[0]);

        // Advances the main looper clock by exactly INTERVAL_MS, which shows that a tap at the
        // interval's end is let through.
        ShadowLooper.idleMainLooper(DebouncingOnClickListener.INTERVAL_MS, TimeUnit.MILLISECONDS);
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
