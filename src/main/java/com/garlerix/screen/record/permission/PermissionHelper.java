/*
 * Static checks and requests for the permissions the screen recorder uses: microphone, camera,
 * overlay and exemption from battery optimization. Requests go through PermissionManager with
 * request code 2002 and one of the PermissionHelper$ callback wrappers. When the permission is
 * already held, the caller's callback is invoked directly without any request.
 * tryShowFloatPermission2 shows a guide dialog when overlay drawing is not allowed and stores the
 * result in XBFloatViewManager.
 */
package com.garlerix.screen.record.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager;
import com.garlerix.screen.record.ui.dialog.FloatPermissionGuideDialog;

import org.json.JSONObject;

/**
 * 手机权限处理工具类
 */
public class PermissionHelper {


    public static boolean hasAudioPermission(Context context) {
        Logger.d("PermissionHelper", "checkAudioPermission() called");
        boolean hasPermission = PermissionManager.getInstance()
                .hasPermission(context, Manifest.permission.RECORD_AUDIO);
        Logger.d("PermissionHelper", "checkAudioPermission() 最终返回权限结果：res = " + hasPermission);
        return hasPermission;
    }

    public static boolean hasCameraPermission(Context context) {
        if (context == null) {
            Logger.error("PermissionHelper", "checkCameraPermission() context为空了，返回false");
            return false;
        }
        return PermissionManager.getInstance().hasPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * 判断存储和悬浮窗权限是否都已开启
     */
    public static boolean hasStorageAndFloatPermission(Context context) {
        if (context == null) {
            Logger.error("PermissionHelper", "checkStorageAndFloatPermission() context为空了，返回false");
            return false;
        }
        // 1.判断存储和录音权限
        boolean hasAudioAndStoragePermission = PermissionManager.getInstance().hasAudioStoragePermission(context);
        // 2.悬浮窗权限
        boolean hasFloatPermission = FloatPermissionUtils.isFloatPermissionGranted(context);
        // Both checks have already run before logging, so the overlay check is not skipped when
        // the audio and storage check fails.
        Logger.d("PermissionHelper", "checkStorageAndFloatPermission() res: " + (hasAudioAndStoragePermission && hasFloatPermission));
        return hasAudioAndStoragePermission && hasFloatPermission;
    }


    /**
     * Returns false when the power service is unavailable, so a missing service reads as "not
     * exempt".
     */
    public static boolean isIgnoringBatteryOptimizations(Activity activity) {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(AppUtils.getPackageName());
        }
        return isIgnoring;
    }

    /**
     * Opens the system prompt asking to exempt this app. Any exception from starting it, such as
     * no activity handling the action, is only logged.
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + AppUtils.getPackageName()));
            activity.startActivity(intent);

        } catch (Exception e) {
            Logger.d("PermissionHelper", e.getLocalizedMessage());
        }
    }

    /**
     * 申请录音权限，授权后按配置开始录屏
     */
    public static void requestAudioPermissionWithConfig(Activity activity, JSONObject config, PermissionManager.OnRequestPermissionsCallback callback) {
        // The PermissionHelper$1 wrapper makes recording start both after a fresh grant and when
        // the microphone permission was already held.
        PermissionHelper.requestStorageAndAudioPermission(activity, new PermissionHelper$1(callback, config));
    }

    /**
     * 申请摄像头权限
     */
    public static void requestCameraPermission(Activity activity, PermissionManager.OnRequestPermissionsCallback callback) {

        // When the camera permission is already granted, the callback gets 0 at once and no
        // request is made. The callback must not be null on this path.
        if (PermissionManager.getInstance().hasPermission(activity, Manifest.permission.CAMERA)) {
            callback.onRequestFinished(0);
            return;
        }
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // The camera request uses the same request code, 2002, as the audio request.
        int requestCode = 2002;
        PermissionManager.getInstance().requestPermissionsWithCallback(activity, permissions, requestCode, new PermissionHelper$4(callback, activity, permissions));
    }

    /**
     * 申请录音权限
     */
    public static void requestStorageAndAudioPermission(Activity activity, PermissionManager.OnRequestPermissionsCallback callback) {
        Logger.d("PermissionHelper", "tryShowStorageAndAudioPermission() called;");
        // 获取录音权限
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        if (!PermissionManager.getInstance().hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            int requestCode = 2002;
            PermissionManager.getInstance().requestPermissionsWithCallback(activity, permissions, requestCode, new PermissionHelper$3(activity, callback));
        } else {
            Logger.d("PermissionHelper", "tryShowStorageAndAudioPermission() 本来有权限 检查悬浮窗");
            // The callback gets 2002 directly, the same code a real request would use, and must
            // not be null here. Through requestAudioPermissionWithConfig this starts recording
            // immediately.
            callback.onRequestFinished(2002);
        }
    }


    /**
     * 检查悬浮窗权限，没有时显示引导弹窗
     */
    public static void tryShowFloatPermission2(Activity activity) {
        Logger.d("PermissionHelper", "tryShowFloatPermission() called;");
        // 3.悬浮窗权限
        boolean hasFloatPermission = FloatPermissionUtils.isFloatPermissionGranted(activity);
        if (!hasFloatPermission) {
            Logger.d("FloatPermissionUtils", "showDialogFloatPermissionSettings() called;");
            // The guide dialog is shown only while the activity is alive, since a dialog cannot
            // attach to a finishing or destroyed activity.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                new FloatPermissionGuideDialog(activity, null).show();
            } else {
                Logger.error("FloatPermissionUtils", "showDialogFloatPermissionSettings() 失败 error activity is finish；");
            }
        }
        // The overlay state is stored on every call, whether it is granted or not.
        XBFloatViewManager.getInstance().setHasPermission(hasFloatPermission);
    }

}
