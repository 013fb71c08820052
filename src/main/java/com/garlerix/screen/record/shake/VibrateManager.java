/*
 * Gives one-shot vibrations through the system vibrator, which it looks up each time from the app
 * context held in CommonManager. Callers reach it through one shared instance, and any throw
 * during a vibration is logged and kept from reaching the caller.
 */
package com.garlerix.screen.record.shake;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.dream.era.common.manager.CommonManager;
import com.dream.era.common.utils.Logger;

/**
 * Short vibrations as feedback for shakes, taps and drags.
 */
public class VibrateManager {

    /**
     * The nested holder builds the instance on its first use through getInstance, and class
     * initialisation makes that build happen only once.
     */
    public static final class Singleton {
        public static final VibrateManager instance = new VibrateManager();
    }

    public static VibrateManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Vibrates once for the given time; does nothing on a device without a vibrator.
     */
    public void vibrate(long milliseconds) {
        try {
            Vibrator vibrator = (Vibrator) CommonManager.appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            // From API 26 a one-shot VibrationEffect at the default amplitude is used; older
            // releases take the plain duration call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(milliseconds);
            }
        } catch (Throwable e) {
            Logger.e("VibrateManager", "vibrate() " + e.getLocalizedMessage());
        }
    }
}
