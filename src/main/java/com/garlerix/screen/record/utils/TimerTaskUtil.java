package com.garlerix.screen.record.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls its listener every period milliseconds on a timer thread, from one period after start()
 * until stop(). Listeners that touch views post to the main thread themselves.
 */
public class TimerTaskUtil {

    public interface ITimerTaskListener {
        void onTick();
    }

    private final long period;
    private final ITimerTaskListener listener;
    private Timer timer;

    public TimerTaskUtil(long period, ITimerTaskListener listener) {
        this.period = period;
        this.listener = listener;
    }

    /**
     * Starts ticking; a timer already running is restarted, so ticks never double up.
     */
    public synchronized void start() {
        stop();
        timer = new Timer("TimerTaskUtil", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                listener.onTick();
            }
        }, period, period);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
