/*
 * Runs submitted Runnables on a cached pool of named daemon threads; callers never wait for or get
 * a result.
 */
package com.dream.era.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background executor for fire-and-forget work.
 */
public final class ThreadPlus {

    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * A cached pool reuses idle threads and makes a new one whenever all are busy, so tasks never
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ThreadPlus-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPlus() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
