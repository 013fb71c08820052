/*
 * Static facade over the global SDK API returned by DependManager. When no API is available,
 * config reads return an empty string, isVip returns false, and both page openers do nothing.
 */
package com.dream.era.global.api

import android.content.Context
import com.dream.era.global.api.manager.DependManager
import com.garlerix.screen.record.BaseActivity

object GlobalSDK {
    @JvmStatic
    fun getConfig(key: String?): String {
        // This maps a null from either the missing API or the config lookup to an empty string.
        return DependManager.getGlobalSDKApi()?.getConfigValue(key) ?: ""
    }

    @JvmStatic
    fun isVip(): Boolean {
        return DependManager.getGlobalSDKApi()?.isVip() ?: false
    }

    @JvmStatic
    fun openVipPage(context: Context, enterFrom: String?) {
        DependManager.getGlobalSDKApi()?.openVipPage(context, enterFrom)
    }

    @JvmStatic
    fun openVipGoldPage(context: BaseActivity, enterFrom: String?) {
        DependManager.getGlobalSDKApi()?.openVipGoldPage(context, enterFrom)
    }





}
