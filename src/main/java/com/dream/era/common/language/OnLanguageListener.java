package com.dream.era.common.language;

import java.util.Locale;

/**
 * 语言变化监听
 */
public interface OnLanguageListener {

    /**
     * The app language was set to targetLocale.
     */
    void onAppLocaleChange(Locale previousLocale, Locale targetLocale);

    /**
     * The system language changed.
     */
    void onSystemLocaleChange(Locale previousLocale, Locale newLocale);
}
