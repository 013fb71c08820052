/*
 * Hides permissionLayout by setting it to GONE; this plain click listener has no debounce.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

class HidePermissionClickListener(private val fragment: MyVideoFragment): View.OnClickListener {
    override fun onClick(p0: View?) {
        fragment.permissionLayout.visibility = View.GONE
    }
}
