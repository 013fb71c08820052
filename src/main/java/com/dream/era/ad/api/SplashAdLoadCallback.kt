package com.dream.era.ad.api

/**
 * Callback of a splash ad load. No splash ad is loaded in this build, so it has no callbacks.
 */
interface SplashAdLoadCallback
