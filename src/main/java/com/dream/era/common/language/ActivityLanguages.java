/*
 * Refreshes the locale of each activity through MultiLanguages.refreshLocale as soon as it is
 * created; every other lifecycle event is left empty, so the class does nothing after creation.
 */
package com.dream.era.common.language;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Applies the app language to every activity as it is created.
 */
final class ActivityLanguages implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // onActivityCreated comes before onActivityStarted and onActivityResumed, so the refresh
        // happens before the activity reaches the screen.
        MultiLanguages.refreshLocale(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
