/*
 * Plain data holder that Gson fills from a JSON object: the SerializedName annotations map the
 * snake_case keys onto the m-prefixed fields, and each field has a matching getter and setter with
 * no checks or derived values.
 */
package com.garlerix.screen.record.shake;

import com.google.gson.annotations.SerializedName;

public class ShakeConfigBean {

    /**
     * A key missing from the JSON leaves its int field at Java's default of 0, so readers see 0
     * rather than null for any absent setting.
     */
    @SerializedName("acc_threshold")
    private int mAccThreshold;

    @SerializedName("max_window_size_ms")
    private int mMaxWindowSizeMs;

    @SerializedName("min_window_size_ms")
    private int mMinWindowSizeMs;

    @SerializedName("sensor_sample_interval_ms")
    private int mSensorSampleIntervalMs;

    @SerializedName("shake_type")
    private int mShakeType;

    public int getAccThreshold() {
        return mAccThreshold;
    }

    public int getMaxWindowSizeMs() {
        return mMaxWindowSizeMs;
    }

    public int getMinWindowSizeMs() {
        return mMinWindowSizeMs;
    }

    public int getSensorSampleIntervalMs() {
        return mSensorSampleIntervalMs;
    }

    public int getShakeType() {
        return mShakeType;
    }

    public void setAccThreshold(int accThreshold) {
        this.mAccThreshold = accThreshold;
    }

    public void setMaxWindowSizeMs(int maxWindowSizeMs) {
        this.mMaxWindowSizeMs = maxWindowSizeMs;
    }

    public void setMinWindowSizeMs(int minWindowSizeMs) {
        this.mMinWindowSizeMs = minWindowSizeMs;
    }

    public void setSensorSampleIntervalMs(int sensorSampleIntervalMs) {
        this.mSensorSampleIntervalMs = sensorSampleIntervalMs;
    }

    public void setShakeType(int shakeType) {
        this.mShakeType = shakeType;
    }
}
