/*
 * Maps the cyclic-count seek bar onto AutoStopSettingDialog.cyclicCount: progress n picks
 * CYCLIC_COUNT_OPTIONS[n]. fromUser is ignored, so a change made in code writes the count too, and
 * every change refreshes the summary.
 */
package com.garlerix.screen.record.ui.dialog;

import android.widget.SeekBar;

class AutoStopSettingDialog$5 implements SeekBar.OnSeekBarChangeListener {
    public final AutoStopSettingDialog dialog;

    public AutoStopSettingDialog$5(AutoStopSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
        // Progress past the table leaves cyclicCount as it was, yet the summary still refreshes.
        if (progress < AutoStopSettingDialog.CYCLIC_COUNT_OPTIONS.length) {
            dialog.cyclicCount = AutoStopSettingDialog.CYCLIC_COUNT_OPTIONS[progress];
        }
        AutoStopSettingDialog.refreshSummary(dialog);
    }

    /**
     * Only value changes matter here; touch start and stop are left empty.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
