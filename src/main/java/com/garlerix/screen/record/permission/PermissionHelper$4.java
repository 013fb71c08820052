/*
 * Wraps a permission callback for requestCameraPermission. A finish is forwarded as is to the
 * optional inner callback. On denial, the permission dialog is shown for the full array that was
 * requested.
 */
package com.garlerix.screen.record.permission;

import android.app.Activity;

class PermissionHelper$4
implements PermissionManager.OnRequestPermissionsCallback {
    public final PermissionManager.OnRequestPermissionsCallback callback;
    public final Activity activity;
    public final String[] permissions;

    public PermissionHelper$4(PermissionManager.OnRequestPermissionsCallback callback, Activity activity, String[] permissions) {
        this.callback = callback;
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onRequestFinished(int requestCode) {
        PermissionManager.OnRequestPermissionsCallback onRequestPermissionsCallback = this.callback;
        if (onRequestPermissionsCallback != null) {
            onRequestPermissionsCallback.onRequestFinished(requestCode);
        }
    }

    /**
     * The order is the reverse of the audio wrapper: the dialog is requested first, and the inner
     * callback is told of the denial afterwards.
     */
    @Override
    public final void onPermissionDenied(String permission) {
        // The stored array is used rather than the single denied permission, so the dialog lists
        // every permission of the request.
        PermissionManager.getInstance().showPermissionDialog(this.activity, this.permissions);
        PermissionManager.OnRequestPermissionsCallback onRequestPermissionsCallback = this.callback;
        if (onRequestPermissionsCallback != null) {
            onRequestPermissionsCallback.onPermissionDenied(permission);
        }
    }
}
