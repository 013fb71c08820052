/*
 * Singleton controller that turns screen-recorder callbacks and shake events into app behaviour.
 * onFrameData compares each frame's wall-clock time with lastTimestamp to stop a recording after a
 * configured run of empty frames. onStatusChanged posts every status change to the main-thread
 * handler, which switches shake detection on or off, stores the status, and runs that status's
 * handling: error dialogs or a one-time restart, finish bookkeeping and reporting, permission
 * prompts, or notification guidance. The volatile fields are shared between the posted runnables
 * and the frame callback.
 */
package com.garlerix.screen.record.recorder.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.lifecycle.LifecycleSDK;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.media.recorder.AudioRecordConfig;
import com.dream.era.media.recorder.AudioRecordManager;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.control.AutoStopManager;
import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.feature.RecordCountManager;
import com.garlerix.screen.record.feature.praise.PraiseDialogManager;
import com.garlerix.screen.record.permission.PermissionHelper;
import com.garlerix.screen.record.permission.PermissionManager;
import com.garlerix.screen.record.receiver.ScreenStatusReceiver;
import com.garlerix.screen.record.recorder.ScrRecorderSDK;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.helper.XBCodecHelper;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.shake.IShakeListener;
import com.garlerix.screen.record.shake.VibrateManager;
import com.garlerix.screen.record.shake.XBShakeDetector;
import com.garlerix.screen.record.shake.XBShakeDetectorFactory;
import com.garlerix.screen.record.shake.XBShakeManager;
import com.garlerix.screen.record.ui.dialog.AudioErrorActivityDialog;
import com.garlerix.screen.record.ui.dialog.BluetoothActivityDialog;
import com.garlerix.screen.record.ui.dialog.IPermissionListener;
import com.garlerix.screen.record.ui.dialog.PreviewVideoDialog;
import com.garlerix.screen.record.ui.dialog.RecordErrorActivityDialog;
import com.garlerix.screen.record.utils.AppLogUtils;
import com.garlerix.screen.record.utils.PermissionTopSnackBarFactory;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Description: 录屏管理控制器
 */
public class ScrRecorderController implements IShakeListener, IScrRecorderListener {
    /**
     * Last status received; written inside the main-thread runnable just before its switch runs.
     */
    public volatile ScrRecorderStatus status;
    /**
     * Wall-clock milliseconds of the last frame that reset the silence timer; 0 means no frame has
     * been seen yet, and ERROR and FINISH set it back to 0.
     */
    public volatile long lastTimestamp;

    public volatile boolean enabled;
    /**
     * Allows only one automatic restart for error code 112; cleared when RECORDING is reached, so
     * each successful start allows one more retry.
     */
    public volatile boolean micRetried;
    /**
     * Stops a repeated RECORDING status from registering a second shake detector.
     */
    public volatile boolean shakeListening;

    /**
     * Bound to the main looper; every status change is handled on it.
     */
    public Handler handler;
    public ScreenStatusReceiver screenStatusReceiver;

    /**
     * Holder idiom: the JVM creates the instance on first access to Singleton, and class
     * initialization makes that creation thread-safe.
     */
    public static ScrRecorderController getInstance() {
        return Singleton.instance;
    }

    public static final class Singleton {
        public static final ScrRecorderController instance = new ScrRecorderController();
    }

    {
        // Every controller starts in NORMAL with no frame timestamp.
        status = ScrRecorderStatus.NORMAL;
        handler = new Handler(Looper.getMainLooper());
        lastTimestamp = 0;
    }

    /**
     * A shake stops recording only when the shake setting is on, after a 100 ms vibration. The
     * detector is stopped either way, so one registration handles at most one shake.
     */
    @Override
    public void onShake() {
        if (ScrSettingDataHelper.Singleton.instance.isShakeEnabled) {
            VibrateManager.getInstance().vibrate(100L);
            ScrRecorderSDK.stopRecording();
        }

        XBShakeManager.getInstance().stopDetector();
    }

    /**
     * The first frame after a reset only records the time. Empty frames (length <= 0) return early
     * without touching lastTimestamp, so the gap keeps growing from the last non-empty frame.
     */
    @Override
    public void onFrameData(byte[] data, byte[] config, int length, long pts) {
        if (this.lastTimestamp <= 0) {
            this.lastTimestamp = System.currentTimeMillis();
            return;
        }

        if (length <= 0) {
            // 连续无数据超过设定秒数时停止录制
            int muteStopDuration = ScrSettingDataHelper.Singleton.instance.muteStopDuration;
            // A duration of zero or less turns silence auto-stop off.
            if (muteStopDuration <= 0) {
                return;
            }

            // Example: with muteStopDuration 5 and the last frame at 10,000 ms, an empty frame at
            // 15,000 gives a gap of 5000, which is not greater than 5000, so nothing happens; one
            // at 15,001 stops recording.
            if (System.currentTimeMillis() - this.lastTimestamp <= muteStopDuration * 1000L) {
                return;
            }

            // After stopping, control falls through to refresh the timestamp, so a further stop
            // needs another full silent period.
            ScrRecorderSDK.stopRecording();
        }

        this.lastTimestamp = System.currentTimeMillis();
    }

    /**
     * All handling is posted to the main thread, so UI work and the status and shake fields are
     * only changed there.
     */
    @Override
    public void onStatusChanged(ScrRecorderStatus type, File path, JSONObject data) {
        Logger.d("ScrRecorderController", "onRecording() called;");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shake detection runs only while RECORDING with the setting on; any other status,
                // or the setting off, stops the detector and clears the flag.
                boolean openShake = type == ScrRecorderStatus.RECORDING;
                if (ScrSettingDataHelper.Singleton.instance.isShakeEnabled && openShake) {
                    if (!shakeListening) {
                        addShakeListener();
                        shakeListening = true;
                    }
                } else {
                    shakeListening = false;
                    XBShakeManager.getInstance().stopDetector();
                }

                status = type;
                switch (status) {
                    // Error handlers are tried in order, and the first one that claims the error
                    // ends handling. The generic error dialog appears only when the free-count,
                    // audio and bluetooth checks all decline.
                    case ERROR:
                        lastTimestamp = 0;
                        if (RecordCountManager.getInstance().tryShowLessFreeCount2(data)) {
                            Logger.d("ScrRecorderController", "录制错误，免费次数不够");
                            break;
                        }
                        if (tryHandleAudioRecordErr(data)) {
                            Logger.d("ScrRecorderController", "录制声音错误，麦克风被占用，return");
                            break;
                        }
                        if (tryHandleBluetoothRecordErr(data)) {
                            Logger.d("ScrRecorderController", "蓝牙录音，蓝牙链接异常");
                            break;
                        }
                        forwardDialog(XBApplication.instance, RecordErrorActivityDialog.class);
                        break;
                    case RECORDING:
                        Logger.d("ScrRecorderController", "开始录制了");
                        micRetried = false;
                        break;
                    // Broadcasts a list refresh, then scans the file so the media store indexes
                    // it, before preview, counters and reporting.
                    case FINISH:
                        Logger.d("ScrRecorderController", "录制完成，发送刷新通知");
                        lastTimestamp = 0;

                        EventBus.getDefault().post(new UpdateVideoEvent());
                        String filePath = scanMediaFile(path);

                        // In auto-stop loop mode neither the preview nor the toast is shown.
                        if (AutoStopManager.getInstance().autoRecording) {
                            Logger.d("ScrRecorderController", "tryShowPreview() 自动停止循环模式，不展示预览； 如果是手动点击停止录制，还是会展示预览的");
                        } else if (ScrSettingDataHelper.Singleton.instance.isPreviewEnabled) {
                            Context context = XBApplication.instance;
                            Intent intent = null;
                            // The preview activity is started only when there is a context and a
                            // non-empty path; the tip toast is shown in both cases.
                            if (context != null && !TextUtils.isEmpty(filePath)) {
                                intent = new Intent(context, PreviewVideoDialog.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("file_path_name", filePath);
                            }
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                            XBToast.makeToast(XBApplication.instance, 0, UIUtils.getString(R.string.preview_show_tips)).show();
                        } else {
                            XBToast.makeToast(XBApplication.instance, 0, UIUtils.getString(R.string.preview_not_show_tips)).show();
                        }

                        RecordCountManager.getInstance().onRecordFinish2();
                        PraiseDialogManager praiseDialogManager = PraiseDialogManager.getInstance();
                        // The finish count is raised in memory and persisted under
                        // "xb_cur_finish_count" so it carries over restarts.
                        praiseDialogManager.mCurFinishCount++;
                        SharePrefHelper.getInstance().putInt(praiseDialogManager.mCurFinishCount, "xb_cur_finish_count");

                        AudioRecordConfig audioRecordConfig = AudioRecordManager.audioConfig;
                        long recordedTime = AudioRecordManager.recordTime;
                        // The finish event carries the audio config, the recorded duration and the
                        // file size.
                        HashMap<String, Object> commonParams = XBEventUtils.putAudioConfig(XBEventUtils.commonParams(), audioRecordConfig);
                        commonParams.put("video_duration", recordedTime);
                        try {
                            // The size is 0 when the path is null or the file is missing; the
                            // catch keeps a file-access exception from skipping the event report.
                            final long size = path != null && path.exists() ? path.length() : 0L;
                            commonParams.put("video_size", size);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        AppLogUtils.onEvent("recorder_finish", commonParams);
                        XBEventUtils.reportEvent("recorder_finish", commonParams);
                        break;
                    case CANCELED:
                        Logger.d("ScrRecorderController", "CANCELED取消了");
                        break;
                    // data is passed through so the permission request can reuse its
                    // configuration.
                    case PERMISSION_ERROR:
                        tryShowRequestPermission(data);
                        break;
                    case NOTIFY_CLOSE:
                        tryShowGuideNotifyDialog();
                        break;
                }
            }
        });
    }

    /**
     * 注册摇一摇监听，已存在时先移除
     */
    private void addShakeListener() {
        // The sensor manager is fetched once from the config manager's context and cached on the
        // shared manager. The detector is stored in the map only if start succeeds, so a failed
        // start leaves no "scr_recorder" entry.
        XBShakeManager manager = XBShakeManager.getInstance();
        // Locks on the shared manager so detectors is not changed by two threads at once.
        synchronized (manager) {
            Logger.d("LuckyDogShakeManager", "addShakeListener() on call; businessName = scr_recorder, type = 1");
            String msg;
            if (TextUtils.isEmpty("scr_recorder")) {
                msg = "addShakeListener() listener is null or businessName is null,return false;";
            } else {
                // Calls stopDetector before a new detector is created when the "scr_recorder" key
                // is already present.
                if (manager.detectors.containsKey("scr_recorder")) {
                    Logger.d("LuckyDogShakeManager", "addShakeListener() 已经包含这个businessId，先进行移除");
                    manager.stopDetector();
                }
                XBShakeDetector detector = XBShakeDetectorFactory.create(this);
                if (manager.sensorManager == null) {
                    manager.sensorManager = (SensorManager) ScrRecorderConfigManager.Singleton.INSTANCE.context.getSystemService("sensor");
                }
                boolean isSuccess = detector.start(manager.sensorManager);
                if (isSuccess) {
                    manager.detectors.put("scr_recorder", detector);
                }
                msg = "addShakeListener() return  isSuccess = " + isSuccess;
            }
            Logger.d("LuckyDogShakeManager", msg);
        }
    }

    /**
     * With a live top activity, shows a confirm dialog whose confirm enables the notify setting
     * and rebuilds the service notification, while cancel does nothing. Otherwise it opens
     * notification settings and shows the tip as a toast instead.
     */
    private void tryShowGuideNotifyDialog() {
        Logger.d("ScrRecorderController", "NOTIFY_CLOSE: 通知栏开关关闭了");
        Activity topActivity = LifecycleSDK.getTopActivity();
        if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()) {
            ScrUtils.openNotificationSettings(topActivity);
            XBToast.makeToast(XBApplication.instance, 0, UIUtils.getString(R.string.guide_notify_dialog_tips)).show();

        } else {
            final ConfirmDialog dialog = new ConfirmDialog(topActivity, UIUtils.getString(R.string.guide_notify_dialog_title),
                    UIUtils.getString(R.string.guide_notify_dialog_tips), new ICallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    ScrSettingDataHelper.Singleton.instance.setNotifyEnabled(true);
                    ScrRecorderManager.Singleton.INSTANCE.initServiceNotify2();
                }
            });
            dialog.show();
        }
    }

    /**
     * 前台时弹出权限提示条，否则展示引导弹窗
     */
    private void tryShowRequestPermission(JSONObject data) {
        // The snackbar path needs the app in the foreground and a top activity that is neither
        // finishing nor destroyed, and it casts that activity to AppCompatActivity. Otherwise the
        // main activity is started with permission=guide_dialog.
        XBEventUtils.logButtonClick(-1, "xb_permission_error", "ScrRecorderController");
        Activity topActivity = LifecycleSDK.getTopActivity();
        if (LifecycleSDK.isForeground() && topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
            PermissionTopSnackBarFactory.INSTANCE.showTopSnackbar((AppCompatActivity) topActivity,
                    UIUtils.getString(R.string.audio_permission_title),
                    UIUtils.getString(R.string.audio_permission_tips),
                    new IPermissionListener() {
                        @Override
                        public void onOk(PermissionManager.OnRequestPermissionsCallback callback) {
                            // The permission request runs only when the user taps OK, using the
                            // same activity and error data.
                            PermissionHelper.requestAudioPermissionWithConfig(topActivity, data, callback);
                        }
                    });
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("permission", "guide_dialog");
            ScrUtils.startMainActivity(XBApplication.instance, params);
        }

    }

    /**
     * Returns the absolute path, or "" when path is null; callers treat "" as "no file" and skip
     * the preview.
     */
    private String scanMediaFile(File path) {
        String filePath = "";
        if (path != null) {
            filePath = path.getAbsolutePath();
            // Null MIME types and a null callback let the scanner infer the type, and no
            // completion is awaited.
            MediaScannerConnection.scanFile(XBApplication.instance, new String[]{filePath}, null, null);
        }
        return filePath;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because callers pass the application context, not an
     * Activity.
     */
    private static void forwardDialog(Context context, Class<?> dialogClass) {
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, dialogClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Null data is read as message "" and code -1. Example: the first ERROR with key_err_cde 112
     * sets micRetried, clears the granted permission and the media projection, and starts
     * recording again. A second 112 before RECORDING resets the flag and falls through to the
     * message check.
     */
    private boolean tryHandleAudioRecordErr(JSONObject data) {
        try {
            String errMsg = data == null ? "" : data.optString("key_err_msg", "");
            int errCod = data == null ? -1 : data.optInt("key_err_cde", -1);
            if (errCod == 112 && !micRetried) {
                Logger.d("ScrRecorderController", "tryHandleAudioError() 内录的recorder创建失败，可以重置权限，然后重新开始录制；");
                micRetried = true;
                ScrRecorderManager.Singleton.INSTANCE.setGrantedPermission2(false);
                XBCodecHelper.getInstance().mediaProjection = null;
                ScrRecorderManager.Singleton.INSTANCE.startScreenRecord2(null, true);
                return true;
            }

            // Only a message containing "mic_start_error" shows the audio error dialog; any other
            // message returns false, so the next handler is tried.
            boolean audioErr = !TextUtils.isEmpty(errMsg) && errMsg.contains("mic_start_error");
            if (!audioErr) {
                return false;
            }

            Logger.d("ScrRecorderController", "tryHandleAudioError() 声音错误，麦克风被占用导致");
            forwardDialog(XBApplication.instance, AudioErrorActivityDialog.class);
            return true;
        } catch (Throwable e) {
            Logger.e("ScrRecorderController", e.getLocalizedMessage(), e);
            return false;
        }
    }

    private boolean tryHandleBluetoothRecordErr(JSONObject data) {
        try {
            String errMsg = data == null ? "" : data.optString("key_err_msg", "");
            // Only messages that begin with "bluetooth_link_error_" are claimed; a match anywhere
            // else in the text does not count.
            boolean audioErr = !TextUtils.isEmpty(errMsg) && errMsg.startsWith("bluetooth_link_error_");
            if (!audioErr) {
                return false;
            }

            Logger.d("ScrRecorderController", "tryHandleBluetoothRecordErr() 为蓝牙链接异常");
            forwardDialog(XBApplication.instance, BluetoothActivityDialog.class);
            return true;
        } catch (Throwable e) {
            Logger.e("ScrRecorderController", e.getLocalizedMessage(), e);
            return false;
        }
    }
}
