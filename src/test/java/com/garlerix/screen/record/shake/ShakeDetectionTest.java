package com.garlerix.screen.record.shake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shake-to-stop rests on the detector: a quarter second of strong movement is one shake, and the
 * phone lying still is none.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeDetectionTest {

    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private int feed(float x, float y, float z) {
        final AtomicInteger shakes = new AtomicInteger();
        XBShakeDetector detector = XBShakeDetectorFactory.INSTANCE.create(shakes::incrementAndGet);
        detector.running.set(true);
        // 20 ms apart for 400 ms, as the sensor reports them.
        for (long ms = 1; ms <= 400; ms += 20) {
            detector.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setValues(new float[]{x, y, z})
                    .setTimestamp(TimeUnit.MILLISECONDS.toNanos(ms))
                    .build());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shakes.get();
    }

    @Test
    public void strongMovementIsOneShake() {
        // After a shake the detector rests for 1.5 s, so the rest of the movement adds none.
        assertEquals(1, feed(14f, 3f, 9.8f));
    }

    @Test
    public void lyingStillIsNoShake() {
        assertEquals(0, feed(0f, 0f, 9.8f));
    }
}
