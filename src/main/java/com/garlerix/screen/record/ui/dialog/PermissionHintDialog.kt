/*
 * Top dialog that also acts as a permission request callback. It dismisses itself when the request
 * finishes, but only if it is still showing, and it ignores individual denied permissions.
 */
package com.garlerix.screen.record.ui.dialog

import com.dream.era.common.base.TopDialogBase
import com.garlerix.screen.record.permission.PermissionManager

class PermissionHintDialog  : TopDialogBase(),
    PermissionManager.OnRequestPermissionsCallback {

    override fun onPermissionDenied(permission: String?) {
    }

    override fun onRequestFinished(permissionCode: Int) {
        if (this.isShowing) {
            dismiss()
        }
    }

    companion object {
    }
}
