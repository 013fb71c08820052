package com.garlerix.screen.record.shake.sensor;

/**
 * One accelerometer reading in the shake window: its time, whether it passed the threshold, and
 * the next reading (the samples form a linked list).
 */
public class SensorSample {
    /** Event time in nanoseconds. */
    public long timestamp;
    public boolean accelerating;
    public SensorSample next;
}
