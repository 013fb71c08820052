/*
 * Declares no members; all behaviour comes from the SplashAdLoadCallback interface itself.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.ad.api.SplashAdLoadCallback;

class SplashActivity$5 implements SplashAdLoadCallback {
}
