/*
 * Stops an active screen recording when a broadcast arrives whose action equals targetAction,
 * unless it equals ignoredAction, and only if the screen-off setting is enabled.
 */
package com.garlerix.screen.record.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlerix.screen.record.recorder.ScrRecorderSDK;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;

/**
 * 监听熄屏开屏广播
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    /**
     * Both action fields must be non-null before a broadcast arrives, because equals is called on
     * them directly.
     */
    public String targetAction;
    public String ignoredAction;


    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The ignored action is checked first, so if both fields hold the same action the
        // broadcast is dropped.
        if (ignoredAction.equals(action)) {
            return;
        }

        if (!targetAction.equals(intent.getAction())) {
            return;
        }

        // 设置项开启时，关闭录屏
        if (ScrSettingDataHelper.getInstance().isScreenOffEnabled) {
            //关闭录屏
            ScrRecorderSDK.stopRecording();
        }
    }
}
