/*
 * Hides permissionLayout2 by setting it to GONE; this plain listener has no debounce.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

class HidePermission2ClickListener(private val fragment: MyVideoFragment): View.OnClickListener {
    override fun onClick(p0: View?) {
        fragment.permissionLayout2.visibility = View.GONE
    }
}
