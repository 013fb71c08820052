/*
 * Seek bar listener for border alpha: converts progress into a 0–1 float, stores it as borderAlpha
 * and redraws; touch events are ignored.
 */
package com.garlerix.screen.record.ui;

import android.widget.SeekBar;

class WatermarkSettingActivity$12 implements SeekBar.OnSeekBarChangeListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$12(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0–100 is divided by 100, so 30 gives 0.3f, the starting value; fromUser is not
        // checked, so progress set from code lands here too.
        this.activity.borderAlpha = (progress * 1.0f) / 100.0f;
        this.activity.refreshUi();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
