/*
 * Implements IGlobalSDKApi using Umeng analytics and remote config, SettingsManager and the VIP
 * data managers. preInit sets up Umeng's common component with a key passed in. init stores the
 * config in GlobalCnConfigManager, starts remote config, fully initializes Umeng with the config's
 * key, requests Settings and creates the VIP managers. Flags on GlobalCnManager guard both
 * methods, so repeat calls return early. Login and membership are read from SettingsManager,
 * remaining time from VipGoldDataManager, and a debug VIP override from SharePrefHelper.
 */
package com.dream.era.global.cn.keep

import android.app.Application
import android.content.Context
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.utils.AppUtils
import com.dream.era.global.api.IGlobalSDKApi
import com.dream.era.global.api.api.IAccountCardApi
import com.dream.era.global.api.api.ISettingsListener
import com.dream.era.global.api.config.GlobalConfig
import com.dream.era.global.api.model.SettingsData
import com.dream.era.global.cn.GlobalCnConfigManager
import com.dream.era.global.cn.GlobalCnManager
import com.dream.era.global.cn.manager.AccountCardHolder
import com.dream.era.global.cn.network.SettingsManager
import com.dream.era.global.cn.ui.VIPActivity2
import com.dream.era.global.cn.ui.VIPGoldActivity
import com.dream.era.global.cn.vip.VipDataManager
import com.dream.era.global.cn.vip.VipGoldDataManager
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.statistics.common.DeviceConfig
import com.garlerix.sound.record.R

/**
 * 全局 SDK 实现：友盟统计、远程配置、Settings 与 VIP 相关能力。
 */
open class GlobalSDKImpl : IGlobalSDKApi {
  override fun init(
    context: Application,
    config: GlobalConfig
  ) {
    // The SDK flag is checked before the config manager's own flag, so a second init with another
    // config changes nothing. The flag is set before any Umeng work, so if a later step throws,
    // init will not run again.
    if (GlobalCnManager.initialized) return
    if (!GlobalCnConfigManager.isInitialized) {
      GlobalCnConfigManager.init(context, config)
    }
    GlobalCnManager.initialized = true

    // 1. 初始化友盟远程配置
    UMRemoteConfig
      .getInstance()
      .setConfigSettings(
        RemoteConfigSettings
          .Builder()
          .setAutoUpdateModeEnabled(true)
          .build()
      )
    UMRemoteConfig
      .getInstance()
      .setDefaults(R.xml.umeng_cloud_config_parms)
    UMRemoteConfig.getInstance().activeFetchConfig()

    // A missing config or umengKey yields an empty app key here rather than an error.
    val appKey = GlobalCnConfigManager.config?.umengKey ?: ""

    // 3. 全量初始化 UMConfigure
    UMConfigure.init(
      context,
      appKey,
      AppUtils.getChannel(),
      UMConfigure.DEVICE_TYPE_PHONE,
      ""
    )

    // 4. 设置页面收集模式为 AUTO
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

    // 5. 请求 Settings
    SettingsManager.getInstance().refreshSettings(null)

    // 6. 初始化 VIP 数据管理器
    VipDataManager.getInstance()
    // These getInstance calls are made only to create the managers; their return values are
    // discarded.
    VipGoldDataManager.getInstance()
  }

  override fun preInit(
    context: Application,
    umengKey: String
  ) {
    if (GlobalCnManager.preInitialized) return
    GlobalCnManager.preInitialized = true

    // 1. 设置友盟日志, debug 下开启
    UMConfigure.setLogEnabled(AppUtils.isDebug())

    // 2. 在使用 SDK 组件前, 需要先初始化公共组件
    UMConfigure.preInit(context, umengKey, AppUtils.getChannel())
  }

  /**
   * 请求 Settings。
   */
  open fun tryRequestSettings(listener: ISettingsListener?) {
    SettingsManager.getInstance().refreshSettings(listener)
  }

  override fun getDeviceId(context: Context): String = DeviceConfig.getDeviceId(context)

  override fun isLogin(): Boolean = SettingsManager.getInstance().isLoggedIn

  override fun isVip(): Boolean =
    SettingsManager.getInstance().isMember

  override fun isVipByDebug(): Boolean {
    SettingsManager.getInstance()
    // The override is read from SharePrefHelper under key_debug_force_vip and is false until
    // setForceVipByDebug stores a value. isVip does not consult it.
    return SharePrefHelper.getInstance().getBoolean("key_debug_force_vip", false)
  }

  override fun setForceVipByDebug(forceVip: Boolean) {
    SettingsManager.getInstance()
    SharePrefHelper.getInstance().putBoolean("key_debug_force_vip", forceVip)
  }

  override fun getAccountCard(): IAccountCardApi {
    // Each call builds a new AccountCardHolder rather than reusing one.
    return AccountCardHolder()
  }

  override fun openVipPage(
    context: Context,
    enterFrom: String?
  ) {
    // 记录来源页面
    VIPActivity2.eventSource = enterFrom
    // 启动 VIPActivity2，使用 FLAG_ACTIVITY_NEW_TASK 确保在 ApplicationContext 中启动时也能正常工作
    val intent =
      android.content.Intent(context, VIPActivity2::class.java).apply {
        flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
      }
    context.startActivity(intent)
  }

  override fun openVipGoldPage(
    context: Context,
    enterFrom: String?
  ) {
    // 记录来源页面
    VIPGoldActivity.pageName = enterFrom
    // 启动 VIPGoldActivity，使用 FLAG_ACTIVITY_NEW_TASK 确保在非 Activity Context 中启动时也能正常工作
    val intent =
      android.content.Intent(context, VIPGoldActivity::class.java).apply {
        flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
      }
    context.startActivity(intent)
  }

  override fun getUserTimeS(): Long {
    val manager = VipGoldDataManager.getInstance()
    var durationS = manager.remainingSeconds
    // A non-positive cached balance is reported as 0 and starts refreshDurationAsync. For example,
    // a cached -5 returns 0, and only a later call can see a refreshed value.
    if (durationS <= 0L) {
      manager.refreshDurationAsync()
      durationS = 0
    }
    return durationS
  }

  override fun sendCustomTimeS(customTimeS: Long) {
    val manager = VipGoldDataManager.getInstance()
    // The consumption is handed to consumeDurationAsync and nothing is returned, so
    // remainingSeconds may not reflect it right away.
    manager.consumeDurationAsync(customTimeS)
  }

  override fun getConfigValue(key: String?): String? {
    // 调用 UMConfig 的 getConfigValue 方法
    return com.umeng.cconfig.UMRemoteConfig
      .getInstance()
      .getConfigValue(key)
  }

  /**
   * 获取 SettingsData（运行时缓存）
   *
   * @return SettingsData 实例，可能为 null
   */
  open fun getSettingsData(): SettingsData? {
    return SettingsManager.getInstance().settingsData
  }

  /**
   * 清除所有配置和数据
   */
  open fun clearData() {
    // Clears both the runtime cache and the persisted copy under key_settings_data, then posts an
    // UpdateSettingsEvent on the default EventBus. After this, getSettingsData returns null.
    val manager = SettingsManager.getInstance()
    manager.settingsData = null
    manager.settingsJson = ""
    SharePrefHelper.getInstance().putString("key_settings_data", "")
    org.greenrobot.eventbus.EventBus
      .getDefault()
      .post(
        com.dream.era.global.api.event
          .UpdateSettingsEvent()
      )
  }

  /**
   * 生成一条自定义日志信息
   *
   * @param crashType   自定义的崩溃类型标识
   * @param crashDetail 自定义的崩溃详细信息
   */
  open fun generateCustomLog(
    crashType: String?,
    crashDetail: String?
  ) {
    // The arguments are passed detail first and type second, the reverse of this method's
    // parameter order.
    com.umeng.umcrash.UMCrash
      .generateCustomLog(
        crashDetail,
        crashType
      )
  }

  override fun onEventObject(
    context: Context,
    eventName: String,
    params: Map<String, Any?>
  ) {
    MobclickAgent.onEventObject(context, eventName, params)
  }

  override fun onKillProcess(context: Context) {
    MobclickAgent.onKillProcess(context)
  }
}
