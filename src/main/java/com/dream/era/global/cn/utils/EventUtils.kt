/*
 * Builds flat string-keyed maps for three VIP events (a purchase, a popup click and an activity
 * display) and passes each map to GlobalCnConfigManager.reportEvent under a fixed event name. All
 * three maps end with the same fields, read at call time: membership from SettingsManager, plus
 * the app id, version code and debug flag from the app config. Booleans are sent as the strings
 * "1" and "0".
 */
package com.dream.era.global.cn.utils

import com.dream.era.global.cn.GlobalCnConfigManager
import com.dream.era.global.cn.network.SettingsManager

import java.util.HashMap

/**
 * 事件上报工具类
 * <p>
 * 用于各种事件上报
 */
object EventUtils {

    /**
     * 上报购买 VIP
     */
    @JvmStatic
    fun reportVipPay(price: Int, vipName: String?, enterFrom: String?) {
        // A null VIP name or entry source becomes an empty string, while the price stays an Int.
        // If getAppConfig() returns null, the safe call yields null, so toString() stores the
        // literal text "null" under record_count_days and record_all_count, and is_force_vip falls
        // to "0".
        val eventMap = HashMap<String, Any>().apply {
            put("vip_name", vipName ?: "")
            put("vip_price", price)
            put("enter_From", enterFrom ?: "")
            put("is_vip", if (SettingsManager.getInstance().isMember) "1" else "0")
            put("record_count_days", GlobalCnConfigManager.getAppConfig()?.getAppId().toString())
            put("record_all_count", GlobalCnConfigManager.getAppConfig()?.getAppVersionCode().toString())
            put("is_force_vip", if (GlobalCnConfigManager.getAppConfig()?.isDebugMode() == true) "1" else "0")
        }
        GlobalCnConfigManager.reportEvent("pay_vip_event", eventMap)
    }

    /**
     * 上报 VIP 弹窗点击
     */
    @JvmStatic
    fun reportVipActivityClick(enterFrom: String?, vipName: String?, isLogin: Boolean, installWeixin: Boolean) {
        // Carries the same shared fields as reportVipPay, plus two flags from the caller:
        // isLogin=true and installWeixin=false give is_login "1" and install_weixin "0".
        val eventMap = HashMap<String, Any>().apply {
            put("enter_From", enterFrom ?: "")
            put("vip_name", vipName ?: "")
            put("is_login", if (isLogin) "1" else "0")
            put("install_weixin", if (installWeixin) "1" else "0")
            put("is_vip", if (SettingsManager.getInstance().isMember) "1" else "0")
            put("record_count_days", GlobalCnConfigManager.getAppConfig()?.getAppId().toString())
            put("record_all_count", GlobalCnConfigManager.getAppConfig()?.getAppVersionCode().toString())
            put("is_force_vip", if (GlobalCnConfigManager.getAppConfig()?.isDebugMode() == true) "1" else "0")
        }
        GlobalCnConfigManager.reportEvent("vip_activity_click_event", eventMap)
    }

    /**
     * 上报 VIP 活动展示
     */
    @JvmStatic
    fun reportVipActivityShow(enterFrom: String?) {
        // Sends only the entry source and the shared fields, with no VIP name or price.
        val eventMap = HashMap<String, Any>().apply {
            put("enter_From", enterFrom ?: "")
            put("is_vip", if (SettingsManager.getInstance().isMember) "1" else "0")
            put("record_count_days", GlobalCnConfigManager.getAppConfig()?.getAppId().toString())
            put("record_all_count", GlobalCnConfigManager.getAppConfig()?.getAppVersionCode().toString())
            put("is_force_vip", if (GlobalCnConfigManager.getAppConfig()?.isDebugMode() == true) "1" else "0")
        }
        GlobalCnConfigManager.reportEvent("vip_activity_show_event", eventMap)
    }
}
