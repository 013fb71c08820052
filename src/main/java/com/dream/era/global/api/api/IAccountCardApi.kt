/*
 * Declares how a host creates an account card view and signals its visibility changes.
 */
package com.dream.era.global.api.api

import android.app.Activity
import android.view.ViewGroup

/**
 * 账户卡片管理接口
 * 定义卡片视图创建和生命周期管理
 */
interface IAccountCardApi {
    fun createCardView(activity: Activity): ViewGroup?
    fun onShow()
    fun onHide()
}
