/*
 * Entry point for per-app language handling. init stores the Application, registers
 * ActivityLanguages callbacks and, once the main queue is idle, starts LanguagesObserver. The
 * chosen language lives in LanguagesConfig and in the language_setting preferences; setLocale
 * writes them and syncActivityLocale clears them. wrapContext, setLocale, refreshLocale and
 * syncActivityLocale push a locale into Resources configurations, and setLocale reports changes to
 * languageListener.
 */
package com.dream.era.common.language;

import android.app.Activity;
import android.app.Application;
import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.Locale;

public final class MultiLanguages {

    /**
     * Set by init and read by getLocale, refreshLocale, setLocale and syncActivityLocale, so init
     * must run before any of them.
     */
    public static Application application;

    /**
     * 语言改变监听器
     */
    public static OnLanguageListener languageListener;

    /**
     * 初始化
     */
    public static void init(final Application application) {
        // 设置上下文
        MultiLanguages.application = application;

        // Seeds the process default locale list from the application's starting configuration.
        LocaleList.setDefault(application.getResources().getConfiguration().getLocales());

        // 注册 Activity 生命周期
        application.registerActivityLifecycleCallbacks(new ActivityLanguages());

        // From API 33, when LanguagesConfig.isSystemLanguage is false, the app language is also
        // registered with LocaleManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !LanguagesConfig.isSystemLanguage(application)) {
            LocaleManager localeManager = application.getSystemService(LocaleManager.class);
            if (localeManager != null) {
                localeManager.setApplicationLocales(new LocaleList(LanguagesConfig.getAppLanguage(MultiLanguages.application)));
            }
        }

        // Looper.myQueue needs the calling thread to have a Looper. Because queueIdle returns
        // false, the handler is removed after one run, so the observer is registered only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                // 记录当前系统语言并监听系统配置变化
                LanguagesObserver.currentLocale = LanguagesUtils.getSystemLocale(application);
                application.registerComponentCallbacks(new LanguagesObserver());
                return false;
            }
        });
    }

    /**
     * 获取当前全局语言设置类型
     *
     * @return Locale 语言类型
     */
    public static Locale getLocale() {
        return LanguagesConfig.getAppLanguage(application);
    }

    /**
     * 封装语言配置管理容器
     *
     * @param base Context
     * @return 包装后的管理容器
     */
    public static Context wrapContext(Context base) {
        // 获取缓存的语言配置
        Locale newLocal = LanguagesConfig.getAppLanguage(base);
        // 获取当前语言配置
        Locale currentLocal = LanguagesUtils.getLocale(base.getResources().getConfiguration());
        // 对比是否语言发生变化
        if (currentLocal.equals(newLocal)) {
            // Example: if fr_FR is saved while the resources show en_US, a new context in fr_FR is
            // built below; equal locales return base untouched.
            return base;
        }
        // 将 context 中的 configuration 修改成新的语言配置
        Resources resources = base.getResources();
        // Both the returned context and base's own resources receive the new locale list.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocales(new LocaleList(newLocal));
        // 将新的 configuration 覆写到 context 中
        base = base.createConfigurationContext(configuration);
        // 配置生效
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return base;
    }

    /**
     * Returns exactly what LanguagesConfig.isSystemLanguage returns for the given application.
     */
    public static boolean isLanguageSelected(Application application) {
        return LanguagesConfig.isSystemLanguage(application);
    }

    /**
     * 配置成功返回 true, 如果当前语言和配置语言一致，返回为 false
     */
    public static boolean setLocale(final Activity activity, final Locale targetLocale) {

        // 缓存新的语言配置
        LanguagesConfig.appLanguage = targetLocale;
        // 保存语言修改的本地标识
        activity.getSharedPreferences("language_setting", Context.MODE_PRIVATE).edit()
                .putString("key_language", targetLocale.getLanguage())
                .putString("key_country", targetLocale.getCountry())
                .apply();

        // 获取当前语言设置
        Configuration configuration = activity.getResources().getConfiguration();
        // The choice was cached and saved above, so it persists even when this returns false; for
        // example, an activity already in de_DE with target de_DE returns false and the listener
        // is not called.
        if (LanguagesUtils.getLocale(configuration).equals(targetLocale)) {
            return false;
        }

        Locale previousLocale = LanguagesUtils.getLocale(activity.getResources().getConfiguration());
        // 设置该 activity 的语言
        LanguagesUtils.applyLocale(activity.getResources(), targetLocale);
        // 设置全局的语言
        Context applicationContext = MultiLanguages.application;
        // Reference comparison; the application resources are updated separately unless the same
        // object was passed in.
        if (activity != applicationContext) {
            LanguagesUtils.applyLocale(applicationContext.getResources(), targetLocale);
        }

        LocaleList.setDefault(activity.getResources().getConfiguration().getLocales());

        // 回调语言改变监听
        if (MultiLanguages.languageListener != null) {
            MultiLanguages.languageListener.onAppLocaleChange(previousLocale, targetLocale);
        }

        return true;
    }

    /**
     * Default language for the whole application
     *
     * @param locale language
     */
    public static void setDefaultLocale(final Locale locale) {
        // Must be called before any app language is cached in LanguagesConfig; otherwise it throws
        // IllegalStateException.
        if (LanguagesConfig.appLanguage != null) {
            throw new IllegalStateException("Please set this before application initialization");
        }
        LanguagesConfig.defaultLanguage = locale;
    }

    public static void refreshLocale(final Context context) {
        Resources resources = context.getResources();
        // Null resources are skipped, and resources already in the app locale are left unchanged.
        if (resources != null) {
            Locale currentLocale = LanguagesUtils.getLocale(resources.getConfiguration());
            Locale applicationLocale = MultiLanguages.getLocale();
            if (!currentLocale.equals(applicationLocale)) {
                LanguagesUtils.applyLocale(resources, applicationLocale);
            }
        }
    }

    public static void syncActivityLocale(Activity activity) {
        // Switches the app back to the system locale: the cache is set to it and the saved
        // language keys are removed, even when the activity needs no update.
        LanguagesConfig.appLanguage = LanguagesUtils.getSystemLocale(activity);
        activity.getSharedPreferences("language_setting", Context.MODE_PRIVATE).edit()
                .remove("key_language")
                .remove("key_country")
                .apply();

        // 获取当前语言设置
        Configuration configuration = activity.getResources().getConfiguration();
        Locale activityLocale = LanguagesUtils.getLocale(configuration);
        // Returning here leaves the default locale list and the application resources untouched.
        if (activityLocale.equals(LanguagesUtils.getSystemLocale(application))) {
            return;
        }

        // 设置该 activity 的语言
        LanguagesUtils.applyLocale(activity.getResources(), LanguagesUtils.getSystemLocale(application));
        LocaleList.setDefault(activity.getResources().getConfiguration().getLocales());
        Context applicationContext = MultiLanguages.application;
        if (activity != applicationContext) {
            LanguagesUtils.applyLocale(applicationContext.getResources(), LanguagesUtils.getSystemLocale(application));
        }
    }
}
