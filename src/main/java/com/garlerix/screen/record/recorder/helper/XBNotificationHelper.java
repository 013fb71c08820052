/*
 * Drives the recording-control notification of a foreground service and turns taps on it into
 * recorder calls. As a recorder status listener it rewrites a shared static RemoteViews layout
 * (start, pause, resume and stop buttons plus a tip line) and re-posts the notification under one
 * fixed id. It also reacts to control intents from the notification by calling the recorder, the
 * screenshot, the main screen or the tools window. The service, notification, manager and layout
 * fields must be set before these methods run, and actions are ignored until initialized is true.
 * onDestroy reverses the setup: it clears the flags, detaches the listener, cancels the
 * notification and unregisters the receiver.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.receiver.ScrControlReceiver;
import com.garlerix.screen.record.recorder.ScrRecorderSDK;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 描述： 通知栏控制管理器
 */
public class XBNotificationHelper implements IScrRecorderListener {

    private static final String TAG = "XBNotificationHelper";
    /**
     * One id is shared by startForeground, notify and cancel, so all three act on the same
     * notification.
     */
    private static final int NOTIFY_ID = 2099;

    /**
     * Static and shared by every caller; onStatusChanged uses it unchecked on Android O and later
     * whenever notificationManager is set, so it must be non-null by then.
     */
    public static RemoteViews remoteViews;
    public static final String recordControlTitle = UIUtils.getString(R.string.record_control);

    public NotificationManager notificationManager;
    public Notification notification;
    /**
     * Lets onStatusChanged drop a repeated RECORDING; it is set back to false on PAUSE, ERROR and
     * FINISH.
     */
    public volatile boolean isRecording;
    /**
     * Gates handleAction3; onDestroy sets it to false.
     */
    public volatile boolean initialized;
    /**
     * True at construction and again after onDestroy; retryStartForeground2 sets it to false on
     * both of its paths.
     */
    public volatile boolean retryPending;
    /**
     * Base for the elapsed milliseconds logged on retry; if it is still 0, the logged value is the
     * whole current epoch time.
     */
    public long startTime;
    public Service service;
    public ScrControlReceiver controlReceiver;

    /**
     * The holder class is first loaded when getInstance is called, and the JVM's class
     * initialization builds the single instance exactly once.
     */
    public static final class Singleton {
        public static final XBNotificationHelper INSTANCE = new XBNotificationHelper();
    }

    public static XBNotificationHelper getInstance() {
        return Singleton.INSTANCE;
    }

    public XBNotificationHelper() {
        startTime = 0;
        retryPending = true;
    }

    /**
     * Logs the time since startTime with an outcome tag; for example, a startTime of 1000 with a
     * current time of 1350 logs 350 with "retry_success".
     */
    public void retryStartForeground2() {
        if (service != null && notification != null) {
            Logger.warn(TAG, "retryStartForeground() 执行补调用mService.startForeground,报异常统计量级");
            service.startForeground(NOTIFY_ID, notification);
            XBEventUtils.logNotificationStartTime(System.currentTimeMillis() - startTime, "retry_success");
        } else {
            Logger.warn(TAG, "retryStartForeground() mService为空，理论上不存在，报异常统计点");
            XBEventUtils.logNotificationStartTime(System.currentTimeMillis() - startTime, "retry_error");
        }
        retryPending = false;
    }


    /**
     * Does nothing for a null intent, before initialization, or for an empty action; otherwise it
     * collapses the status bar first and then dispatches on the action string.
     */
    public void handleAction3(Intent intent) {
        if (intent == null || !initialized) {
            Logger.warn(TAG, "handleAction() intent为空，或者没有初始化，return;");
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger.d(TAG, "handleAction() action is null; return ");
            return;
        }
        // Collapses the panel through reflection on the "statusbar" system service; any failure is
        // only logged, so the action is still handled.
        try {
            // 收起状态栏
            Object statusBar = service.getSystemService("statusbar");
            Method mb = statusBar.getClass().getMethod("collapsePanels");
            mb.invoke(statusBar);
        } catch (Exception e) {
            Logger.e(TAG, e.getLocalizedMessage(), e);
        }
        Logger.d(TAG, "handleAction() called; action = " + action);
        String eventId;
        // Most cases fall through to one shared log call after the switch. Start logs its own
        // events and returns, close logs nothing, and an unknown action returns without logging.
        switch (action) {
            case "scr_audio_stop":
                eventId = "xb_stop";
                ScrRecorderSDK.stopRecording();
                break;
            case "scr_audio_start":
                // 发起操作具体录屏
                ScrRecorderManager.getInstance().startScreenRecord2(null, false);
                XBEventUtils.logNotification("xb_start");
                XBEventUtils.logButtonClick(-1, "xb_start", TAG);
                return;
            case "scr_audio_close":
                // onDestroy runs before closeAll, so the listener is removed and the notification
                // cancelled before everything else shuts down.
                onDestroy();
                ScrUtils.closeAll();
                return;
            case "scr_audio_main":
                eventId = "xb_goto_main";
                ScrUtils.startMainActivity(this.service, null);
                break;
            case "scr_audio_screen_shot":
                eventId = "xb_screen_shot";
                // The Handler takes the looper of the calling thread; the shot starts 800 ms
                // later, but the event is logged right away, before the shot exists.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScrRecorderManager.getInstance().startScreenShot2();
                    }
                }, 800);
                break;
            // As in the float menus: the SDK's resumeRecording posts the pause command (102) and
            // its pauseRecording posts the resume command (103).
            case "scr_audio_pause":
                eventId = "xb_pause";
                ScrRecorderSDK.resumeRecording();
                break;
            case "scr_audio_resume":
                eventId = "xb_resume";
                ScrRecorderSDK.pauseRecording();
                break;
            case "scr_audio_tools":
                eventId = "xb_tools";
                // 打开工具栏窗口
                XBFloatViewManager.Singleton.instance.addFloatView(FloatViewEnum.TOOLS_FLOAT_VIEW, null);
                break;
            default:
                return;
        }
        XBEventUtils.logNotification(eventId);
    }


    /**
     * Each teardown step has its own try, so a failing cancel does not skip unregistering the
     * receiver; the receiver is unregistered through service, which must be set whenever
     * controlReceiver is.
     */
    public void onDestroy() {
        this.retryPending = true;
        Logger.d(TAG, "onDestroy 执行销毁，mIsInit = " + this.initialized);
        this.initialized = false;
        ScrRecorderStatusManager.getInstance().removeListener(XBNotificationHelper.this);
        if (notificationManager != null) {
            try {
                notificationManager.cancel(NOTIFY_ID);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (controlReceiver != null) {
            try {
                service.unregisterReceiver(controlReceiver);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(ScrRecorderStatus status, File tip, JSONObject obj) {
        // Before Android O, or with no manager, the status is ignored completely, and isRecording
        // is not updated either.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManager == null) {
            return;
        }
        switch (status) {
            // Paused layout: only resume and stop are shown, with the pause tip.
            case PAUSE:
                this.isRecording = false;
                remoteViews.setViewVisibility(R.id.ll_start, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_pause, View.GONE);
                // 显示继续按钮
                remoteViews.setViewVisibility(R.id.ll_resume, View.VISIBLE);
                // 显示结束按钮
                remoteViews.setViewVisibility(R.id.ll_stop, View.VISIBLE);
                // 增加暂停提示
                remoteViews.setTextViewText(R.id.tv_scr_tips,
                        service.getResources().getString(R.string.scr_pause_tips));
                remoteViews.setViewVisibility(R.id.tv_scr_tips, View.VISIBLE);
                notificationManager.notify(NOTIFY_ID, notification);
                break;
            case RECORDING:
                // A repeated RECORDING while already recording is dropped, so the layout is not
                // rebuilt and re-posted.
                if (this.isRecording) {
                    return;
                }
                this.isRecording = true;
                // 隐藏开始按钮
                remoteViews.setViewVisibility(R.id.ll_start, View.GONE);
                // 显示暂停按钮
                remoteViews.setViewVisibility(R.id.ll_pause, View.VISIBLE);
                // 隐藏继续按钮
                remoteViews.setViewVisibility(R.id.ll_resume, View.GONE);
                // 显示结束按钮
                remoteViews.setViewVisibility(R.id.ll_stop, View.VISIBLE);
                // 增加录屏提示
                remoteViews.setTextViewText(R.id.tv_scr_tips,
                        service.getResources().getString(R.string.scr_start_tips));
                remoteViews.setViewVisibility(R.id.tv_scr_tips, View.VISIBLE);
                notificationManager.notify(NOTIFY_ID, notification);
                break;
            // ERROR and FINISH share one reset to the idle layout: only start is shown and the tip
            // is emptied and hidden.
            case ERROR:
            case FINISH:
                this.isRecording = false;
                // 显示开始录屏按钮
                remoteViews.setViewVisibility(R.id.ll_start, View.VISIBLE);
                // 隐藏暂停按钮
                remoteViews.setViewVisibility(R.id.ll_pause, View.GONE);
                // 隐藏继续按钮
                remoteViews.setViewVisibility(R.id.ll_resume, View.GONE);
                // 隐藏结束按钮
                remoteViews.setViewVisibility(R.id.ll_stop, View.GONE);
                // 隐藏录屏提示
                remoteViews.setTextViewText(R.id.tv_scr_tips, "");
                remoteViews.setViewVisibility(R.id.tv_scr_tips, View.GONE);
                notificationManager.notify(NOTIFY_ID, notification);
                break;
            // Any other status re-posts the notification with the layout unchanged.
            default:
                notificationManager.notify(NOTIFY_ID, notification);
                break;
        }
    }

    /**
     * Frame data is not needed for the notification, so it is ignored.
     */
    @Override
    public void onFrameData(byte[] video, byte[] audio, int audioType, long ts) {
        // No-op
    }

}
