/*
 * Click handler for the splash's tv_togo button; a tap calls goToMain, which opens the main screen
 * and finishes the splash.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

    class SplashActivity$3 implements View.OnClickListener {
    public final SplashActivity activity;

    public SplashActivity$3(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.goToMain();
    }
}
