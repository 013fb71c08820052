/*
 * Seek bar listener for border size: stores progress as borderSize and redraws; touch start and
 * stop are ignored.
 */
package com.garlerix.screen.record.ui;

import android.widget.SeekBar;

class WatermarkSettingActivity$9 implements SeekBar.OnSeekBarChangeListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$9(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Range is 0–50 from onCreate's max; refreshUi turns the value into padding on all four
        // sides through dp2px, truncated to int, so 0 removes the padding.
        this.activity.borderSize = progress;
        this.activity.refreshUi();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
