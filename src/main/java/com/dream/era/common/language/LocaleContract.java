/*
 * Two volatile static locales, a system one and an app one.
 */
package com.dream.era.common.language;

import java.util.Locale;

public final class LocaleContract {

    public static volatile Locale systemLocale;

    public static volatile Locale appLocale;
}
