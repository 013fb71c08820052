/*
 * When the camera permission request finishes, it selects the camera button and shows the camera
 * floating window; a denial does nothing here.
 */
package com.garlerix.screen.record.ui.fragment

import com.garlerix.screen.record.permission.PermissionManager
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager

class CameraPermissionResultCallback(val host: CameraPermissionCallback): PermissionManager.OnRequestPermissionsCallback {
    override fun onPermissionDenied(permission: String) {}

    override fun onRequestFinished(requestCode: Int) {
        // host.host walks back through CameraPermissionCallback to the switch listener to reach
        // the fragment.
        host.host.fragment.cameraButton!!.isSelected = true
        XBFloatViewManager.getInstance().setCameraFloatVisible(true)
    }
}
