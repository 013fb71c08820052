/*
 * Forwards the permission dialog's confirm action to PermissionHelper's audio permission request
 * for the recording activity, passing the callback on unchanged.
 */
package com.garlerix.screen.record.ui

import com.garlerix.screen.record.permission.PermissionHelper
import com.garlerix.screen.record.permission.PermissionManager
import com.garlerix.screen.record.ui.dialog.IPermissionListener

// 权限监听器
class RecordingPermissionListener(private val activity: RecordingActivity) :
    IPermissionListener {
    override fun onOk(callback: PermissionManager.OnRequestPermissionsCallback) {
        PermissionHelper.requestAudioPermissionWithConfig(activity, null, callback)
    }
}
