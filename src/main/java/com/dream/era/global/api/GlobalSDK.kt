package com.dream.era.global.api

import android.content.Context
import com.dream.era.global.api.manager.DependManager
import com.garlerix.screen.record.BaseActivity

/**
 * With no SDK from DependManager, calls do nothing or return "" or false. A null config value also
 * becomes "".
 */
object GlobalSDK {
    fun getConfig(key: String?): String {
        return DependManager.getGlobalSdkApi()?.getConfigValue(key) ?: ""
    }

    fun isVip(): Boolean {
        return DependManager.getGlobalSdkApi()?.isVip() ?: false
    }

    fun openVipPage(context: Context, enterFrom: String) {
        DependManager.getGlobalSdkApi()?.openVipPage(context, enterFrom)
    }

    fun openVipGoldPage(context: BaseActivity, enterFrom: String?) {
        DependManager.getGlobalSdkApi()?.openVipGoldPage(context, enterFrom)
    }





}
