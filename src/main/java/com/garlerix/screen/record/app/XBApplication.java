/*
 * Application entry point that records the start time, publishes itself and its context as
 * statics, and sets up the common library, language handling and analytics pre-init. The rest of
 * setup, initSdk, waits on a stored privacy consent flag. With consent it runs at once. Otherwise
 * the instance registers on the default EventBus and runs initSdk when a PrivacyEvent reaches
 * onEvent on the main thread. languageMap lets other code turn a language option code into a
 * locale.
 */
package com.garlerix.screen.record.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.dream.era.common.CommonConfig;
import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.language.MultiLanguages;
import com.dream.era.common.manager.CommonManager;
import com.dream.era.common.utils.AppUtils;
import com.garlerix.screen.record.event.PrivacyEvent;
import com.garlerix.sound.record.R;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XBApplication extends Application {

    public static XBApplication instance;

    public static Context appContext;

    /**
     * Process start time in ms; the screens log their timings against it.
     */
    public static long startTime;

    /**
     * Language option code (ScrSettingDataUtils.languageOptions) to its locale; codes not in the
     * map follow the system language.
     */
    public static final HashMap<Integer, Locale> languageMap = new HashMap<>();

    static {
        languageMap.put(10, Locale.ENGLISH);
        languageMap.put(20, Locale.SIMPLIFIED_CHINESE);
    }

    public static Application getApplication() {
        return instance;
    }

    public static XBApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Taken before super.onCreate so that logged timings include the framework's own startup
        // work.
        startTime = System.currentTimeMillis();
        super.onCreate();

        instance = this;
        appContext = getApplicationContext();

        // From Android P, WebView refuses to share one data directory across processes, so every
        // process except the main one gets a directory suffix named after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Activity 的界面显示状态 (LifecycleSDK) and the common library's context
        CommonManager.init(this, new CommonConfig(false, getString(R.string.confirm), getString(R.string.cancel)));
        MultiLanguages.init(this);
        UMConfigure.setLogEnabled(AppUtils.isDebug());

        // Pre-init runs on every start, whether or not consent has been given.
        UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APP_KEY", AppUtils.getChannel());

        // A missing key reads as false, so a fresh install waits for consent.
        if (SharePrefHelper.getInstance().getBoolean("key_privacy_agree", false)) {
            initSdk();
        } else {
            // Registering is what lets onEvent receive the later PrivacyEvent.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs after privacy consent. ContextManager keeps its own initialized flag, so a repeated
     * call does nothing.
     */
    public final void initSdk() {
        ContextManager.init(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrivacyEvent event){
        Log.i("XBApplication", "onEvent() called;");
        initSdk();
    }
}
