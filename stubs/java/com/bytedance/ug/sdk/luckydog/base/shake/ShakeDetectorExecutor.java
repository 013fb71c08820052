package com.bytedance.ug.sdk.luckydog.base.shake;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Stand-in for the ByteDance shake executor (internal SDK, not served). {@code a} is a handler on
 * a background thread, started on first use, that receives the sensor events; {@code b} posts to
 * the main thread. The member names are the ones the shake detector calls.
 */
public final class ShakeDetectorExecutor {

    public static final Lazy<Handler> a = LazyKt.lazy(() -> {
        HandlerThread thread = new HandlerThread("shake");
        thread.start();
        return new Handler(thread.getLooper());
    });

    public static final Handler b = new Handler(Looper.getMainLooper());
}
