/*
 * Gives the screen recorder one place for Android runtime permissions: granted-state checks,
 * permission requests, and a dialog explaining denied permissions. The static checks choose the
 * permission name by SDK level. hasAudioStoragePermission and requestStoragePermission make the
 * same choice, so the check and the request always agree. When permissions are refused,
 * showPermissionDialog builds text from the descriptions of the ones still not granted, places it
 * into a template, and offers a button that opens the app's settings page. Requests go through the
 * holder-created singleton, which keeps the latest callback only softly.
 */
package com.garlerix.screen.record.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dream.era.common.utils.Logger;
import com.garlerix.sound.record.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class PermissionManager {

    /**
     * Maps a permission name to the string resource that explains it. READ and WRITE external
     * storage share one text, and so do both calendar permissions. If both of a pair are denied,
     * the same text appears twice in the built description. The map is public, static and mutable,
     * so any entry added elsewhere also becomes eligible for the denied description.
     */
    public static final HashMap<String, Integer> permissionDescriptions = new HashMap<>();

    static {
        permissionDescriptions.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION);
        permissionDescriptions.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE);
        permissionDescriptions.put(Manifest.permission.READ_MEDIA_IMAGES, R.string.REQUEST_PERMISSION_READ_MEDIA_IMAGES);
        permissionDescriptions.put(Manifest.permission.READ_MEDIA_VIDEO, R.string.REQUEST_PERMISSION_READ_MEDIA_VIDEOS);
        permissionDescriptions.put(Manifest.permission.READ_MEDIA_AUDIO, R.string.REQUEST_PERMISSION_READ_MEDIA_AUDIOS);
        permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE);
        permissionDescriptions.put(Manifest.permission.READ_SMS, R.string.REQUEST_PERMISSION_DESCRIPT_SMS);
        permissionDescriptions.put(Manifest.permission.READ_CONTACTS, R.string.REQUEST_PERMISSION_DESCRIPT_CONTACT);
        permissionDescriptions.put(Manifest.permission.CAMERA, R.string.REQUEST_PERMISSION_DESCRIPT_CAMERA);
        permissionDescriptions.put(Manifest.permission.READ_CALENDAR, R.string.REQUEST_PERMISSION_DESCRIPT_CALENDAR);
        permissionDescriptions.put(Manifest.permission.WRITE_CALENDAR, R.string.REQUEST_PERMISSION_DESCRIPT_CALENDAR);
        permissionDescriptions.put(Manifest.permission.RECORD_AUDIO, R.string.REQUEST_PERMISSION_DESCRIPT_AUDIO);
        // The literal name here is the same one that isNotificationPermissionGranted checks, so a
        // denied notification permission still finds its description.
        permissionDescriptions.put("android.permission.POST_NOTIFICATIONS", R.string.REQUEST_PERMISSION_POST_NOTIFICATIONS);
    }

    /**
     * The holder class is initialised on first access, so the instance is created lazily, exactly
     * once, by the JVM's class-initialisation rules.
     */
    public static PermissionManager getInstance() {
        return PermissionManagerHolder.INSTANCE;
    }

    /**
     * 检测是否有所有通知权限
     */
    public static boolean isNotificationPermissionGranted(Activity context) {
        // From API 33 notifications are a runtime permission, so the grant state is checked. Below
        // that level, the result is whether the user has notifications enabled for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Logger.d("PermissionManager", "checkNotificationPermission() target 33 走权限判断流程");
            return hasPermission(context, "android.permission.POST_NOTIFICATIONS");
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * 检测读取音频或写入存储的权限
     */
    public static boolean hasAudioStoragePermission(Context context) {
        String permission;
        // API 33 and above use the audio-only media permission, and older versions use
        // write-external-storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_AUDIO;
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        return hasPermission(context, permission);
    }

    /**
     * 检测权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Returns false for a null context or a null or empty permission name instead of asking
        // the system. Otherwise it returns true only when the permission is granted.
        return context != null && !TextUtils.isEmpty(permission) &&
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null for a null activity or a null or empty array, otherwise a string that may be
     * empty. Each permission that is not granted, is in the map and has a positive id has its text
     * appended with no separator. The full-width semicolon is added only when that permission sits
     * at the last array index. For example, with CAMERA and RECORD_AUDIO both denied, the result
     * is the camera text, then the audio text, then the semicolon.
     */
    public static String buildDeniedDescription(Activity activity, String[] permissions) {
        if (activity == null || permissions == null || permissions.length <= 0) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // i advances for every element, including granted or unmapped ones, so the last-index test
        // refers to the array position.
        int i = 0;
        for (String permission : permissions) {
            if (!hasPermission(activity, permission) && permissionDescriptions.containsKey(permission)) {
                Integer integer = permissionDescriptions.get(permission);
                if (integer > 0) {
                    int len = permissions.length - 1;
                    stringBuilder.append(activity.getString(integer));
                    if (i == len) {
                        stringBuilder.append("；");
                    }
                }
            }
            i++;
        }

        return stringBuilder.toString();
    }

    /**
     * A dialog appears only when the description is non-empty, which needs at least one denied
     * permission that has a mapped text. Any Throwable, such as a null activity or a template
     * whose format doesn't match, is only logged.
     */
    public static void showPermissionDialog(final Activity activity, String[] permissions) {
        Logger.d("PermissionManager", "tryShowPermissionDialog called()");
        try {
            Resources resources = activity.getResources();
            String template = resources.getString(R.string.REQUEST_PERMISSION_DENIED_DESCRIPTION);
            String description = buildDeniedDescription(activity, permissions);
            if (!TextUtils.isEmpty(description)) {
                // The template's format specifier receives the joined description string.
                String message = String.format(template, description);
                Logger.d("PermissionManager", "tryShowPermissionDialog description 不为空，尝试弹窗");
                showSimpleDialog(activity, message);
            } else {
                Logger.d("PermissionManager", "tryShowPermissionDialog 没有找到权限文案，permissions = " + permissions);
            }
        } catch (Throwable e) {
            Logger.e("PermissionManager", e.getMessage());
        }
    }

    /**
     * Touching outside the dialog does not close it. The negative button only dismisses it.
     */
    private static void showSimpleDialog(final Activity activity, String message) {
        Logger.d("PermissionManager", "showSimpleDialog() called()");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //启动app的设置
                        try {
                            // The package URI makes the settings screen show this app's own
                            // details page. If it can't be started, the error is printed and the
                            // dialog closes as usual.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName())
                            );
                            activity.startActivity(intent);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Asks for the same permission that hasAudioStoragePermission checks, with request code 2002.
     * A null activity returns without touching the callback.
     */
    public final void requestStoragePermission(Activity activity, OnRequestPermissionsCallback callback) {
        Logger.d("PermissionManager", "requestOnlyStoragePermission() called; ");
        if (activity == null) {
            Logger.d("PermissionManager", "requestOnlyStoragePermission() params is null; return");
            return;
        }

        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_AUDIO;
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        requestPermissionsWithCallback(activity,
                new String[]{permission},
                2002,
                callback);
    }

    /**
     * Activity.requestPermissions needs API 23 or above. The callback is stored only after that
     * call returns without throwing. Each call replaces the previous reference, so only the most
     * recent callback is kept.
     */
    public final void requestPermissionsWithCallback(
            Activity activity,
            String[] permissions,
            int requestCode,
            OnRequestPermissionsCallback callback
    ) {
        Logger.d("PermissionManager", "requestPermissions() called; ");
        if (activity == null) {
            Logger.d("PermissionManager", "requestPermissions() params is null; return");
            return;
        }

        try {
            activity.requestPermissions(permissions, requestCode);
            callbackRef = new SoftReference<>(callback);
        } catch (Throwable e) {
            Logger.e("PermissionManager", e.getMessage(), e);
        }
    }

    /**
     * The garbage collector may clear a soft reference under memory pressure, so get() can return
     * null even after a callback was stored.
     */
    public SoftReference callbackRef;

    public static class PermissionManagerHolder {
        public static final PermissionManager INSTANCE = new PermissionManager();
    }

    public interface OnRequestPermissionsCallback {

        /**
         * 权限请求完成
         */
        void onRequestFinished(int requestCode);

        /**
         * 权限拒绝
         */
        void onPermissionDenied(String permission);
    }

}
