/*
 * Tracks the device system locale for MultiLanguages. As ComponentCallbacks it reacts to
 * configuration changes; as a Runnable, each run checks the system locale and then reposts itself
 * one second later on the main looper. When it detects a change, it stores the new locale in
 * currentLocale. If LanguagesConfig.isSystemLanguage is true, it also resets the in-memory app
 * language and the saved preference keys. Finally it passes the old and new locales to the
 * language listener.
 */
package com.dream.era.common.language;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Locale;

final class LanguagesObserver implements ComponentCallbacks, Runnable {

    /**
     * 主线程 handler
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Last system locale seen. It is set by the idle handler in MultiLanguages.init and must be
     * non-null before run is called.
     */
    public static volatile Locale currentLocale;

	@Override
    public final void onConfigurationChanged(Configuration configuration) {
		if (configuration == null) {
			return;
		}

		// 获取首选地区
		Locale systemLocale = configuration.getLocales().get(0);
        Locale currentSystemLocale = currentLocale;

		// 重新给这个 application 的对应地区语言
		Configuration overrideConfiguration = new Configuration(configuration);
		// The app language is reapplied to the application resources on every configuration
		// change, before the comparison, so a new system configuration does not leave those
		// resources in the system locale.
		Context context = MultiLanguages.application;
        Locale applicationLocale = LanguagesConfig.getAppLanguage(context);
		overrideConfiguration.setLocales(new LocaleList(applicationLocale));
		Resources resources = context.getResources();
		resources.updateConfiguration(overrideConfiguration, resources.getDisplayMetrics());

		// Locale.equals counts any difference, while run compares only language and country; en_US
		// to en_GB is a change in both.
		if (systemLocale.equals(currentSystemLocale)) {
			// 如果当前系统语言没有改变则不往下走了
			return;
		}

		// 如果系统语言真的修改了，则更新系统语言
        LanguagesObserver.currentLocale = systemLocale;

		// 如果当前应用的语言设置跟随着系统，则手动更新应用当前语言在内存的值
		if (LanguagesConfig.isSystemLanguage(MultiLanguages.application)) {
            LanguagesConfig.appLanguage = LanguagesUtils.getSystemLocale(MultiLanguages.application);

            // 清除之前应用保存的语言配置
            MultiLanguages.application.getSharedPreferences("language_setting", Context.MODE_PRIVATE).edit()
                    .remove("key_language")
                    .remove("key_country")
                    .apply();
		}

		// 回调语言改变监听
		if (MultiLanguages.languageListener != null) {
            // Example: a switch from en_US to fr_FR passes en_US as the old locale and fr_FR as
            // the new one.
            MultiLanguages.languageListener.onSystemLocaleChange(currentSystemLocale, systemLocale);
		}
	}

	@Override
    public final void onLowMemory() {}

	@Override
	public final void run() {
        Locale systemLocale = LanguagesUtils.getSystemLocale(MultiLanguages.application);
        Locale currentSystemLocale = currentLocale;
		if (!TextUtils.equals(systemLocale.getLanguage(), currentSystemLocale.getLanguage()) ||
				!TextUtils.equals(systemLocale.getCountry(), currentSystemLocale.getCountry())) {
            currentSystemLocale = currentLocale;

			// 如果系统语言真的修改了，则更新系统语言
			currentLocale = systemLocale;

			// 如果当前应用的语言设置跟随着系统，则手动更新应用当前语言在内存的值
			if (LanguagesConfig.isSystemLanguage(MultiLanguages.application)) {
				LanguagesConfig.appLanguage = LanguagesUtils.getSystemLocale(MultiLanguages.application);

                // 清除之前应用保存的语言配置
				MultiLanguages.application.getSharedPreferences("language_setting", Context.MODE_PRIVATE).edit()
                        .remove("key_language")
                        .remove("key_country")
                        .apply();
			}

			// 回调语言改变监听
			if(MultiLanguages.languageListener != null) {
                MultiLanguages.languageListener.onSystemLocaleChange(currentSystemLocale, systemLocale);
			}
		}
        // Reposts on every run, whether or not anything changed, so checks continue until this
        // runnable is removed from mainHandler.
        mainHandler.postDelayed(this, 1000);
	}
}
