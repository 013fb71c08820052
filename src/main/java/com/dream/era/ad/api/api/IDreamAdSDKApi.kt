/*
 * Declares an ad SDK contract with a version string and an init hook.
 */
package com.dream.era.ad.api.api

interface IDreamAdSDKApi {
    fun getSdkVersion(): String
    fun init()
}
