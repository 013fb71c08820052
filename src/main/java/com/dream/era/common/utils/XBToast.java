/*
 * Builds a toast with the given text and duration, using the app context when none is passed. On
 * API 25 it uses ToastCompat, so a bad window token is reported to the log. The toast is only
 * built, and callers still call show().
 */
package com.dream.era.common.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.dream.era.common.manager.CommonManager;

import me.drakeet.support.toast.ToastCompat;

public class XBToast {
    public static Toast makeToast(Context context, int duration, String msg) {
        if (context == null) context = CommonManager.appContext;
        // Android 7.1 can crash with BadTokenException when showing a toast
        if (android.os.Build.VERSION.SDK_INT == 25) {
            ToastCompat toast = ToastCompat.makeText(context, msg, duration);
            toast.setBadTokenListener(badToast -> Logger.e("XBToast", "BadTokenException: " + msg));
            return toast;
        } else {
            return Toast.makeText(context, msg, duration);
        }
    }
}
