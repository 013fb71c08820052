package com.dream.era.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dream.era.common.manager.CommonManager;

/**
 * The app's SharedPreferences. String and boolean calls take the key first; int and long calls
 * take the value (or default) first and the key second.
 */
public final class SharePrefHelper {

    private static SharePrefHelper instance;

    public final SharedPreferences sharedPreferences;
    private final Context context;

    private SharePrefHelper(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Bound to CommonManager.appContext; a new application context gets a new helper.
     */
    public static synchronized SharePrefHelper getInstance() {
        if (instance == null || instance.context != CommonManager.appContext) {
            instance = new SharePrefHelper(CommonManager.appContext);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return sharedPreferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return sharedPreferences.getString(key, def);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public int getInt(int def, String key) {
        return sharedPreferences.getInt(key, def);
    }

    public void putInt(int value, String key) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(long def, String key) {
        return sharedPreferences.getLong(key, def);
    }

    public void putLong(long value, String key) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
