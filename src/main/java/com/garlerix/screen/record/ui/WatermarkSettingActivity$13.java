package com.garlerix.screen.record.ui;

import android.view.View;

/**
 * Back button: closes the screen without saving the edits.
 */
class WatermarkSettingActivity$13 implements View.OnClickListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$13(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.activity.finish();
    }
}
