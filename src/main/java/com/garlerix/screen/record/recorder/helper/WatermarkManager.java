package com.garlerix.screen.record.recorder.helper;

/**
 * Watermark state shared by the watermark float view and its settings dialog.
 */
public class WatermarkManager {

    public static final class Singleton {
        public static final WatermarkManager instance = new WatermarkManager();
    }

    public static WatermarkManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Set once the watermark float view has shown its style.
     */
    public boolean enabled;

    /**
     * Whether the settings dialog reuses the last watermark.
     */
    public boolean useHistory;
}
