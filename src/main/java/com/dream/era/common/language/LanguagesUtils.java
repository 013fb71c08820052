/*
 * Static locale helpers for the language package: reading the first locale of a configuration,
 * reading the device system locale, and applying one locale to a Resources object.
 */
package com.dream.era.common.language;

import android.app.LocaleManager;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 语言工具类
 */
final class LanguagesUtils {

    public static Locale getLocale(Configuration config) {
        LocaleList localeList = config.getLocales();
        return localeList.get(0);
    }

    public static Locale getSystemLocale(ContextWrapper contextWrapper) {
        // From API 33 the LocaleManager system locales are used; a null manager or an older API
        // falls back to the system Resources configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocaleManager localeManager = contextWrapper.getSystemService(LocaleManager.class);
            if (localeManager != null) {
                LocaleList localeList = localeManager.getSystemLocales();
                return localeList.get(0);
            }
        }
        return getLocale(Resources.getSystem().getConfiguration());
    }

    public static void applyLocale(Resources resources, Locale targetLocale) {
        Configuration overrideConfiguration = resources.getConfiguration();
        // The list is replaced by a single locale, dropping any fallback locales.
        overrideConfiguration.setLocales(new LocaleList(targetLocale));
        resources.updateConfiguration(
                overrideConfiguration,
                resources.getDisplayMetrics());
    }
}
