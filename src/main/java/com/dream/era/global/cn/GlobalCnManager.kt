package com.dream.era.global.cn

/**
 * 国内版全局 SDK 的初始化状态
 */
object GlobalCnManager {
    /**
     * Set by GlobalSDKImpl.init before its setup steps run, so a second init returns at once.
     */
    var initialized = false

    /**
     * Set by GlobalSDKImpl.preInit, which runs its Umeng pre-init once.
     */
    var preInitialized = false
}
