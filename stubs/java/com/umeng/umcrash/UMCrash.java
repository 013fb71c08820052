package com.umeng.umcrash;

import android.util.Log;

/**
 * Stand-in for the Umeng crash reporter (com.umeng.umsdk:apm, not served): custom logs go to
 * logcat only.
 */
public class UMCrash {

    public static void generateCustomLog(String detail, String type) {
        Log.w("UMCrash", type + ": " + detail);
    }
}
