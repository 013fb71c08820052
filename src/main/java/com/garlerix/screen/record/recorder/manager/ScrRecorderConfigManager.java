package com.garlerix.screen.record.recorder.manager;

import android.app.Service;
import android.content.Context;

/**
 * Holds what the recorder was set up with: the application context, the recorder service and the
 * default settings of the first init.
 */
public class ScrRecorderConfigManager {

    public static final class Singleton {
        public static final ScrRecorderConfigManager INSTANCE = new ScrRecorderConfigManager();
    }

    public static ScrRecorderConfigManager getInstance() {
        return Singleton.INSTANCE;
    }

    public Context context;

    public Service service;

    /**
     * The settings object of the first ScrRecorderConfig handed to init.
     */
    public Object defaultConfig;

    public boolean initialized;
}
