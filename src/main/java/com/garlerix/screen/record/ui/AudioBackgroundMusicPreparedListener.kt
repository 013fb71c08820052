/*
 * Reacts to a MediaPlayer becoming prepared. Action 0 first syncs the seek bar range, position and
 * both time labels to the player. Every action then marks the play button selected and starts
 * playback.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import com.dream.era.common.utils.DateUtils

class AudioBackgroundMusicPreparedListener(private val activity: AudioBackgroundMusicActivity,
                                           private val action: Int) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer) {
        when (action) {
            0 -> {
                val max = mp.duration
                val progress = mp.currentPosition
                // max is set before progress so the new position is not clamped against the seek
                // bar's old range.
                activity.progressSeekBar?.max = max

                activity.progressSeekBar?.progress = progress
                activity.startTimeView?.text = DateUtils.formatDuration(progress.toLong())
                activity.totalTimeView?.text = DateUtils.formatDuration(max.toLong())

                activity.playButton?.isSelected = true
                activity.startPlayback()
            }
            else -> {
                activity.playButton?.isSelected = true
                activity.startPlayback()
            }
        }
    }
}
