/*
 * Reports whether the app may draw overlay windows, returning false for a null context.
 */
package com.garlerix.screen.record.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class FloatPermissionUtils {


    @SuppressLint("NewApi")
    public static boolean isFloatPermissionGranted(Context context) {
        if (context == null) {
            return false;
        }
        String brand = Build.BRAND;
        brand = (!TextUtils.isEmpty(brand)) ? brand.toLowerCase() : "";
        // The brand is lowercased before the switch, and the xiaomi case falls through to default,
        // so every brand gets the same Settings.canDrawOverlays check.
        switch (brand) {
            case "xiaomi":
            default:
                return Settings.canDrawOverlays(context);
        }
    }

}
