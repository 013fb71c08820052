package com.garlerix.screen.record.ui.adapter

import android.view.View

/**
 * Routes a click on one audio block to the adapter's listener, using the position given when the
 * listener was built.
 */
class AudioBlockClickListener(
    private val adapter: AudioBlockAdapter,
    private val bean: AudioBlockAdapter.AudioBlockBean,
    private val position: Int,
    private val action: Int,
) : View.OnClickListener {
    // action 0 reports a plain block click, any other value the block's action click
    override fun onClick(view: View?) {
        when (action) {
            0 -> adapter.listener.onBlockSelected(bean, position)
            else -> adapter.listener.onBlockDeleted(bean, position)
        }
    }
}
