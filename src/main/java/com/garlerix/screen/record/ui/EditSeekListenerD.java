/*
 * Seek-bar listener whose work is all in onProgressChanged; the start and stop tracking callbacks
 * do nothing.
 */
package com.garlerix.screen.record.ui;

import android.widget.SeekBar;

class EditSeekListenerD implements SeekBar.OnSeekBarChangeListener {
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        throw null;
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
