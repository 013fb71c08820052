/*
 * Toggles the debug force-VIP state held by the global SDK API from DependManager, and mirrors the
 * new value on forceVipSwitch.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.global.api.IGlobalSDKApi;
import com.dream.era.global.api.manager.DependManager;

class AboutUsActivity$9 extends DebouncingOnClickListener {
    public final AboutUsActivity activity;

    public AboutUsActivity$9(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public final void doClick(View view) {
        IGlobalSDKApi globalSDKApi = DependManager.getGlobalSDKApi();
        boolean vipByDebug = globalSDKApi != null ? globalSDKApi.isVipByDebug() : false;
        vipByDebug = !vipByDebug;
        // The switch updates even when no API is available; in that case the read gives false, the
        // switch shows selected, and nothing is stored.
        this.activity.forceVipSwitch.setSelected(vipByDebug);
        IGlobalSDKApi currentApi = DependManager.getGlobalSDKApi();
        if (currentApi != null) {
            currentApi.setForceVipByDebug(vipByDebug);
        }
    }
}
