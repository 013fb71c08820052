package com.garlerix.screen.record.shake;

/**
 * Counts the shake reports sent in this process, so XBShakeDetector stops reporting after a few.
 */
public class ShakeEventUtils {
    public static int eventCount;
}
