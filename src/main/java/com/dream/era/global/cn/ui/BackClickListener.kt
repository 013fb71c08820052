package com.dream.era.global.cn.ui

import android.view.View

/**
 * Back icon of the account page: closes the page.
 */
class BackClickListener(private val activity: AccountDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
