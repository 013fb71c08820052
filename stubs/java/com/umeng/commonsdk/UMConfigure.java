package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK set-up (com.umeng.umsdk:common, not served). It keeps the
 * application context that the other Umeng stand-ins (remote config) read; nothing is sent
 * anywhere.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Application context from preInit or init; null before either ran.
     */
    public static volatile Context context;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context ctx, String appKey, String channel) {
        context = ctx.getApplicationContext();
    }

    public static void init(Context ctx, String appKey, String channel, int deviceType, String pushSecret) {
        context = ctx.getApplicationContext();
    }
}
