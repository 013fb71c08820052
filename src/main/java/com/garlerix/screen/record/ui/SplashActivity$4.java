/*
 * Declares no members; all behaviour comes from the SplashAdListener interface itself.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.ad.api.SplashAdListener;

class SplashActivity$4 implements SplashAdListener {
}
