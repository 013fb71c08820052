/*
 * Maps the auto-stop duration seek bar onto AutoStopSettingDialog.durationS: progress n picks
 * DURATION_OPTIONS_S[n], so the bar follows the table's order, and every change refreshes the
 * summary.
 */
package com.garlerix.screen.record.ui.dialog;

import android.widget.SeekBar;

class AutoStopSettingDialog$4 implements SeekBar.OnSeekBarChangeListener {
    public final AutoStopSettingDialog dialog;

    public AutoStopSettingDialog$4(AutoStopSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
        // Progress past the table leaves durationS as it was, yet the summary still refreshes.
        if (progress < AutoStopSettingDialog.DURATION_OPTIONS_S.length) {
            dialog.durationS = AutoStopSettingDialog.DURATION_OPTIONS_S[progress];
        }
        AutoStopSettingDialog.refreshSummary(dialog);
    }

    /**
     * Touch start and end need no handling, because every step arrives through onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
