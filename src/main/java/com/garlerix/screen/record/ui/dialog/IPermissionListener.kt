package com.garlerix.screen.record.ui.dialog

import com.garlerix.screen.record.permission.PermissionManager

/**
 * Lets a component receive the callback for a permission request.
 */
interface IPermissionListener {
    fun onOk(onRequestPermissionsCallback: PermissionManager.OnRequestPermissionsCallback)
}
