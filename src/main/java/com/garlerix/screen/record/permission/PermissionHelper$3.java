/*
 * Wraps a permission callback for requestStorageAndAudioPermission. Results are logged and
 * forwarded to the optional inner callback. On denial it additionally shows the permission dialog
 * over the activity it was built with, for the permission that was denied.
 */
package com.garlerix.screen.record.permission;

import android.app.Activity;

import com.dream.era.common.utils.Logger;

class PermissionHelper$3
implements PermissionManager.OnRequestPermissionsCallback {
    public final PermissionManager.OnRequestPermissionsCallback callback;
    public final Activity activity;

    /**
     * The activity is kept so the denial dialog can be shown over it later. The callback may be
     * null, which every method checks.
     */
    public PermissionHelper$3(Activity activity, PermissionManager.OnRequestPermissionsCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onRequestFinished(int requestCode) {
        Logger.d("PermissionHelper", "tryShowStorageAndAudioPermission() onGranted() \u6709\u6743\u9650\u4e86\u76f4\u63a5\u5f00\u59cb");
        PermissionManager.OnRequestPermissionsCallback onRequestPermissionsCallback = this.callback;
        if (onRequestPermissionsCallback != null) {
            onRequestPermissionsCallback.onRequestFinished(requestCode);
        }
    }

    /**
     * The inner callback hears of the denial before the dialog is shown.
     */
    @Override
    public final void onPermissionDenied(String permission) {
        Logger.d("PermissionHelper", "tryShowStorageAndAudioPermission() onDenied() \u6388\u6743\u5931\u8d25\uff0c\u5f15\u5bfc\u53bb\u8bbe\u7f6e\u91cc\u5f00\u542f\u6743\u9650");
        PermissionManager.OnRequestPermissionsCallback onRequestPermissionsCallback = this.callback;
        if (onRequestPermissionsCallback != null) {
            onRequestPermissionsCallback.onPermissionDenied(permission);
        }
        PermissionManager permissionManager = PermissionManager.getInstance();
        Activity activity = this.activity;
        // Only the one denied permission goes into the dialog, not the whole requested set.
        String[] stringArray = new String[]{permission};
        permissionManager.showPermissionDialog(activity, stringArray);
    }
}
