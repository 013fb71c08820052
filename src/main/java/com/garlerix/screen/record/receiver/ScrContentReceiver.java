package com.garlerix.screen.record.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.recorder.helper.XBNotificationHelper;

public class ScrContentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("ScrNotificationReceiver", "onReceive() called;");

        // Every received intent is forwarded unchanged to the notification helper, with no action
        // check here.
        XBNotificationHelper.getInstance().handleAction3(intent);
    }


}
