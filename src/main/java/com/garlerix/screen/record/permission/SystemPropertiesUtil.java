package com.garlerix.screen.record.permission;

import com.dream.era.common.utils.Logger;

import java.lang.reflect.Method;

/**
 * Reads system properties (android.os.SystemProperties is hidden API, so it is reached by
 * reflection).
 */
public class SystemPropertiesUtil {

    /**
     * The property's value, or "" when it is unset or cannot be read.
     */
    public static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable e) {
            Logger.e("SystemPropertiesUtil", "get() " + key + ": " + e.getLocalizedMessage());
            return "";
        }
    }
}
