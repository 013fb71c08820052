/*
 * Pins the text that DateUtils gives for durations and cut times.
 */
package com.dream.era.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Play and cut times as the players and editors show them.
 */
@RunWith(RobolectricTestRunner.class)
public class DurationFormatTest {

    @Test
    public void minutesUnderAnHourHoursFromThen() {
        // A negative value clamps to 00:00. 65,999 ms shows 01:05, so leftover milliseconds are
        // dropped rather than rounded. 3,725,000 ms is 1 h 2 min 5 s and gains an hours field.
        assertEquals("00:00", DateUtils.formatDuration(-5L));
        assertEquals("01:05", DateUtils.formatDuration(65_999));
        assertEquals("01:02:05", DateUtils.formatDuration(3_725_000L));
    }

    @Test
    public void cutTimeShowsTenths() {
        // 65,350 ms is 1 min 5.35 s, shown with one tenths digit as 05.3.
        assertEquals("01:05.3", DateUtils.formatTimeMs(65_350L));
    }
}
