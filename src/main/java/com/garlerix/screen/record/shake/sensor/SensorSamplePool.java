package com.garlerix.screen.record.shake.sensor;

/**
 * Free list of SensorSample objects, so a running detector does not allocate one per event.
 */
public class SensorSamplePool {
    public SensorSample head;
}
