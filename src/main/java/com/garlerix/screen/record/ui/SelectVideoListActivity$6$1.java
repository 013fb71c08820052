/*
 * Wraps the caller's storage-permission callback: both events are forwarded unchanged, and once
 * the request finishes the picker's startLoading runs, whatever deniedNum reports.
 */
package com.garlerix.screen.record.ui;

import com.garlerix.screen.record.permission.PermissionManager;

    class SelectVideoListActivity$6$1 implements PermissionManager.OnRequestPermissionsCallback {
    public final SelectVideoListActivity$6 outer;
    public final PermissionManager.OnRequestPermissionsCallback callback;

    public SelectVideoListActivity$6$1(SelectVideoListActivity$6 outer, PermissionManager.OnRequestPermissionsCallback callback) {
        this.outer = outer;
        this.callback = callback;
    }


    @Override
    public final void onPermissionDenied(String permission) {
        callback.onPermissionDenied(permission);
    }


    @Override
    public final void onRequestFinished(int deniedNum) {
        callback.onRequestFinished(deniedNum);
        // Loading starts after the forwarded callback and even when permissions were denied;
        // startLoading's loading flag keeps a second query from starting while one is running.
        outer.activity.startLoading();
    }
}
