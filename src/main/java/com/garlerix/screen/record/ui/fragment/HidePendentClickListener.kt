/*
 * Debounced close for the VIP pendent: it sets vipPendentLayout to GONE, which removes it from
 * layout entirely.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

import com.dream.era.common.listener.DebouncingOnClickListener

class HidePendentClickListener(private val fragment: MyVideoFragment): DebouncingOnClickListener() {
    override fun doClick(v: View?) {
        fragment.vipPendentLayout.visibility = View.GONE
    }
}
