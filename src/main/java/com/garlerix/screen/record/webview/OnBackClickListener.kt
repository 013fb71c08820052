package com.garlerix.screen.record.webview

import android.view.View

/**
 * Back icon of the web page: closes the page.
 */
class OnBackClickListener(private val activity: WebViewActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
