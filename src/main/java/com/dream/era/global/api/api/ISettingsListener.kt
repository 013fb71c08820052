package com.dream.era.global.api.api

/**
 * Settings 请求回调
 * onSettingsLoaded：Settings 请求成功时回调
 * onSettingsError：Settings 请求失败时回调
 */
interface ISettingsListener {
    /**
     * Carries no payload; failure details arrive only through onSettingsError.
     */
    fun onSettingsLoaded()
    fun onSettingsError(code: Int, message: String)
}
