/*
 * Default button listener: resets every pending field in the activity to the same values its field
 * initializers use, then redraws; nothing is stored until the save button runs.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.utils.Logger;

class WatermarkSettingActivity$2 implements View.OnClickListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$2(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Logger.d("WatermarkSettingActivity", "使用默认");
        WatermarkSettingActivity activity = this.activity;
        activity.showWatermark = true;
        // appName is the app name string, read once when the activity class initialises.
        activity.watermarkText = WatermarkSettingActivity.appName;
        activity.textColor = "#FFFFFFFF";
        activity.textSize = 5;
        activity.textAlpha = 1.0f;
        activity.showBorder = true;
        activity.borderSize = 10;
        activity.borderColor = "#FF000000";
        activity.borderAlpha = 0.3f;
        activity.borderCorner = 20;
        this.activity.refreshUi();
    }
}
