/*
 * Handles the outcome of the notification permission request that
 * NotificationPermissionClickListener starts, and reaches the fragment through that host listener.
 */
package com.garlerix.screen.record.ui.fragment

import android.widget.Toast

import app.text.StringLogUtils

import com.garlerix.screen.record.permission.PermissionManager
import com.garlerix.sound.record.R

class NotificationPermissionCallback(val host: NotificationPermissionClickListener): PermissionManager.OnRequestPermissionsCallback {
    override fun onPermissionDenied(permission: String) {
        // Wraps the single denied permission in an array for the shared permission dialog.
        PermissionManager.showPermissionDialog(host.fragment.activity, arrayOf(permission))
    }

    override fun onRequestFinished(requestCode: Int) {
        // 授权
        StringLogUtils.showToast(R.string.start_notify_success_restart, host.fragment.activity, Toast.LENGTH_SHORT)
        // After the toast, the tips text is switched to the notification-ok string from the
        // activity's resources.
        host.fragment.permissionTipsText.text = host.fragment.activity.resources.getString(R.string.permission_notification_ok)
    }
}
