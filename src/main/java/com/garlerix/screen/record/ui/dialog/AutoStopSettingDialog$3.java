/*
 * Size seek-bar listener: each progress change maps the bar position to an entry of
 * SIZE_OPTIONS_MB, stores it as the dialog's pending size and redraws the summary, while touch
 * start and stop are ignored.
 */
package com.garlerix.screen.record.ui.dialog;

import android.widget.SeekBar;

class AutoStopSettingDialog$3 implements SeekBar.OnSeekBarChangeListener {
    public final AutoStopSettingDialog dialog;

    public AutoStopSettingDialog$3(AutoStopSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
        // Progress is used as an index into the options table, and fromUser is ignored; a position
        // past the table leaves sizeMb unchanged, but the summary is still redrawn. Example:
        // progress 3 gives 1024.
        if (progress < AutoStopSettingDialog.SIZE_OPTIONS_MB.length) {
            dialog.sizeMb = AutoStopSettingDialog.SIZE_OPTIONS_MB[progress];
        }
        AutoStopSettingDialog.refreshSummary(dialog);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
