/*
 * Assigned to one equalizer band: when its slider moves, it writes value + minLevel as that band's
 * level, the inverse of updateEqView's mapping. Nothing happens while the activity's equalizer is
 * null.
 */
package com.garlerix.screen.record.ui

import android.widget.SeekBar

internal class BandSeekBarListener(
    private val activity: AudioEQActivity2,
    private val index: Int
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, value: Int, b: Boolean) {
        val equalizer = activity.equalizer
        equalizer?.setBandLevel(
            index.toShort(),
            (value + activity.minLevel).toShort()
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
