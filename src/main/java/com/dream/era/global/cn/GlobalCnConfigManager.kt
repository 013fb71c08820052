/*
 * Holds the host's Application and GlobalConfig in process-wide fields and forwards channel,
 * WebView URL, event and web page requests to the host's IAppConfig. Until init runs, every getter
 * falls back to null or an empty string, and the forwarding calls do nothing.
 */
package com.dream.era.global.cn

import android.app.Activity
import android.app.Application
import com.dream.era.global.api.config.GlobalConfig
import com.dream.era.global.api.config.IAppConfig
import com.dream.era.global.api.model.WebViewType
import java.util.HashMap

/**
 * 配置管理器
 * 持有宿主提供的全局配置
 */
internal object GlobalCnConfigManager {
    @JvmField
    var config: GlobalConfig? = null
    @JvmField
    var application: Application? = null
    var isInitialized = false
        private set

    /**
     * 初始化配置（在 GlobalSDKImpl 初始化时调用）
     */
    fun init(app: Application, globalConfig: GlobalConfig) {
        // Only the first call stores its arguments; later calls are ignored, even if they pass a
        // different config.
        if (isInitialized) return
        application = app
        config = globalConfig
        isInitialized = true
    }

    fun getAppConfig(): IAppConfig? {
        return config?.appConfig
    }

    fun getChannelId(): String {
        return config?.appConfig?.getChannelId() ?: ""
    }

    /**
     * 获取 WebView 页面 URL（从宿主 App 的 AppConfig 获取）
     */
    @JvmStatic
    fun getWebViewUrl(type: WebViewType): String {
        return config?.appConfig?.getWebViewUrl(type) ?: ""
    }

    /**
     * 上报事件（通过宿主 App 的 AppConfig 上报）
     */
    fun reportEvent(eventName: String?, params: HashMap<*, *>?) {
        config?.appConfig?.reportEvent(eventName, params)
    }

    /**
     * 打开网页（通过宿主 App 的 AppConfig 跳转）
     */
    @JvmStatic
    fun openWebPage(
        activity: Activity,
        url: String?,
        title: String
    ) {
        config?.appConfig?.openWebPage(activity, url, title)
    }
}
