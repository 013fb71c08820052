/*
 * Click listener for the border switch: sets showBorder to the opposite of the clicked view's
 * selected state and redraws.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

class WatermarkSettingActivity$8 implements View.OnClickListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$8(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        boolean show = !v.isSelected();
        this.activity.showBorder = show;
        this.activity.borderSwitch.setSelected(this.activity.showBorder);
        // refreshUi then hides or shows the border controls and clears the preview border when it
        // is off.
        this.activity.refreshUi();
    }
}
