/*
 * Click listener for the show-watermark switch: flips the flag relative to the clicked view's
 * selected state and redraws.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

class WatermarkSettingActivity$3 implements View.OnClickListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$3(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Relies on the switch's selected state mirroring showWatermark, which refreshUi
        // maintains.
        boolean show = !v.isSelected();
        this.activity.showWatermark = show;
        this.activity.switchButton.setSelected(this.activity.showWatermark);
        this.activity.refreshUi();
    }
}
