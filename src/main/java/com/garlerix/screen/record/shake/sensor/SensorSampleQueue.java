package com.garlerix.screen.record.shake.sensor;

/**
 * The readings inside the current shake window, oldest at head, with their count and how many
 * passed the threshold. Window sizes are in nanoseconds.
 */
public class SensorSampleQueue {
    public SensorSample head;
    public SensorSample tail;
    public int sampleCount;
    public int acceleratingCount;
    public long minWindowSize;
    public long maxWindowSize;
    public final SensorSamplePool pool = new SensorSamplePool();
}
