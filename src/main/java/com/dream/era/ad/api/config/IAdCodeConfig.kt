package com.dream.era.ad.api.config

/**
 * Ad codes the host hands to the ad SDK. The bodies here are those of the empty ad
 * implementation: no ad network, so no type (-1) and no registered app name.
 */
interface IAdCodeConfig {

    /**
     * Ad network the codes belong to.
     */
    fun getAdType(): Int = -1

    /**
     * App name registered with the ad network.
     */
    fun getAppName(): String = ""
}
