/*
 * Registers one Tracker per Application and turns raw activity callbacks into app-level events for
 * the registered AppLifecycleCallbacks. The activities list, guarded by the class lock, keeps
 * creation and resume order, so its last entry is the top activity; the two counters count started
 * activities and started pages. Callbacks are fired outside the lock, and init must run before any
 * state is kept.
 */
package com.dream.era.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's activities: which one is on top, whether the app is in the foreground, and
 * whether a page (an activity that is not a NoViewActivity) is visible.
 */
public final class LifecycleSDK {

    /**
     * Ordered from oldest to most recently created or resumed; every read and write holds the
     * LifecycleSDK class lock.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Copy-on-write, so the Tracker can iterate without the lock while registerCallback adds
     * entries.
     */
    private static final List<AppLifecycleCallback> callbacks = new CopyOnWriteArrayList<>();
    private static Application application;
    /**
     * Activities started and not yet stopped; above zero means foreground.
     */
    private static int startedCount;
    private static int startedPageCount;

    private LifecycleSDK() {
    }

    /**
     * Registers the tracker once per application.
     */
    public static synchronized void init(Application app) {
        // The same application again returns early, so a second Tracker is never added; a
        // different application resets all state first.
        if (application == app) {
            return;
        }
        application = app;
        activities.clear();
        startedCount = 0;
        startedPageCount = 0;
        app.registerActivityLifecycleCallbacks(new Tracker());
    }

    public static void registerCallback(AppLifecycleCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * The most recently created or resumed activity still alive, or null.
     */
    public static synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static boolean isForeground() {
        return startedCount > 0;
    }

    public static boolean isVisible() {
        return startedPageCount > 0;
    }

    private static final class Tracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            boolean first;
            synchronized (LifecycleSDK.class) {
                first = activities.isEmpty();
                activities.add(activity);
            }
            if (first) {
                for (AppLifecycleCallback callback : callbacks) {
                    callback.onAppCreate();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (!(activity instanceof NoViewActivity)) {
                startedPageCount++;
            }
            // Only the step from 0 to 1 fires onEnterForeground: when activity B starts before A
            // stops, the count goes 1, 2, 1 and no background event fires.
            if (++startedCount == 1) {
                for (AppLifecycleCallback callback : callbacks) {
                    callback.onEnterForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (LifecycleSDK.class) {
                // Removing and then adding moves the resumed activity to the end, making it the
                // top, and keeps it from appearing twice.
                activities.remove(activity);
                activities.add(activity);
            }
            for (AppLifecycleCallback callback : callbacks) {
                callback.onAppResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!(activity instanceof NoViewActivity)) {
                startedPageCount--;
            }
            if (--startedCount == 0) {
                for (AppLifecycleCallback callback : callbacks) {
                    callback.onEnterBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            boolean last;
            synchronized (LifecycleSDK.class) {
                activities.remove(activity);
                // Emptiness is read under the same lock as the removal, so the check matches the
                // removal just done.
                last = activities.isEmpty();
            }
            if (last) {
                for (AppLifecycleCallback callback : callbacks) {
                    callback.onAppExit();
                }
            }
        }
    }
}
