package com.dream.era.common.language;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app language: cached in memory, saved in the "language_setting" preferences by
 * MultiLanguages.
 */
final class LanguagesConfig {

    private static final String PREFS_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "key_language";
    private static final String KEY_COUNTRY = "key_country";

    /**
     * Cached app language; null until first read.
     */
    static volatile Locale appLanguage;

    /**
     * Used when no language was saved, in place of the system language.
     */
    static volatile Locale defaultLanguage;

    /**
     * The saved language, else the default language, else the system language.
     */
    static Locale getAppLanguage(Context context) {
        if (appLanguage == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String language = prefs.getString(KEY_LANGUAGE, "");
            if (!TextUtils.isEmpty(language)) {
                appLanguage = new Locale(language, prefs.getString(KEY_COUNTRY, ""));
            } else if (defaultLanguage != null) {
                appLanguage = defaultLanguage;
            } else if (context instanceof ContextWrapper) {
                appLanguage = LanguagesUtils.getSystemLocale((ContextWrapper) context);
            } else {
                appLanguage = LanguagesUtils.getLocale(Resources.getSystem().getConfiguration());
            }
        }
        return appLanguage;
    }

    /**
     * True while no language is saved, i.e. the app follows the system.
     */
    static boolean isSystemLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return TextUtils.isEmpty(prefs.getString(KEY_LANGUAGE, ""));
    }
}
