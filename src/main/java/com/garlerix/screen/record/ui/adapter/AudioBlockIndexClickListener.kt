package com.garlerix.screen.record.ui.adapter

import android.view.View

/**
 * Reports an insert point to the adapter's listener. For example, index 2 with a nonzero action
 * reports 3.
 */
class AudioBlockIndexClickListener(
    private val adapter: AudioBlockAdapter,
    private val index: Int,
    private val action: Int,
) : View.OnClickListener {
    // action 0 reports the index itself, any other value the index after it
    override fun onClick(view: View?) {
        when (action) {
            0 -> adapter.listener.onPlusClicked(index)
            else -> adapter.listener.onPlusClicked(index + 1)
        }
    }
}
