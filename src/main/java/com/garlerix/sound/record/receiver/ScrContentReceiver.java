package com.garlerix.sound.record.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import p6.Logger;

import z5.ScrContentDispatcher;

public class ScrContentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("ScrNotificationReceiver", "onReceive() called;");

        // Every received intent is forwarded unchanged to the shared dispatcher, with no action
        // check here.
        ScrContentDispatcher.Holder.INSTANCE.dispatch(intent);
    }


}
