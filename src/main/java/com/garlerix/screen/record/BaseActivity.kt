/*
 * Gives every subclass two shared behaviors: it wraps the base context through MultiLanguages, and
 * it routes permission results to the callback stored in PermissionManager's singleton. A result
 * that contains any denied permission reports only the first denied one, and otherwise the request
 * code is reported as finished. In both cases the stored reference is cleared after delivery.
 */
package com.garlerix.screen.record

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.dream.era.common.language.MultiLanguages
import com.garlerix.screen.record.permission.PermissionManager

abstract class BaseActivity : AppCompatActivity() {

    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Empty or mismatched arrays return before any callback, and the stored reference is left
        // uncleared.
        if (grantResults.isEmpty() || permissions.isEmpty() || permissions.size != grantResults.size) {
            return
        }
        var deniedIndex = -1
        var i = 0
        val length1 = grantResults.size
        while (true) {
            if (i >= length1) {
                break
            }
            // 0 is PackageManager.PERMISSION_GRANTED, so the scan stops at the first non-granted
            // entry, for example grants [0, -1, -1] give deniedIndex 1.
            if (grantResults[i] != 0) {
                deniedIndex = i
                break
            }
            i++
        }
        if (deniedIndex >= 0) {
            // 被拒绝的权限
            val manager = PermissionManager.getInstance()
            val permission = permissions[deniedIndex]
            // Without a stored reference, or with a cleared one, the result is dropped silently.
            val ref = manager.callbackRef ?: return
            val callback = ref.get() as PermissionManager.OnRequestPermissionsCallback?
            if (callback != null) {
                callback.onPermissionDenied(permission)
                manager.callbackRef!!.clear()
            }
            return
        }
        val manager2 = PermissionManager.getInstance()
        val ref2 = manager2.callbackRef ?: return
        val callback2 = ref2.get() as PermissionManager.OnRequestPermissionsCallback?
        if (callback2 != null) {
            callback2.onRequestFinished(requestCode)
            manager2.callbackRef!!.clear()
        }
    }

    /**
     * Marked final so subclasses cannot skip the language wrapping.
     */
    final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(MultiLanguages.wrapContext(base))
    }
}
