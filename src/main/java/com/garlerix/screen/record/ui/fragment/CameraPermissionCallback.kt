/*
 * Confirm handler for the camera guide dialog: it requests camera permission and hands back a
 * result callback that keeps this object as its host.
 */
package com.garlerix.screen.record.ui.fragment

import com.dream.era.common.listener.ICallback
import com.garlerix.screen.record.permission.PermissionHelper

class CameraPermissionCallback(val host: CameraSwitchClickListener): ICallback {
    override fun onCancel() {}

    override fun onConfirm() {
        PermissionHelper.requestCameraPermission(host.fragment.activity,
            CameraPermissionResultCallback(this))
    }
}
