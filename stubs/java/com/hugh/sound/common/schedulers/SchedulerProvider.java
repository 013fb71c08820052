package com.hugh.sound.common.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Stands in for the RxJava scheduler provider of the com.hugh.sound library: computation work on
 * RxJava's computation pool, results on the main thread.
 */
public final class SchedulerProvider {
    private static final SchedulerProvider INSTANCE = new SchedulerProvider();

    private final Scheduler ui = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    public static SchedulerProvider getInstance() {
        return INSTANCE;
    }

    public Scheduler computation() {
        return Schedulers.computation();
    }

    /** Runs on the main thread's looper. */
    public Scheduler ui() {
        return ui;
    }
}
