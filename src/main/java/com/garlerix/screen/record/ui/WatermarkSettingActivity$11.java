/*
 * Seek bar listener for border corner radius: each progress change, from the user or from code,
 * becomes borderCorner and triggers a redraw; touch start and stop do nothing.
 */
package com.garlerix.screen.record.ui;

import android.widget.SeekBar;

class WatermarkSettingActivity$11 implements SeekBar.OnSeekBarChangeListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$11(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is used as is, 0 to 100 since onCreate sets that max, so 20 keeps the starting
        // corner value.
        this.activity.borderCorner = progress;
        this.activity.refreshUi();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
