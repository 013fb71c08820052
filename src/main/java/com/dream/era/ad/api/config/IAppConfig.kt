package com.dream.era.ad.api.config

/**
 * App settings the host hands to the ad SDK. The empty ad implementation reads none.
 */
interface IAppConfig
