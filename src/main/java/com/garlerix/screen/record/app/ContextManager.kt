/*
 * Performs one-time, app-wide startup. It configures and starts the ad SDK with the app channel,
 * then builds the global SDK config and initializes that SDK. It hooks the screen recorder
 * controller to recorder events and screen on/off broadcasts, and then triggers cache, video list,
 * settings and audio repair work. The initialized flag makes repeated calls return at once.
 */
package com.garlerix.screen.record.app

import android.app.Application
import android.content.IntentFilter
import com.dream.era.ad.api.api.IDreamAdSDKApi
import com.dream.era.ad.api.config.DreamAdConfig
import com.dream.era.ad.api.manager.DependManager
import com.dream.era.common.utils.AppUtils
import com.dream.era.global.api.IGlobalSDKApi
import com.dream.era.global.api.config.GlobalConfig
import com.garlerix.screen.record.audio.AudioRepairManager
import com.garlerix.screen.record.feature.cache.ClearCacheManager
import com.garlerix.screen.record.global.GlobalAppConfig
import com.garlerix.screen.record.receiver.ScreenStatusReceiver
import com.garlerix.screen.record.recorder.ScrRecorderSDK
import com.garlerix.screen.record.recorder.manager.ScrRecorderController
import com.garlerix.screen.record.settings.UMSettingsManager
import com.garlerix.screen.record.utils.VideoDataUtils

object ContextManager {

    @Volatile
    var initialized = false

    @JvmStatic
    fun init(application: Application) {
        if (initialized) return
        initialized = true
        DreamAdConfig.Builder()
        AppUtils.getPackageName()
        // 渠道号这里传入一下
        val channelName = AppUtils.getChannel()
        // Both DependManager fields are set before getApi, and the ad SDK initializes only if
        // getApi returns non-null.
        DependManager.enabled = true
        DependManager.channelName = channelName
        val api: IDreamAdSDKApi? = DependManager.getApi()
        api?.init()

        val builder = GlobalConfig.Builder()
        AppUtils.getPackageName()
        AppUtils.getChannel()
        val debug = AppUtils.isDebug()
        val config = builder.config
        config.umengKey = "YOUR_UMENG_APP_KEY"
        config.wxAppId = "YOUR_WECHAT_APP_ID"
        config.appConfig = GlobalAppConfig()
        // This is the global SDK's DependManager, a different class from the ad one above despite
        // the same name.
        com.dream.era.global.api.manager.DependManager.debug = debug
        val globalApi: IGlobalSDKApi? = com.dream.era.global.api.manager.DependManager.getGlobalSDKApi()
        globalApi?.init(application, config)

        val controller = ScrRecorderController.getInstance()
        // The enabled flag stops the listener and screen receiver from being added twice for
        // the same controller.
        if (!controller.enabled) {
            controller.enabled = true
            ScrRecorderSDK.addRecorderListener(controller)
            val receiver = ScreenStatusReceiver()
            // Both actions are registered on the filter, and the receiver is told which to ignore
            // and which to act on.
            receiver.ignoredAction = "android.intent.action.SCREEN_ON"
            receiver.targetAction = "android.intent.action.SCREEN_OFF"
            controller.screenStatusReceiver = receiver
            val filter = IntentFilter()
            filter.addAction("android.intent.action.SCREEN_ON")
            filter.addAction("android.intent.action.SCREEN_OFF")
            // Registered on XBApplication.appContext instead of the passed application, and kept
            // in the controller field so it can be reached later.
            XBApplication.appContext.registerReceiver(controller.screenStatusReceiver, filter)
        }
        // 加载 ClearCacheManager
        ClearCacheManager.cachePathMap
        VideoDataUtils.preloadVideoList(application)
        UMSettingsManager.getInstance().onPrivacyEvent()
        AudioRepairManager.getInstance().autoRepairCacheFiles()
    }
}
