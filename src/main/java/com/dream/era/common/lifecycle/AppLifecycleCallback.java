package com.dream.era.common.lifecycle;

/**
 * App-level lifecycle events reported by LifecycleSDK.
 */
public interface AppLifecycleCallback {

    /** The first activity was created. */
    void onAppCreate();

    /** An activity was resumed. */
    void onAppResume();

    /** The first activity was started. */
    void onEnterForeground();

    /** The last started activity was stopped. */
    void onEnterBackground();

    /** The last activity was destroyed. */
    void onAppExit();
}
