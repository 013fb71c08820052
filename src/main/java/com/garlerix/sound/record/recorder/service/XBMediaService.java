/*
 * Runs a foreground service for a recording feature, setting up four shared singleton helpers in
 * onCreate: the ongoing notification with its button broadcasts, the recorder, a registry of nine
 * receivers and a one-second timer. Each helper's isInit flag makes setup run once, and onDestroy
 * clears three of these flags and releases the matching resources so a new service instance can
 * set them up again. onStartCommand reads NotificationHelper.needStartService to decide whether to
 * call start() again, then sends command type 1 to the recorder. Two ActivityManager lookups
 * report whether the service is running in the foreground.
 */
package com.garlerix.sound.record.recorder.service;

import common.StringBuilderHelper;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.umeng.umzid.R;
import com.garlerix.sound.record.receiver.ScrContentReceiver;

import java.util.List;

import util.AppConfig;
import util.Analytics;
import util.CountdownTimer;
import util.Logger;

import privacy.PrivacyHelper;

import control.ControlReceiver;

import recording.ProjectionReceiver;
import recording.CloseReceiver;
import recording.MainReceiver;
import recording.NotificationHelper;
import recording.PauseReceiver;
import recording.RecorderHelper;
import recording.ReceiverRegistry;
import recording.RemoteButtons;
import recording.ResumeReceiver;
import recording.ScreenShotReceiver;
import recording.StartReceiver;
import recording.StopReceiver;
import recording.TimerHelper;
import recording.ToolsReceiver;

import event.EventBus;

import state.RecordStateManager;

import logging.RecordLog;

/**
 * 录制共有模块：
 *   录制音频: {@link RecorderHelper}
 *   时间监听: {@link TimerHelper}
 *   广播接收: {@link ReceiverRegistry}
 *   左上角通知: {@link NotificationHelper}
 *   服务相关: {@link XBMediaService}
 */

public class XBMediaService extends Service {

    /**
     * Runs from onCreate in a fixed order: notification first, so startForeground happens before
     * the recorder, receivers and timer are set up.
     */
    private void xbOnCreate() {
        // initNotification
        NotificationHelper notificationHelper = NotificationHelper.Holder.INSTANCE;
        // The singleton outlives the service, so a second onCreate while isInit is still true
        // leaves the existing notification and receiver as they are.
        if (notificationHelper.isInit) {
            Logger.debug("XBNotificationHelper", "pwttest,-init 已经初始化，return");
        } else {
            notificationHelper.isInit = true;
            notificationHelper.service = this;
            // Start time for the cost measured after startForeground below.
            notificationHelper.initTime = System.currentTimeMillis();
            NotificationHelper.remoteViews = new RemoteViews(notificationHelper.service.getPackageName(), 2131427502);
            Intent screenShotIntent = new Intent("scr_screen_shot");
            // Each bind call receives the PendingIntent built in the step before and returns the
            // Intent for the next action, so the order of these steps fixes which broadcast goes
            // with which view; the last one, for the main action, is attached directly below.
            PendingIntent screenShotBroadcast = PendingIntent.getBroadcast(notificationHelper.service, 0, screenShotIntent, 0);
            Intent startIntent = RemoteButtons.bind(NotificationHelper.remoteViews, 2131231077, screenShotBroadcast, "scr_start");
            // All these broadcasts share request code 0, but their Intents differ in action, so
            // the system keeps them as separate PendingIntents instead of reusing one.
            PendingIntent startBroadcast = PendingIntent.getBroadcast(notificationHelper.service, 0, startIntent, 0);
            Intent pauseIntent = RemoteButtons.bind(NotificationHelper.remoteViews, 2131231084, startBroadcast, "scr_pause");
            PendingIntent pauseBroadcast = PendingIntent.getBroadcast(notificationHelper.service, 0, pauseIntent, 0);
            Intent resumeIntent = RemoteButtons.bind(NotificationHelper.remoteViews, 2131231070, pauseBroadcast, "scr_resume");
            PendingIntent resumeBroadcast = PendingIntent.getBroadcast(notificationHelper.service, 0, resumeIntent, 0);
            Intent stopIntent = RemoteButtons.bind(NotificationHelper.remoteViews, 2131231075, resumeBroadcast, "scr_stop");
            PendingIntent stopBroadcast = PendingIntent.getBroadcast(notificationHelper.service, 0, stopIntent, 0);
            Intent toolsIntent = RemoteButtons.bind(NotificationHelper.remoteViews, 2131231085, stopBroadcast, "scr_tools");
            PendingIntent toolsBroadcast = PendingIntent.getBroadcast(notificationHelper.service, 0, toolsIntent, 0);
            Intent closeIntent = RemoteButtons.bind(NotificationHelper.remoteViews, 2131231087, toolsBroadcast, "scr_close");
            PendingIntent closeBroadcast = PendingIntent.getBroadcast(notificationHelper.service, 0, closeIntent, 0);
            Intent mainIntent = RemoteButtons.bind(NotificationHelper.remoteViews, 2131231054, closeBroadcast, "scr_main");
            PendingIntent mainBroadcast = PendingIntent.getBroadcast(notificationHelper.service, 0, mainIntent, 0);
            NotificationHelper.remoteViews.setOnClickPendingIntent(2131231067, mainBroadcast);
            Logger.debug("XBNotificationHelper", "pwttest,-init 执行");

            // 通知栏按钮的广播
            notificationHelper.controlReceiver = new ControlReceiver();
            // The filter holds all eight actions used by the buttons above, so one ControlReceiver
            // handles every click.
            IntentFilter filter = new IntentFilter();
            filter.addAction("scr_start");
            filter.addAction("scr_pause");
            filter.addAction("scr_resume");
            filter.addAction("scr_stop");
            filter.addAction("scr_tools");
            filter.addAction("scr_main");
            filter.addAction("scr_close");
            filter.addAction("scr_screen_shot");
            // From API 33 a receiver registered at runtime takes an export flag;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationHelper.service.registerReceiver(notificationHelper.controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                notificationHelper.service.registerReceiver(notificationHelper.controlReceiver, filter);
            }

            Logger.debug("XBNotificationHelper", "createNotificationChannel() called;");
            Notification.Builder builder = new Notification.Builder(notificationHelper.service.getApplicationContext());
            // Tapping the notification body sends the main action to ScrContentReceiver;
            // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent already
            // present.
            Intent contentIntent = new Intent(notificationHelper.service, ScrContentReceiver.class);
            contentIntent.setAction("scr_main");
            builder.setContentIntent(PendingIntent.getBroadcast(notificationHelper.service, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setLargeIcon(BitmapFactory.decodeResource(notificationHelper.service.getResources(), 2131165438))
                    .setSmallIcon(2131165438).setContentText(notificationHelper.service.getResources().getString(R.string.app_name))
                    .setAutoCancel(false).setOnlyAlertOnce(true).setOngoing(true).setWhen(System.currentTimeMillis());
            String brand = Build.BRAND;
            // A null or empty brand maps to the empty string, which never matches, so toLowerCase
            // is only called on a real value; the lowercase compare matches the brand in any
            // letter case.
            if ("huawei".equals(!TextUtils.isEmpty(brand) ? brand.toLowerCase() : "")) {
                Logger.debug("XBNotificationHelper", "createNotificationChannel() 华为机型，设置setOngoing(false)");
                builder.setOngoing(false);
            }
            int sdkInt = Build.VERSION.SDK_INT;
            // Channels exist only from API 26, so notificationManager is assigned only on those
            // versions and stays as it was on older ones.
            if (sdkInt >= Build.VERSION_CODES.O) {
                builder.setChannelId("xb_scr_channel");
                notificationHelper.notificationManager = (NotificationManager) notificationHelper.service.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("xb_scr_channel", "录屏控制", NotificationManager.IMPORTANCE_HIGH);
                notificationHelper.notificationManager.createNotificationChannel(channel);
            }
            // A custom content view can only be set on API 24 and above; older versions show the
            // plain text and icons.
            if (sdkInt >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(NotificationHelper.remoteViews);
            }
            Notification notification = builder.build();
            notificationHelper.notification = notification;
            // Set on the built object, after build().
            notification.defaults = Notification.DEFAULT_SOUND;
            // Ongoing notification id 1099; later foreground calls on the same id replace this
            // notification.
            notificationHelper.service.startForeground(1099, notification);
            Logger.debug("XBNotificationHelper", "pwttest,-startForeground 完成");
            // Cleared only after startForeground succeeds; onDestroy sets it back to true, which
            // makes the next onStartCommand call start() without any checks.
            notificationHelper.needStartService = false;
            long initCost = System.currentTimeMillis() - notificationHelper.initTime;
            Analytics.recordDuration("init", initCost);
            // For example, initTime 1000 and now 7000 gives 6000 ms, over the 5000 ms limit, so a
            // warning is logged as well as the duration.
            if (initCost > 5000L) {
                Logger.warn("XBNotificationHelper", "createNotificationChannel() 大于5秒才startForeground，异常了");
            }
            EventBus.Holder.INSTANCE.register(notificationHelper);
            Analytics.recordEvent("xb_show");
        }

        // initRecorderHelper
        RecorderHelper recorderHelper = RecorderHelper.Holder.INSTANCE;
        // The recorder keeps this service for stopForeground in onDestroy; the state manager gets
        // the recorder as its callback only the first time either is set up.
        if (!recorderHelper.isInit) {
            recorderHelper.isInit = true;
            recorderHelper.service = this;
            boolean isDebug = AppConfig.isDebug();
            RecordStateManager stateManager = RecordStateManager.Holder.INSTANCE;
            if (!stateManager.isInit) {
                stateManager.callback = recorderHelper;
                // In debug builds the recording log level is set to 3 before the state manager is
                // marked as set up.
                if (isDebug) {
                    RecordLog.level = 3;
                }
                stateManager.isInit = true;
            }
        }

        // initBroadcastReceiver
        ReceiverRegistry receiverRegistry = ReceiverRegistry.Holder.INSTANCE;
        // isInit is set only after all nine receivers exist, so onDestroy can unregister each of
        // them without null checks.
        if (!receiverRegistry.isInit) {
            receiverRegistry.toolsReceiver = new ToolsReceiver(this);
            receiverRegistry.stopReceiver = new StopReceiver(this);
            receiverRegistry.closeReceiver = new CloseReceiver(this);
            receiverRegistry.pauseReceiver = new PauseReceiver(this);
            receiverRegistry.screenShotReceiver = new ScreenShotReceiver(this);
            receiverRegistry.projectionReceiver = new ProjectionReceiver(this);
            receiverRegistry.resumeReceiver = new ResumeReceiver(this);
            receiverRegistry.mainReceiver = new MainReceiver(this);
            receiverRegistry.startReceiver = new StartReceiver(this);
            receiverRegistry.isInit = true;
            // When registerPending is already set, registerAll runs right after the receivers are
            // created.
            if (receiverRegistry.registerPending) {
                receiverRegistry.registerAll();
            }
        }

        // initTimer
        TimerHelper timerHelper = TimerHelper.Holder.INSTANCE;
        // Unlike the other helpers, onDestroy leaves this flag set, so the timer and its service
        // reference are created once per process.
        if (!timerHelper.isInit) {
            timerHelper.isInit = true;
            timerHelper.service = this;
            EventBus.Holder.INSTANCE.register(timerHelper);
            // Ticks every 1000 ms and calls back into timerHelper.
            timerHelper.timer = new CountdownTimer(1000L, timerHelper);
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "pwttest,onDestroy() called; ");

        // needStartService, 可以在重启之后再次触发onStartCommand()
        NotificationHelper notificationHelper = NotificationHelper.Holder.INSTANCE;
        // Makes the next onStartCommand take the branch that always calls start().
        notificationHelper.needStartService = true;
        Logger.debug("XBNotificationHelper",
                StringBuilderHelper.newBuilder("pwttest,-onDestroy 执行销毁，mIsInit = ").append(notificationHelper.isInit).toString());
        notificationHelper.isInit = false;
        ControlReceiver controlReceiver = notificationHelper.controlReceiver;
        if (controlReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // so any failure is only printed and teardown goes on.
                notificationHelper.service.unregisterReceiver(controlReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // releaseRecorderHelper
        RecorderHelper recorderHelper = RecorderHelper.Holder.INSTANCE;
        RecordLog.debug("XBRecorderHelper", "onDestroy() called; mIsInit = " + recorderHelper.isInit);
        // Runs only if this process set up the recorder; the stop, privacy reset and
        // stopForeground happen before the displays and projection are released.
        if (recorderHelper.isInit) {
            recorderHelper.stop();
            PrivacyHelper.reset();
            recorderHelper.service.stopForeground(true);
            recorderHelper.isInit = false;
            VirtualDisplay recordDisplay = recorderHelper.recordDisplay;
            // Both virtual displays are released and nulled before the projection is stopped, and
            // the nulls keep a second onDestroy from releasing them twice.
            if (recordDisplay != null) {
                recordDisplay.release();
                recorderHelper.recordDisplay = null;
            }
            VirtualDisplay captureDisplay = recorderHelper.captureDisplay;
            if (captureDisplay != null) {
                captureDisplay.release();
                recorderHelper.captureDisplay = null;
            }
            MediaProjection mediaProjection = recorderHelper.mediaProjection;
            if (mediaProjection != null) {
                mediaProjection.stop();
                recorderHelper.mediaProjection = null;
            }
        }

        ReceiverRegistry receiverRegistry = ReceiverRegistry.Holder.INSTANCE;
        // Each receiver unregisters itself; clearing isInit lets the next onCreate build fresh
        // receivers bound to the new service.
        if (receiverRegistry.isInit) {
            receiverRegistry.toolsReceiver.unregister();
            receiverRegistry.stopReceiver.unregister();
            receiverRegistry.closeReceiver.unregister();
            receiverRegistry.pauseReceiver.unregister();
            receiverRegistry.screenShotReceiver.unregister();
            receiverRegistry.projectionReceiver.unregister();
            receiverRegistry.resumeReceiver.unregister();
            receiverRegistry.mainReceiver.unregister();
            receiverRegistry.startReceiver.unregister();
            receiverRegistry.isInit = false;
        }

        // Drops foreground state and removes the notification for this instance, whether or not
        // the recorder block above ran.
        stopForeground(true);

        // 调用onDestroy函数的时候，一定要注意调用下super函数哦。否则容易报异常。
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients only start this service; binding is not supported.
        return null;
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs the level; no resources are released here.
        super.onTrimMemory(level);

        Logger.debug(TAG, "onTrimMemory() called; level = " + level);

        switch (level) {
            case TRIM_MEMORY_MODERATE:
                Logger.debug(TAG, "onTrimMemory() 在后台进程列表的中部");
                break;
            case TRIM_MEMORY_COMPLETE:
                Logger.debug(TAG, "onTrimMemory() 马上会被释放"); // 内存紧张时的最后一条警告，释放剩下的所有资源
                break;
            case TRIM_MEMORY_BACKGROUND:
                Logger.debug(TAG, "onTrimMemory() 进程已经变成后台进程"); // 当前进程是后台进程
                break;
            default:
                break;
        }
    }

    private static final String TAG = "XBMediaService";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "pwttest-onCreate() called; 执行");
        xbOnCreate();
    }

    /**
     * Synchronized so that two start requests cannot run the foreground check and start() at the
     * same time.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "pwttest,-onStartCommand 开始执行");

        NotificationHelper notificationHelper = NotificationHelper.Holder.INSTANCE;
        // 正常的指令：只有服务不在前台时才重新显示通知栏
        if (!notificationHelper.needStartService
                && flags != START_FLAG_RETRY
                && intent != null
                && intent.getIntExtra("command_type", -1) != -1) {

            // Stays false, so start() is skipped, unless a lookup below shows the service is not
            // in the foreground. Example: service listed with foreground true, so no start() call.
            boolean isCanStartForeground = false;
            ActivityManager.RunningServiceInfo serviceInfo = getRunningService(XBMediaService.class.getName());
            if (serviceInfo != null) {
                isCanStartForeground = !serviceInfo.foreground;
                Logger.warn(TAG, "onStartCommand() 是否在前台: " + serviceInfo.foreground + "，false才需要调用");
            }

            // When the running-service list has no entry for this class, a control panel being
            // found is taken to mean the service still exists and start() is needed.
            if (serviceInfo == null) {
                Logger.debug(TAG, "onStartCommand() serviceInfo 为空了；");
                isCanStartForeground = getServiceFromPendingServices(XBMediaService.class.getName());
                if (isCanStartForeground) {
                    Logger.warn(TAG, "onStartCommand() check pending 为true了，需要调用");
                }
            }

            if (isCanStartForeground) {
                NotificationHelper.Holder.INSTANCE.start();
            }
        } else { // needStartService为true，或者flags == START_FLAG_RETRY，或者没有指令
            Logger.warn(TAG, "pwttest-onStartCommand() needStartService = " + notificationHelper.needStartService
                    + ", flags == START_FLAG_RETRY? " + (flags == START_FLAG_RETRY)
                    + ", intent == null? " + (intent == null)
                    + ", 或者intent的参数KEY_COMMAND_TYPE没有值。");

            // Here start() is called with no foreground check.
            notificationHelper.start();
        }

        if (intent != null) {
            // 通过commandType来传递事件
            int commandType = intent.getIntExtra("command_type", -1);
            Logger.debug(TAG, "pwttest-onStartCommand() called; commandType = " + commandType);

            // Only command type 1 is passed on; the recorder gets the full intent, flags and
            // startId. Any other value, including the default -1, is only logged.
            if (commandType == 1) {
                RecorderHelper.Holder.INSTANCE.handleCommand(intent, flags, startId);
            }
        }

        // START_NOT_STICKY，非黏性的，启动之后，系统停止了，不会自动拉起来。
        return START_NOT_STICKY;
    }

    /**
     * Returns true only when the system gives a control panel PendingIntent for this component; a
     * null result or any exception, which is logged, gives false.
     */
    private boolean getServiceFromPendingServices(String serviceClassName) {
        boolean check = false;

        try {
            // 控制面板不为空，说明系统中仍有该服务
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName component = new ComponentName(this, serviceClassName);
            PendingIntent controlPanel = manager.getRunningServiceControlPanel(component);

            if (controlPanel != null) {
                check = true;
            }
        } catch (Throwable e) {
            Logger.debug(TAG, e.getLocalizedMessage());
        }

        return check;
    }

    /**
     * Looks through at most 100 running services and returns the first whose class name matches,
     * or null when none match or the list is null or empty. From API 26 the system lists only the
     * caller's own services, which includes this one.
     */
    public final ActivityManager.RunningServiceInfo getRunningService(String serviceClassName) {
        ActivityManager activity = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningServiceInfo> runningServices = activity.getRunningServices(100);

        if (null != runningServices && runningServices.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo: runningServices) {
                if (serviceInfo != null && serviceInfo.service.getClassName().equals(serviceClassName)) {
                    Logger.debug(TAG,"getRunningService() 获取到当前的service");
                    return serviceInfo;
                }
            }
        }

        return null;
    }

}
