package com.dream.era.ad.api

/**
 * Listener of a shown splash ad. No splash ad is shown in this build, so it has no callbacks.
 */
interface SplashAdListener
