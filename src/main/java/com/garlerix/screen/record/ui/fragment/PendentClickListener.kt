/*
 * Debounced click that opens the VIP page through GlobalSDK, passing "pendent" as the second
 * argument.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.global.api.GlobalSDK

class PendentClickListener(private val fragment: MyVideoFragment): DebouncingOnClickListener() {
    override fun doClick(v: View?) {
        GlobalSDK.openVipPage(fragment.activity, "pendent")
    }
}
