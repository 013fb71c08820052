/*
 * Handles the clicks of the audio player screen, with index picking the action each listener
 * instance performs. Most branches read or change shared playback state through the static
 * PlayerManager and the static speed getters and setters of PlayAudioActivity, then update views
 * held by the activity. The actions are the more menu, clearing the timer, opening speech-to-text,
 * a speed popup, 5-second skips scaled by speed, and play or pause.
 */
package com.garlerix.screen.record.ui

import android.view.Gravity
import android.view.View
import androidx.core.widget.PopupWindowCompat
import com.dream.era.common.utils.DateUtils
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.player.PlayerStatus
import com.garlerix.screen.record.ui.dialog.MoreMenuDialog2
import com.garlerix.screen.record.ui.view.VideoSpeedPopupWindow
import com.garlerix.screen.record.utils.ScrUtils

class PlayAudioClickListener(private val activity: PlayAudioActivity, private val index: Int): View.OnClickListener {

    override fun onClick(v: View?) {
        when(index) {
            0 -> {
                //更多
                val audioList = com.garlerix.screen.record.ui.PlayAudioActivity.getPlayList()
                // videoInfo is unwrapped with !!, so this branch throws if the activity has none.
                val audioInfo = activity.videoInfo!!
                MoreMenuDialog2(
                    activity,
                    audioInfo,
                    PlayAudioActivityInitView41(
                        activity
                    )
                ).show()
            }
            1 -> {
                val audioList = com.garlerix.screen.record.ui.PlayAudioActivity.getPlayList()
                activity.clearTimer()
            }
            2 -> {
                val audioList = com.garlerix.screen.record.ui.PlayAudioActivity.getPlayList()
                activity.clearTimer()
            }
            3 -> {
                val audioList = com.garlerix.screen.record.ui.PlayAudioActivity.getPlayList()
                val audioInfo = AudioFileToTextActivity.videoInfo
                // Both index 3 and index 4 pass the activity's videoInfo to the intent, not
                // AudioFileToTextActivity.videoInfo.
                activity.startActivity(AudioFileToTextActivity.createIntent(activity, activity.videoInfo))
            }
            4 -> {
                val audioList = com.garlerix.screen.record.ui.PlayAudioActivity.getPlayList()
                val audioInfo = AudioFileToTextActivity.videoInfo
                activity.startActivity(AudioFileToTextActivity.createIntent(activity, activity.videoInfo))
            }
            5 -> {
                val audioList = com.garlerix.screen.record.ui.PlayAudioActivity.getPlayList()
                val popupWindow = VideoSpeedPopupWindow(activity, com.garlerix.screen.record.ui.PlayAudioActivity.getPlaySpeed(), com.garlerix.screen.record.ui.PlayAudioActivity.getSpeedOptions(), VideoSpeedPopupWindow.ISpeedPopupListener { speed -> com.garlerix.screen.record.ui.PlayAudioActivity.setPlaySpeed(speed) })
                // The content is measured first so that its measured size is known for the offsets
                // below.
                popupWindow.contentView.measure(ScrUtils.makeDropDownMeasureSpec( popupWindow.width), ScrUtils.makeDropDownMeasureSpec( popupWindow.height))
                // Centres the popup over speedText: a 300 px popup over a 100 px label gives -150
                // + 50 = -100.
                val offsetX: Int = -popupWindow.contentView.measuredWidth / 2 + activity.speedText?.width!! / 2
                // A negative offset of the popup height plus the speedLayout height moves the
                // popup above the anchor rather than below it.
                val offsetY: Int = -popupWindow.contentView.measuredHeight - activity.speedLayout?.height!!
                PopupWindowCompat.showAsDropDown(popupWindow, activity.speedText!!,  offsetX, offsetY, Gravity.START)
            }
            6 -> {
                val audioList = com.garlerix.screen.record.ui.PlayAudioActivity.getPlayList()
                //快退
                var position = PlayerManager.getPositionMs() - (5000 * com.garlerix.screen.record.ui.PlayAudioActivity.getPlaySpeed()).toInt()
                // The skip is 5000 ms times the speed, so at speed 1.5 it is 7500 ms; a result
                // below zero is clamped to the start.
                if (position < 0) {
                    position = 0
                }
                activity.seekTo5(position)
                // The start time label is set right away from the computed position rather than
                // read back from the player.
                activity.startTimeText?.text = DateUtils.formatDuration(position.toLong())
            }
            7 -> {
                val audioList = com.garlerix.screen.record.ui.PlayAudioActivity.getPlayList()
                //快进
                val position = PlayerManager.getPositionMs() + (5000 * com.garlerix.screen.record.ui.PlayAudioActivity.getPlaySpeed()).toInt()
                // Fast forward adds the same speed-scaled step, and the computed position goes
                // straight to seekTo5.
                activity.seekTo5(position)
                activity.startTimeText?.text = DateUtils.formatDuration(position.toLong())
            }
            else -> {
                val audioList = com.garlerix.screen.record.ui.PlayAudioActivity.getPlayList()
                //开关
                if (!PlayerManager.isPlaying()) {
                    // A finished track restarts from the current audio position; otherwise
                    // playback resumes from where it was paused.
                    if (PlayerManager.getPlayerStatus() == PlayerStatus.COMPLETE_PLAY) {
                        //播放结束，重新开始播放
                        PlayerManager.startPlay(PlayerManager.getCurAudioPosition())
                    } else if (!PlayerManager.isPlaying()) {
                        //暂停中，继续播放
                        PlayerManager.resumePlay()
                    }
                } else {
                    if (PlayerManager.isPlaying()) {
                        PlayerManager.pausePlay()
                    }
                    // pauseWaveView13 runs whenever the player was playing at the time of the
                    // click.
                    activity.pauseWaveView13()
                }
            }
        }
    }

}
