/*
 * Handles shake events by vibrating for 800 ms and stopping the screen recording, but only while
 * LifecycleSDK reports the app as visible. It implements IShakeListener, so a detector holding it
 * calls onShake, while the foreground and background callbacks only log.
 */
package com.garlerix.screen.record.shake;

import com.dream.era.common.lifecycle.EmptyLifecycleCallback;
import com.dream.era.common.lifecycle.LifecycleSDK;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.recorder.ScrRecorderSDK;

public class GlobalShakeDetectorManager extends EmptyLifecycleCallback implements IShakeListener {

    public static class Singleton {
    }


    /**
     * 进入前台
     */
    @Override
    public final void onEnterForeground() {
        Logger.d("GlobalShakeDetectorManager", "onEnterForeground() on call");
    }

    /**
     * 退入后台
     */
    @Override
    public final void onEnterBackground() {
        Logger.d("GlobalShakeDetectorManager", "onEnterBackground() on call");
    }



    /**
     * 听到摇晃了
     */
    @Override
    public final void onShake() {
        boolean visible = LifecycleSDK.isVisible();
        Logger.d("GlobalShakeDetectorManager", "hearShake() on call; isVisible = " + visible);
        // A shake while the app is not visible is only logged, so recording carries on.
        if (visible) {
            VibrateManager.Singleton.instance.vibrate(800L);

            ScrRecorderSDK.stopRecording();
        }

    }

}
