package com.garlerix.screen.record.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Progress bars and the recording countdown rest on the timer: the first tick comes one period
 * after start, ticks repeat until stop, and a second start does not double them.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTaskUtilTest {

    @Test
    public void ticksEveryPeriodUntilStopped() throws Exception {
        final CountDownLatch threeTicks = new CountDownLatch(3);
        final AtomicInteger ticks = new AtomicInteger();
        final AtomicLong firstTick = new AtomicLong();
        TimerTaskUtil timer = new TimerTaskUtil(100, () -> {
            firstTick.compareAndSet(0, System.nanoTime());
            ticks.incrementAndGet();
            threeTicks.countDown();
        });

        long start = System.nanoTime();
        timer.start();
        assertTrue(threeTicks.await(5, TimeUnit.SECONDS));
        assertTrue(TimeUnit.NANOSECONDS.toMillis(firstTick.get() - start) >= 90);

        timer.stop();
        int stoppedAt = ticks.get();
        Thread.sleep(350);
        assertEquals(stoppedAt, ticks.get());
    }

    @Test
    public void restartDoesNotDoubleTheTicks() throws Exception {
        final AtomicInteger ticks = new AtomicInteger();
        TimerTaskUtil timer = new TimerTaskUtil(100, ticks::incrementAndGet);
        timer.start();
        timer.start();
        Thread.sleep(1050);
        timer.stop();
        // One timer gives about 10 ticks in this time, two would give about 20.
        assertTrue("ticks: " + ticks.get(), ticks.get() >= 5 && ticks.get() <= 12);
    }
}
