/*
 * Click listener for the edit-text control: opens a CommonEditTextDialog prefilled with the
 * current watermark text.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.garlerix.screen.record.ui.dialog.CommonEditTextDialog;

class WatermarkSettingActivity$4 implements View.OnClickListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$4(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        WatermarkSettingActivity activity = this.activity;
        // The result comes back through WatermarkSettingActivity$4$1, which reaches the activity
        // through this listener's field.
        new CommonEditTextDialog(activity, activity.watermarkText, new WatermarkSettingActivity$4$1(this)).show();
    }
}
