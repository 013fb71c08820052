/*
 * Wraps AccountItemLayout for the account card API: createCardView builds and keeps the layout,
 * onShow refreshes its account data, and onHide drops the reference.
 */
package com.dream.era.global.cn.manager

import android.app.Activity
import android.view.ViewGroup
import com.dream.era.global.api.api.IAccountCardApi
import com.dream.era.global.cn.view.AccountItemLayout

class AccountCardHolder : IAccountCardApi {
    private var itemLayout: AccountItemLayout? = null

    override fun createCardView(context: Activity): ViewGroup {
        // 创建并返回面板视图
        val layout =  AccountItemLayout(context)
        itemLayout = layout
        return layout
    }

    override fun onShow() {
        itemLayout?.updateAccount()
    }

    override fun onHide() {
        // After onHide, onShow does nothing until createCardView runs again.
        itemLayout = null
    }
}
