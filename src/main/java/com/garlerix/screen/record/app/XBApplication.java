package com.garlerix.sound.record.app;

import a6.ScreenReceiverManager;
import a6.ScrRecorderManager;
import a6.SdkConfigManager;
import a6.ServiceDispatcher;
import a6.VideoCodecCallback;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.UMConfigure;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.event.PrivacyEvent;
import com.garlerix.sound.record.recorder.service.XBMediaService;

import f6.ThreadUtils;
import i5.CodecQuery;
import m5.StorageUtils;
import p6.AppConfig;
import p6.Logger;
import p6.MainThreadUtils;
import p6.PreloadTask;
import p6.VideoDataUtils;
import u5.ActivityLifecycleListener;
import u5.ActivityTracker;
import v7.EventBusManager;
import w3.PrivacyHelper;
import x5.ScreenStateReceiver;
import z5.LocalVideoScanner;
import z5.ScanTask;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XBApplication extends Application {

    public static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // On Android P and later, WebView data cannot be shared between processes, so each
        // non-main process gets its own data directory suffix. This must run before any WebView is
        // created in that process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Activity 的界面显示状态
        ActivityTracker activityTracker = ActivityTracker.Holder.INSTANCE;
        // The flag ensures lifecycle callbacks are registered only once, even if onCreate code
        // runs again.
        if (!activityTracker.mInitialized) {
            activityTracker.mInitialized = true;
            registerActivityLifecycleCallbacks(new ActivityLifecycleListener(activityTracker));
        }
        Logger.level = AppConfig.isDebug() ? Log.DEBUG : Log.ERROR;
        UMConfigure.setLogEnabled(AppConfig.isDebug());

        // preInit runs before privacy consent; full SDK init waits until consent is given.
        UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APP_KEY", AppConfig.getChannel());

        // Without consent, init waits for a PrivacyEvent, which calls initSdk on the main thread.
        if (PrivacyHelper.isAgreed()) {
            initSdk();
        } else {
            EventBusManager.getDefault().register(this);
        }
    }

    /**
     * Runs after privacy consent. Each manager block below is guarded by its own initialized flag,
     * so a repeated call skips those blocks.
     */
    public final void initSdk() {
        UMRemoteConfig mFirebaseRemoteConfig = UMRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setConfigSettings(new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build());

        // Defaults are set before the fetch so config values can be read before the fetch
        // finishes.
        mFirebaseRemoteConfig.setDefaults(R.xml.sound_record_config_defaults);

        mFirebaseRemoteConfig.activeFetchConfig();

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppConfig.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // 输出调试日志
        boolean isDebug = AppConfig.isDebug();

        /******************************* SDK 初始化 *****************************/
        ScrRecorderManager recorderManager = ScrRecorderManager.Holder.INSTANCE;
        Logger.debug("ScrRecorderManager", "init() called");
        if (recorderManager.mInitialized) {
            Logger.debug("ScrRecorderManager", "pwttest-init() \u5df2\u7ecf\u521d\u59cb\u5316\u8fc7\u4e86\uff0creturn");
        } else {
            // The flag is set before the work begins, so a later call returns early even if a step
            // below throws.
            recorderManager.mInitialized = true;
            recorderManager.mContext = this;
            SdkConfigManager sdkConfig = SdkConfigManager.Holder.INSTANCE;
            sdkConfig.mContext = this;
            if (!sdkConfig.mInitialized) {
                sdkConfig.mInitialized = true;
                sdkConfig.mDebug = isDebug;
                if (isDebug) {
                    Logger.level = Log.DEBUG;
                }
            }
            (recorderManager.mServiceIntent = new Intent(recorderManager.mContext, XBMediaService.class))
                    .putExtra("command_type", 101);
            Logger.debug("ScrRecorderManager", "pwttest-init() \u6267\u884c startForegroundService ");
            // From Android O on, background service starts must use startForegroundService, and
            // the service must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                recorderManager.mContext.startForegroundService(recorderManager.mServiceIntent);
            } else {
                recorderManager.mContext.startService(recorderManager.mServiceIntent);
            }
            ServiceDispatcher.Holder.INSTANCE.addListener(recorderManager);
            File externalFilesDir = recorderManager.mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            // mkdirs returns false when the folder already exists, so the result is ignored.
            new File(externalFilesDir, "garlerix").mkdirs();
            // The codec lookups run asynchronously and only when either name is empty. Callback
            // tag 0 is for video and 1 is for audio, so the names may still be empty right after
            // this returns.
            if (TextUtils.isEmpty(recorderManager.mVideoCodecName)
                    || TextUtils.isEmpty(recorderManager.mAudioCodecName)) {
                Logger.debug("ScrRecorderManager", "init() mVideoCodecName \u5b58\u5728\u7a7a\uff0c\u6267\u884c\u8d4b\u503c");
                // 查询可用的视频 / 音频编码器
                VideoCodecCallback videoCallback = new VideoCodecCallback(recorderManager, 0);
                new CodecQuery.QueryTask(videoCallback).execute(new String[]{"video/avc"});
                VideoCodecCallback audioCallback = new VideoCodecCallback(recorderManager, 1);
                new CodecQuery.QueryTask(audioCallback).execute(new String[]{"audio/mp4a-latm"});
            }
        }

        ScreenReceiverManager screenReceiverManager = ScreenReceiverManager.Holder.INSTANCE;
        if (!screenReceiverManager.mInitialized) {
            screenReceiverManager.mInitialized = true;
            ServiceDispatcher.Holder.INSTANCE.addListener(screenReceiverManager);
            screenReceiverManager.mScreenReceiver = new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            // SCREEN_ON and SCREEN_OFF are only delivered to receivers registered at runtime, so
            // they cannot be declared in the manifest.
            instance.registerReceiver(screenReceiverManager.mScreenReceiver, filter);
            EventBusManager.getDefault().register(screenReceiverManager);
        }

        Logger.debug("VideoDataUtils", "tryPreloadVideoList() \u9884\u52a0\u8f7d\u89c6\u9891\u5217\u8868");
        if (VideoDataUtils.sPreloadDone) {
            Logger.debug("VideoDataUtils", "tryPreloadVideoList() \u9884\u53d6\u5b8c\u6210\uff0creturn");
        } else {
            ThreadUtils.runInBackground(new PreloadTask(this));
        }

        LocalVideoScanner scanner = LocalVideoScanner.Holder.INSTANCE;
        File recordDir = StorageUtils.getRecordWorkDir();
        // A missing or null record directory skips the scan entirely.
        if (recordDir != null && recordDir.exists()) {
            File[] files = null;
            // listFiles returns null on an I/O error, so files may be null when passed on.
            try {
                files = recordDir.listFiles();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Keeps the directory scan off the main thread. If already on a background thread, the
            // scan runs inline.
            if (MainThreadUtils.isMainThread()) {
                ThreadUtils.runInBackground(new ScanTask(scanner, files));
            } else {
                scanner.scanFiles(files);
            }
        }
    }


    /**
     * MAIN mode delivers the event on the main thread, the same thread onCreate uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrivacyEvent event){
        Log.i("XBApplication", "onEvent() called;");
        initSdk();
    }
}
