/*
 * On click, it requests notification permission for the fragment's activity and passes a callback
 * that holds this listener so the fragment can be reached later.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

import com.garlerix.screen.record.permission.PermissionManager

class NotificationPermissionClickListener(val fragment: MyVideoFragment): View.OnClickListener {
    override fun onClick(p0: View?) {
        PermissionManager.getInstance().requestNotificationPermission(fragment.activity, NotificationPermissionCallback(this))

    }
}
