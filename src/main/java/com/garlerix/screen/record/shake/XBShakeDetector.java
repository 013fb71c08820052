/*
 * Turns accelerometer readings into shake events. start registers the detector as the sensor
 * listener, and each reading is then throttled, tested against an acceleration threshold and
 * appended to a time-windowed linked queue. A shake is declared when the queue spans at least the
 * minimum window and about three quarters of its samples exceed the threshold. Queue nodes are
 * recycled through the queue's pool, not allocated per reading. On a shake the queue is emptied, a
 * 1500 ms cooldown starts, the samples may be logged as JSON, and the listener is called from a
 * posted Runnable; stop unregisters and drops the sensor, manager and listener.
 */
package com.garlerix.screen.record.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bytedance.ug.sdk.luckydog.base.shake.ShakeDetectorExecutor;
import com.dream.era.common.utils.Logger;
import com.google.gson.Gson;
import com.garlerix.screen.record.shake.sensor.SensorSample;
import com.garlerix.screen.record.shake.sensor.SensorSamplePool;
import com.garlerix.screen.record.shake.sensor.SensorSampleQueue;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class XBShakeDetector implements SensorEventListener {
    public String businessName;
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Volatile so a null written by stop is seen by onSensorChanged and by the posted callback.
     */
    public volatile IShakeListener shakeListener;
    /**
     * Acceleration magnitude in m/s² that a reading must exceed to count as accelerating; it is
     * compared in squared form, 169.
     */
    public int accThreshold = 13;

    /**
     * Minimum gap between processed readings, compared with sensor timestamps in nanoseconds (10
     * ms is 10,000,000 ns); start also uses it to pick the sensor rate.
     */
    public long sampleIntervalNanos = TimeUnit.MILLISECONDS.toNanos(10);
    public final SensorSampleQueue sampleQueue = new SensorSampleQueue();

    /**
     * Set by start and cleared by stop; readings that arrive while it is false are dropped before
     * they touch the queue.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Wall-clock time of the last detected shake; readings within 1500 ms after it are ignored.
     */
    public long lastTriggerMillis;
    /**
     * Computed once from accThreshold when the object is built, so assigning accThreshold later
     * leaves this at 169 unless it is updated too.
     */
    public int accThresholdSquared = accThreshold * accThreshold;
    /**
     * Timestamp of the last reading that passed the early checks; starting at 0 lets the first
     * reading normally pass the interval test.
     */
    public long lastSampleNanos;

    public XBShakeDetector(IShakeListener shakeListener) {
        this.shakeListener = shakeListener;
    }

    /**
     * Returns true at once if already running or if a sensor is still held. Otherwise it looks up
     * the default accelerometer, resets the timing fields and registers with the handler passed
     * last, so readings arrive on that handler's thread. It returns false for a null manager, a
     * missing accelerometer or a registration that throws.
     */
    public final synchronized boolean start(SensorManager sensorManager) {
        if (running.get()) {
            return true;
        }
        running.set(true);
        if (sensor != null) {
            return true;
        }

        if (sensorManager == null) {
            return false;
        }

        boolean bReturn = true;

        try {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                this.sensorManager = sensorManager;
                this.lastSampleNanos = 0;
                this.lastTriggerMillis = 0;

                // With the default 10 ms interval this picks SENSOR_DELAY_GAME; only an interval
                // below 10 ms asks for the fastest rate.
                if (sampleIntervalNanos < TimeUnit.MILLISECONDS.toNanos(10)) {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST, ShakeDetectorExecutor.a.getValue());
                } else {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, ShakeDetectorExecutor.a.getValue());
                }
            } else {
                bReturn = false;
            }
        } catch (Throwable e) {
            bReturn = false;
            Logger.e("LuckyDogShakeDetector", e.getLocalizedMessage(), e);
        }
        return bReturn;
    }

    /**
     * Clears running first so later readings are dropped, then unregisters and nulls the sensor,
     * manager and listener. A later start registers again but notifies no one until shakeListener
     * is assigned. With no sensor held, only running is cleared.
     */
    public final synchronized void stop() {
        running.set(false);
        if (sensor != null) {
            ShakeDetectorExecutor.a.getValue().post(new Runnable() {
                @Override
                public void run() {

                }
            });
            try {
                if (sensorManager != null) {
                    sensorManager.unregisterListener(this, sensor);
                }
            } catch (Throwable e) {
                Logger.e("LuckyDogShakeDetector", e.getLocalizedMessage(), e);
            }
            sensorManager = null;
            sensor = null;
            shakeListener = null;
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // A reading less than sampleIntervalNanos after the last accepted one is skipped, which by
        // default caps processing at about one reading per 10 ms.
        final long nanos = event.timestamp;
        if (nanos - this.lastSampleNanos < sampleIntervalNanos) {
            return;
        }

        // The cooldown uses wall-clock milliseconds, unlike the sensor timestamps used above.
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastTriggerMillis < 1500) {
            return;
        }

        if (!running.get()) {
            return;
        }


        // Updated only after all early checks pass, so skipped readings do not shift the next
        // accepted one.
        lastSampleNanos = nanos;

        if (shakeListener != null) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // The squared magnitude avoids a square root: with x=9, y=9 and z=3 the sum is 171,
            // above 169, so the sample counts as accelerating.
            final boolean isAccPassed = (x * x + y * y + z * z) > accThresholdSquared;

            // 移除超出最大窗口的旧样本，至少保留4个，回收到对象池
            final long cutoffNanos = nanos - sampleQueue.maxWindowSize;
            // maxWindowSize is subtracted from a nanosecond timestamp, so it is in nanoseconds.
            // count and pool keep their values from the loop's last pass, so the append below
            // starts from the pruned size.
            SensorSamplePool pool;
            int count;
            while (true) {
                count = sampleQueue.sampleCount;
                pool = sampleQueue.pool;
                // The loop removes only while 4 or more remain: with 5 stale samples it removes
                // two and stops at 3, and the new reading then makes 4.
                if (count < 4) {
                    break;
                }
                SensorSample head = sampleQueue.head;
                if (head == null || head.timestamp >= cutoffNanos) {
                    break;
                }
                // Keeps acceleratingCount equal to the number of accelerating samples still
                // queued.
                if (head.accelerating) {
                    sampleQueue.acceleratingCount--;
                }
                sampleQueue.sampleCount = count - 1;
                sampleQueue.head = head.next;
                if (sampleQueue.head == null) {
                    sampleQueue.tail = null;
                }
                // The removed node is pushed onto the pool's singly linked free list.
                head.next = pool.head;
                pool.head = head;
            }

            // 从对象池取样本并追加到队尾
            SensorSample newSample = pool.head;
            // An empty pool means a fresh allocation; otherwise the node is popped from the free
            // list.
            if (newSample == null) {
                newSample = new SensorSample();
            } else {
                pool.head = newSample.next;
            }
            newSample.timestamp = nanos;
            newSample.accelerating = isAccPassed;
            float[] sampleValues = event.values;
            if (sampleValues.length >= 3) {
                float sampleX = sampleValues[0];
                float sampleY = sampleValues[1];
                float sampleZ = sampleValues[2];
            }
            // A recycled node may still point at an old neighbour, so next must be cleared before
            // it becomes the tail.
            newSample.next = null;
            SensorSample tail = sampleQueue.tail;
            if (tail != null) {
                tail.next = newSample;
            }
            sampleQueue.tail = newSample;
            // When the queue was empty, the new node is both head and tail.
            if (sampleQueue.head == null) {
                sampleQueue.head = newSample;
            }
            sampleQueue.sampleCount = count + 1;
            if (isAccPassed) {
                sampleQueue.acceleratingCount++;
            }

            final SensorSample lastSample = sampleQueue.tail;
            final SensorSample firstSample = sampleQueue.head;

            // Detection runs only once the queued samples span at least minWindowSize nanoseconds
            // from oldest to newest.
            boolean doShakeDetect = ((lastSample != null && firstSample != null)
                    && (lastSample.timestamp - firstSample.timestamp >= sampleQueue.minWindowSize));

            if (doShakeDetect) {
                // 计算加速度大于阈值的占比
                final int accPassedSampleCount = sampleQueue.acceleratingCount;
                final int sampleCount = sampleQueue.sampleCount;

                // The shifts give floor(n/4)+floor(n/2), about 75%: with 10 samples 2+5=7 must be
                // accelerating, and with 4 samples 1+2=3.
                final int passThresholdMinSampleCount = (sampleCount >> 2) + (sampleCount >> 1);

                if (accPassedSampleCount >= passThresholdMinSampleCount) {

                    ArrayList<SensorSample> samples = new ArrayList<>();
                    SensorSample pSample = sampleQueue.head;
                    while (pSample != null) {
                        samples.add(pSample);
                        pSample = pSample.next;
                    }

                    // 最多记录11次传感器数据
                    if (samples.size() > 0) {
                        int sentCount = ShakeEventUtils.eventCount;
                        // The counter is a static on ShakeEventUtils, so the limit is shared by
                        // every detector rather than kept per instance.
                        if (sentCount <= 10) {
                            ShakeEventUtils.eventCount = sentCount + 1;
                            JSONObject params = new JSONObject();
                            try {
                                params.put("luckydog_business_name", businessName);
                                params.put("luckydog_acc_threshold", accThreshold);
                                // Nanosecond values are divided by 1000 twice to report
                                // milliseconds, so 10,000,000 ns becomes 10.
                                params.put("luckydog_sample_interval_ms", sampleIntervalNanos / 1000L / 1000L);
                                params.put("luckydog_min_window_size_ms", sampleQueue.minWindowSize / 1000L / 1000L);
                                params.put("luckydog_max_window_size_ms", sampleQueue.maxWindowSize / 1000L / 1000L);
                                params.put("luckydog_sample_size", samples.size());
                                String sampleJson = "";
                                if (samples.size() > 0) {
                                    for (SensorSample sentSample : samples) {
                                        if (sentSample != null) {
                                            // next is cleared so Gson serializes each list entry
                                            // on its own rather than following the chain.
                                            sentSample.next = null;
                                        }
                                    }
                                    try {
                                        sampleJson = new Gson().toJson(samples);
                                    } catch (Throwable e) {
                                        Logger.e("ShakeEventUtils", e.getLocalizedMessage());
                                    }
                                }
                                params.put("luckydog_sample_list", sampleJson);
                                // The assembled parameters are only written to the debug log.
                                Logger.d("ShakeEventUtils",
                                        "sendTokenCheckEvent() EventName = luckydog_on_shake_sensor_date; params = "
                                        + params.toString());
                            } catch (Throwable e) {
                                Logger.e("ShakeEventUtils", e.getMessage());
                            }
                        }
                    }

                    // 清空队列，样本回收到对象池
                    while (true) {
                        SensorSample head = sampleQueue.head;
                        if (head == null) {
                            break;
                        }
                        sampleQueue.head = head.next;
                        head.next = sampleQueue.pool.head;
                        sampleQueue.pool.head = head;
                    }
                    // Counts are reset directly so the next window starts empty.
                    sampleQueue.tail = null;
                    sampleQueue.sampleCount = 0;
                    sampleQueue.acceleratingCount = 0;
                    // Starts the 1500 ms cooldown checked near the top of this method.
                    lastTriggerMillis = currentTimeMillis;

                    // The listener is read again inside the Runnable because stop may null it
                    // before the post runs.
                    ShakeDetectorExecutor.b.post(new Runnable() {
                        @Override
                        public void run() {
                            if (shakeListener != null) {
                                shakeListener.onShake();
                            }
                        }
                    });

                }

            }

        }

    }


    /**
     * Accuracy changes are ignored; detection uses only the raw values.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
