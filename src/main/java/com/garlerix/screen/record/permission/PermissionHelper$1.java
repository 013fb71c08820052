/*
 * Wraps a permission callback for requestAudioPermissionWithConfig. Each result is forwarded to
 * the optional inner callback. When the request finishes, the wrapper also starts screen recording
 * with crop border settings taken from the stored JSON config.
 */
package com.garlerix.screen.record.permission;

import com.garlerix.screen.codec.api.CropBorderParams;
import com.garlerix.screen.record.feature.croprecord.CropRecorderManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;

import org.json.JSONObject;

class PermissionHelper$1 implements PermissionManager.OnRequestPermissionsCallback {
    public final PermissionManager.OnRequestPermissionsCallback callback;
    public final JSONObject config;

    public PermissionHelper$1(PermissionManager.OnRequestPermissionsCallback callback, JSONObject config) {
        this.callback = callback;
        this.config = config;
    }

    /**
     * The inner callback runs first. Recording then starts on every finish, whether or not an
     * inner callback was given.
     */
    @Override
    public final void onRequestFinished(int requestCode) {
        PermissionManager.OnRequestPermissionsCallback onRequestPermissionsCallback = this.callback;
        if (onRequestPermissionsCallback != null) {
            onRequestPermissionsCallback.onRequestFinished(requestCode);
        }
        // The config is parsed only here, at finish time, not when the wrapper is built.
        CropBorderParams cropBorderParams = CropRecorderManager.parseParams(this.config);
        ScrRecorderManager.getInstance().startScreenRecord2(cropBorderParams, false);
    }

    /**
     * A denial is only forwarded, and recording does not start.
     */
    @Override
    public final void onPermissionDenied(String permission) {
        PermissionManager.OnRequestPermissionsCallback onRequestPermissionsCallback = this.callback;
        if (onRequestPermissionsCallback != null) {
            onRequestPermissionsCallback.onPermissionDenied(permission);
        }
    }
}
