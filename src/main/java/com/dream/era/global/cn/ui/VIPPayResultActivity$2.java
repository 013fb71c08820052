/*
 * Click handler for the result page's OK button: when the global app config is present it passes
 * the activity to initSdk, then finishes the activity either way.
 */
package com.dream.era.global.cn.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.global.cn.GlobalCnConfigManager;

class VIPPayResultActivity$2 extends DebouncingOnClickListener {
    public final VIPPayResultActivity activity;

    @Override
    public void doClick(View v) {
        // Both config and appConfig are null-checked, and finish still runs when either is
        // missing, so the page can be left without config.
        if (GlobalCnConfigManager.config != null && GlobalCnConfigManager.config.appConfig != null) {
            GlobalCnConfigManager.config.appConfig.initSdk(activity);
        }
        activity.finish();
    }

    public VIPPayResultActivity$2(VIPPayResultActivity activity) {
        this.activity = activity;
    }
}
