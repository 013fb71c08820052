/*
 * Once a MediaPlayer has finished preparing, copies its length and current position into the owner
 * activity's seek bar and time labels, marks the play button selected and starts playback; every
 * action value runs the same steps.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import com.dream.era.common.utils.DateUtils

class BaseComparePreparedListener(
  val owner: BaseCompareActivity2,
  val action: Int
): MediaPlayer.OnPreparedListener {

  override fun onPrepared(mp: MediaPlayer) {
    when (action) {
      0 -> {
        val total = mp.duration
        // The position is read through a helper on the activity and narrowed to Int, the type that
        // seek bar progress takes.
        val start = BaseCompareActivity2.getPlayerPosition(mp).toInt()
        owner.progressSeekBar?.max = total
        owner.progressSeekBar?.progress = start
        owner.startTimeView?.text = DateUtils.formatDuration(start)
        owner.totalTimeView?.text = DateUtils.formatDuration(total)
        owner.playButton?.isSelected = true
        owner.startPlayback()
      }
      else -> {
        val duration = mp.duration
        val currentPosition = BaseCompareActivity2.getPlayerPosition(mp).toInt()
        owner.progressSeekBar?.max = duration
        owner.progressSeekBar?.progress = currentPosition
        owner.startTimeView?.text = DateUtils.formatDuration(currentPosition)
        owner.totalTimeView?.text = DateUtils.formatDuration(duration)
        owner.playButton?.isSelected = true
        owner.startPlayback()
      }
    }
  }
}
