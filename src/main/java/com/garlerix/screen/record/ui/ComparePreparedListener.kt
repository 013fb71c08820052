/*
 * Sets up the shared playback UI of the compare screen once a MediaPlayer is prepared, then starts
 * playback through activity.startPlayers. Both playerType branches run the same steps: the seekbar
 * max comes from the player's total duration, the progress and start label come from
 * BaseCompareActivity.getPlayerPosition, and then the total label is set and the play button
 * marked selected.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import com.dream.era.common.utils.DateUtils

class ComparePreparedListener(
    private val activity: BaseCompareActivity,
    private val playerType: Int
) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer) {
        when (playerType) {
            0 -> {
                //语音文件总时长
                val totalDuration = mp.duration
                // getPlayerPosition's result is converted with toInt so it fits both progress and
                // formatDuration.
                val startTimeOffset = BaseCompareActivity.getPlayerPosition(mp).toInt()
                // max and progress are both in ms, the same unit DateUtils.formatDuration gets.
                activity.progressBar?.max = totalDuration
                activity.progressBar?.progress = startTimeOffset
                activity.startTimeView?.text =
                    DateUtils.formatDuration(startTimeOffset)
                activity.totalTimeView?.text = DateUtils.formatDuration(totalDuration)
                activity.playButton?.isSelected = true
                // startPlayers is called only after the seekbar and labels are set, so the UI
                // already matches the prepared player when playback begins.
                activity.startPlayers()
            }
            else -> {
                //语音文件总时长
                val totalDuration = mp.duration
                val startTimeOffset = BaseCompareActivity.getPlayerPosition(mp).toInt()
                activity.progressBar?.max = totalDuration
                activity.progressBar?.progress = startTimeOffset
                activity.startTimeView?.text =
                    DateUtils.formatDuration(startTimeOffset)
                activity.totalTimeView?.text = DateUtils.formatDuration(totalDuration)
                activity.playButton?.isSelected = true
                activity.startPlayers()

            }
        }
    }
}
