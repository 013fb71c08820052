/*
 * The contract that a global SDK implementation fulfils and that GlobalSDK forwards to. It has two
 * startup hooks, preInit taking a channel and init taking a GlobalConfig. It also covers VIP state
 * and pages, event reporting, device id, user time, login state and the account card.
 */
package com.dream.era.global.api

import android.app.Application
import android.content.Context
import com.dream.era.global.api.api.IAccountCardApi
import com.dream.era.global.api.config.GlobalConfig

interface IGlobalSDKApi {
    fun preInit(application: Application, channel: String)
    fun init(application: Application, config: GlobalConfig)

    fun isVip(): Boolean
    fun openVipPage(context: Context, enterFrom: String?)
    fun openVipGoldPage(context: Context, enterFrom: String?)
    fun onEventObject(context: Context, eventName: String, params: Map<String, Any?>)

    fun onKillProcess(context: Context)

    // debug 模式：强制vip
    fun setForceVipByDebug(forceVipByDebug: Boolean);
    fun isVipByDebug(): Boolean;
    fun getDeviceId(context: Context): String;
    // 用户时长
    fun sendCustomTimeS(time: Long)
    // 获取用户时长
    fun getUserTimeS(): Long

    /**
     * The result may be null, and GlobalSDK.getConfig turns that null into an empty string.
     */
    fun getConfigValue(key: String?): String?

    /**
     * 用户是否登录
     */
    fun isLogin(): Boolean

    fun getAccountCard(): IAccountCardApi
}
