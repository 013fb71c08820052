/*
 * Fills the denoise-compare screen's seek bar and time labels from a freshly prepared MediaPlayer,
 * then starts playback. Both index branches run the same steps, so the index does not change the
 * outcome.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import com.dream.era.common.utils.DateUtils

class DenoiseCompareOnPreparedListener(
    val activity: DenoiseCompareActivity,
    val index: Int
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        when (index) {
            0 -> {
                val duration = mp.duration
                val currentPosition = mp.currentPosition
                // Max goes in before progress, so the position is checked against the new duration
                // rather than an older max.
                activity.progressSeekBar?.setMax(duration)
                activity.progressSeekBar?.setProgress(currentPosition)
                // Both labels use DateUtils.formatDuration on the player's values, and the start
                // label shows the position the player holds once prepared.
                activity.startTimeText?.setText(DateUtils.formatDuration(currentPosition))
                activity.totalTimeText?.setText(DateUtils.formatDuration(duration))
                activity.playButton?.isSelected = true
                activity.startPlayback()
            }
            else -> {
                val duration1 = mp.duration
                val currentPosition1 = mp.currentPosition
                activity.progressSeekBar?.setMax(duration1)
                activity.progressSeekBar?.setProgress(currentPosition1)
                activity.startTimeText?.setText(DateUtils.formatDuration(currentPosition1))
                activity.totalTimeText?.setText(DateUtils.formatDuration(duration1))
                activity.playButton?.isSelected = true
                activity.startPlayback()
            }
        }
    }
}
