/*
 * Asks to ignore battery optimizations, hides permissionLayout2 right away, and logs a click
 * event; the layout is hidden whatever the user then chooses.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

import com.garlerix.screen.record.permission.PermissionHelper
import com.garlerix.screen.record.utils.XBEventUtils

class OpenBatterySettingsClickListener(private val fragment: MyVideoFragment): View.OnClickListener {
    override fun onClick(p0: View?) {
        PermissionHelper.requestIgnoreBatteryOptimizations(fragment.activity)
        fragment.permissionLayout2.visibility = View.GONE
        XBEventUtils.logIgnoreBatteryOpt("click")
    }
}
