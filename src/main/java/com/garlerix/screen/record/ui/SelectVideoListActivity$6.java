/*
 * Permission listener handed to the top snackbar when storage access is missing. On onOk it asks
 * PermissionManager for storage permission, wrapping the supplied callback so that the video list
 * loads once the request completes.
 */
package com.garlerix.screen.record.ui;

import com.garlerix.screen.record.permission.PermissionManager;
import com.garlerix.screen.record.ui.dialog.IPermissionListener;

    class SelectVideoListActivity$6 implements IPermissionListener {
    public final SelectVideoListActivity activity;

    public SelectVideoListActivity$6(SelectVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOk(PermissionManager.OnRequestPermissionsCallback callback) {
        PermissionManager.getInstance().requestStoragePermission(activity, new SelectVideoListActivity$6$1(this, callback));
    }
}
