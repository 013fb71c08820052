/*
 * Click listener for the history button: reloads the stored watermark settings into the activity's
 * fields and redraws, dropping any edits not yet saved.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.utils.Logger;

class WatermarkSettingActivity$1 implements View.OnClickListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$1(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Logger.d("WatermarkSettingActivity", "使用历史");
        // loadSettings only sets fields, so refreshUi must follow to update the preview.
        this.activity.loadSettings();
        this.activity.refreshUi();
    }
}
