/*
 * Seek bar listener for text alpha: converts progress into a 0–1 float, stores it as textAlpha and
 * redraws; touch events do nothing.
 */
package com.garlerix.screen.record.ui;

import android.widget.SeekBar;

class WatermarkSettingActivity$7 implements SeekBar.OnSeekBarChangeListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$7(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0–100 is divided by 100, so 100 gives 1.0f, fully opaque for View.setAlpha;
        // refreshUi multiplies back by 100 for the label and progress.
        this.activity.textAlpha = (progress * 1.0f) / 100.0f;
        this.activity.refreshUi();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
