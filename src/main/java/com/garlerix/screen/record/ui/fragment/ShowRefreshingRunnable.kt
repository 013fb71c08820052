/*
 * Turns the refresh layout's spinner on; this throws if refreshLayout is null.
 */
package com.garlerix.screen.record.ui.fragment

class ShowRefreshingRunnable(val fragment: MyVideoFragment) : Runnable {
    override fun run() {
        fragment.refreshLayout!!.isRefreshing = true
    }
}
