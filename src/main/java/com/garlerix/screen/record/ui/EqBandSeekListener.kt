/*
 * Writes slider moves on one equalizer band back into the activity's shared Equalizer, adding
 * minBandLevel to undo the offset used in updateEqView. For example, progress 1800 with
 * minBandLevel -1500 sets level 300. Nothing happens while equalizer is null.
 */
package com.garlerix.screen.record.ui

import android.media.audiofx.Equalizer
import android.widget.SeekBar

class EqBandSeekListener(
    private val activity: AudioEQActivity,
    private val bandIndex: Int
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val equalizer: Equalizer? = activity.equalizer
        if (equalizer != null) {
            equalizer.setBandLevel(
                bandIndex.toShort(),
                (progress + activity.minBandLevel).toShort()
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
