/*
 * Seek bar listener for text size: stores the progress value as textSize and redraws; touch start
 * and stop are ignored.
 */
package com.garlerix.screen.record.ui;

import android.widget.SeekBar;

class WatermarkSettingActivity$5 implements SeekBar.OnSeekBarChangeListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$5(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Range is 0–50 from the max set in onCreate; refreshUi converts the value with
        // UIUtils.dp2px before setTextSize, so 5 is passed as dp2px of 5.
        this.activity.textSize = progress;
        this.activity.refreshUi();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
