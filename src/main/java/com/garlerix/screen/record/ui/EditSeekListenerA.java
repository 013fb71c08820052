/*
 * Seek-bar listener whose only work is in onStopTrackingTouch, which reads the bar's progress when
 * the drag ends; the other callbacks are empty.
 */
package com.garlerix.screen.record.ui;

import android.widget.SeekBar;

class EditSeekListenerA implements SeekBar.OnSeekBarChangeListener {
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.getProgress();
        throw null;
    }
}
