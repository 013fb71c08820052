/*
 * Keeps a process-wide map of shake detectors keyed by name and stops the one registered under the
 * fixed recorder key.
 */
package com.garlerix.screen.record.shake;

import android.hardware.SensorManager;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class XBShakeManager {

    public static final class Singleton {
        public static final XBShakeManager instance;

        static {
            XBShakeManager manager = new XBShakeManager();
            // The map is created in the holder's static block, so getInstance never returns a
            // manager whose map is null.
            manager.detectors = new ConcurrentHashMap<>();
            instance = manager;
        }
    }

    public static XBShakeManager getInstance() {
        return Singleton.instance;
    }


    public SensorManager sensorManager;
    public ConcurrentHashMap<String, XBShakeDetector> detectors;

    /**
     * Stops and removes the detector stored under "scr_recorder", and does nothing when that key
     * is absent.
     */
    public final synchronized void stopDetector() {
        String tag = "scr_recorder";
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (detectors.containsKey(tag)) {
            XBShakeDetector detector = detectors.get(tag);
            if (detector != null) {
                detector.stop();
                detectors.remove(tag);
            }
        }
    }

}
