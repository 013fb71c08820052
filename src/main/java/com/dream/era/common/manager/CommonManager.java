package com.dream.era.common.manager;

import android.app.Application;
import android.content.Context;

import com.dream.era.common.CommonConfig;
import com.dream.era.common.lifecycle.LifecycleSDK;

/**
 * Process-wide context and settings of the common library; the Application calls init first.
 */
public final class CommonManager {

    public static Application application;

    public static Context appContext;

    /**
     * Not debug, default button names until the Application passes its own.
     */
    public static CommonConfig config = new CommonConfig(false, null, null);

    private CommonManager() {
    }

    /**
     * Keeps the application and config and starts activity tracking. A null config keeps the
     * current one.
     */
    public static void init(Application app, CommonConfig commonConfig) {
        application = app;
        appContext = app.getApplicationContext();
        if (commonConfig != null) {
            config = commonConfig;
        }
        LifecycleSDK.init(app);
    }
}
