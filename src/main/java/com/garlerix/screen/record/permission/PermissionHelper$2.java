/*
 * A permission callback that only logs when a request finishes. On denial it shows the permission
 * dialog for the denied permission, passing null instead of an activity.
 */
package com.garlerix.screen.record.permission;

import com.dream.era.common.utils.Logger;

class PermissionHelper$2
implements PermissionManager.OnRequestPermissionsCallback {
    PermissionHelper$2() {
    }

    @Override
    public final void onRequestFinished(int requestCode) {
        Logger.d("PermissionHelper", "tryShowStorageAndAudioPermission() onGranted() \u6709\u6743\u9650\u4e86\u76f4\u63a5\u5f00\u59cb");
    }

    @Override
    public final void onPermissionDenied(String permission) {
        Logger.d("PermissionHelper", "tryShowStorageAndAudioPermission() onDenied() \u6388\u6743\u5931\u8d25\uff0c\u5f15\u5bfc\u53bb\u8bbe\u7f6e\u91cc\u5f00\u542f\u6743\u9650");
        PermissionManager permissionManager = PermissionManager.getInstance();
        // The single denied permission is wrapped in a one-element array because
        // showPermissionDialog takes an array.
        String[] stringArray = new String[]{permission};
        permissionManager.showPermissionDialog(null, stringArray);
    }
}
