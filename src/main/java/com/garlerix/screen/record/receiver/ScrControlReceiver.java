package com.garlerix.screen.record.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.recorder.helper.XBNotificationHelper;

/**
 * Receives the notification buttons' broadcasts (scr_audio_start/pause/resume/stop/...), which
 * XBMediaService registers at runtime, and hands them to the notification helper.
 */
public class ScrControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("ScrControlReceiver", "onReceive() called; action = " + (intent == null ? null : intent.getAction()));
        XBNotificationHelper.getInstance().handleAction3(intent);
    }
}
