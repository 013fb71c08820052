package com.dream.era.global.api.config

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.dream.era.global.api.model.WebViewType
import java.util.HashMap

/**
 * 应用配置接口
 * 用于从宿主 App 获取配置信息
 */
interface IAppConfig {
  /**
   * 获取 App ID
   */
  fun getAppId(): Int

  /**
   * 获取应用版本号
   */
  fun getAppVersionCode(): Int

  /**
   * 获取 APP 名称
   */
  fun getAppName(): String

  /**
   * 获取用户ID
   */
  fun getUserId(): String

  /**
   * 获取渠道ID
   */
  fun getChannelId(): String?

  /**
   * 是否为调试模式
   */
  fun isDebugMode(): Boolean

  /**
   * 检查是否在白名单中
   */
  fun isWhitelisted(packageName: String?): Boolean

  /**
   * 上报事件（由宿主 App 实现）
   */
  fun reportEvent(eventName: String?, params: HashMap<*, *>?)

  /**
   * 获取 WebView 页面 URL（由宿主 App 提供）
   */
  fun getWebViewUrl(type: WebViewType): String?

  /**
   * 打开网页（由宿主 App 实现）
   */
  fun openWebPage(
    activity: Activity,
    url: String?,
    title: String
  )

  /**
   * 获取应用 Logo Drawable
   */
  fun getLogoDrawable(): Drawable?

  /**
   * 初始化其他 SDK
   */
  fun initSdk(application: Context?)

  /**
   * 获取广告类型（作为公共请求参数上报）
   */
  fun getAdType(): String?

  /**
   * 复制文本到剪贴板（由宿主 App 实现）
   */
  fun copyToClipboard(text: String?)
}
