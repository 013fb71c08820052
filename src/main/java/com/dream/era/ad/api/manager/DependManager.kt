package com.dream.era.ad.api.manager

import com.dream.era.ad.api.api.IDreamAdSDKApi

/**
 * Holds the ad SDK the app runs with. No ad SDK is bundled in this build, so getApi() answers
 * null and the app starts without ads.
 */
object DependManager {

    var enabled: Boolean = false

    var channelName: String = ""

    fun getApi(): IDreamAdSDKApi? = null
}
