package com.dream.era.global.api.manager

import com.dream.era.global.api.IGlobalSDKApi

/**
 * 全局 SDK 的依赖管理：按类名加载实现类（keep 包下的 GlobalSDKImpl）。
 * Answers null when the implementation is not in the app, so callers fall back to their defaults.
 */
object DependManager {
    private const val IMPL_CLASS = "com.dream.era.global.cn.keep.GlobalSDKImpl"

    var debug: Boolean = false

    private var globalSDKApi: IGlobalSDKApi? = null

    @JvmStatic
    @Synchronized
    fun getGlobalSDKApi(): IGlobalSDKApi? {
        if (globalSDKApi == null) {
            globalSDKApi = try {
                Class.forName(IMPL_CLASS).getDeclaredConstructor().newInstance() as IGlobalSDKApi
            } catch (e: Throwable) {
                null
            }
        }
        return globalSDKApi
    }
}
