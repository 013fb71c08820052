/*
 * Dispatches the transport and edit buttons of the audio edit screen by actionId. The actions are
 * the speed dialog, a 5-second rewind or forward scaled by playSpeed, a jump to the start or end,
 * delete and save confirmations, and waveform zoom out and in, with play/pause as the default.
 * Seeking goes through activity.seekTo4, playback state is read from and driven through
 * PlayerManager, and both jumps and pausing first call EditAudioActivity22.stopPlaybackForCut.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.player.PlayerStatus
import com.garlerix.screen.record.ui.dialog.VideoEditSpeedDialog
import com.garlerix.sound.record.R

class EditAudioControlClickListener(
    private val activity: EditAudioActivity22,
    private val actionId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                //编辑
                VideoEditSpeedDialog(
                    activity,
                    EditAudioActivity22.playSpeed,
                    activity.videoInfo!!,
                    EditAudioProgressListener(activity, 2)
                ).show()
            }
            1 -> {
                //快退
                var position = PlayerManager.getPositionMs() - (5 * 1000 * EditAudioActivity22.playSpeed).toInt()
                if (position < 0) {
                    position = 0
                }
                activity.seekTo4(position)
                activity.startTimeText?.text = DateUtils.formatDuration(position)
            }
            2 -> {
                //快进
                val position =
                    PlayerManager.getPositionMs() + (5 * 1000 * EditAudioActivity22.playSpeed).toInt()
                activity.seekTo4(position)
                activity.startTimeText?.text = DateUtils.formatDuration(position)
            }
            3 -> {
                //移到最前面
                EditAudioActivity22.stopPlaybackForCut(activity)
                // The waveform is reset before the seek, so the view and the player both return to
                // the start.
                activity.waveView?.reset()
                activity.seekTo4(0)
            }
            4 -> {
                //移到最后面
                EditAudioActivity22.stopPlaybackForCut(activity)
                activity.waveView?.scrollToEnd()
                // durationMs is converted to Int for seekTo4, and videoInfo is force-unwrapped, so
                // it must be set.
                activity.seekTo4(activity.videoInfo!!.durationMs.toInt())
            }

            5 -> {
                // Nothing changes here until the dialog hands control to
                // EditAudioActivity22InitView10Callback.
                ConfirmDialog(activity, UIUtils.getString(R.string.kind_tips),
                    UIUtils.getString(R.string.cut_delete_tips),
                    ConfirmDialog.Style.CENTER,
                    EditAudioActivity22InitView10Callback(activity)
                ).show()
            }

            6 -> {
                // As with delete, the save is left to EditAudioActivity22InitView11Callback once
                // the user confirms.
                ConfirmDialog(activity, UIUtils.getString(R.string.kind_tips),
                    UIUtils.getString(R.string.cut_save_tips),
                    ConfirmDialog.Style.CENTER,
                    EditAudioActivity22InitView11Callback(activity)
                ).show()
            }

            7 -> {
                val waveform = activity.waveView
                var canDecrease: Boolean? = null

                waveform?.let {
                    val currentScale = it.scaleFactor
                    val minScale = it.minScale

                    if (currentScale > minScale) {
                        // 可以缩小
                        var newScale = currentScale / 1.4f
                        if (newScale < minScale) {
                            newScale = minScale
                        }
                        it.setWaveScale(newScale)
                        it.postInvalidate()
                        // This is true even when the clamp has just reached minScale, so the
                        // button is only disabled on the next tap, which finds the scale equal to
                        // the minimum.
                        canDecrease = true  // 标记可以继续缩小
                    } else {
                        // 已经到最小值
                        canDecrease = false
                    }
                }

                // 更新按钮状态，没有波形视图时保持可用
                activity.decreaseSpeedView?.isEnabled = canDecrease ?: true
                // Zooming out always leaves room to zoom back in, so the zoom-in button is
                // re-enabled.
                activity.increaseSpeedView?.isEnabled = true
            }

            8 -> {
                val waveform = activity.waveView
                var canIncrease: Boolean? = null

                waveform?.let {
                    val currentScale = it.scaleFactor
                    val maxScale = it.maxScale

                    if (currentScale < maxScale) {
                        // 可以放大
                        var newScale = currentScale * 1.4f
                        if (newScale > maxScale) {
                            newScale = maxScale
                        }
                        it.setWaveScale(newScale)
                        it.postInvalidate()
                        canIncrease = true  // 标记可以继续放大
                    } else {
                        // 已经到最大值
                        canIncrease = false
                    }
                }

                // 更新按钮状态，没有波形视图时保持可用
                activity.increaseSpeedView?.isEnabled = canIncrease ?: true
                activity.decreaseSpeedView?.isEnabled = true
            }

            else -> {
                //播放暂停
                if (!PlayerManager.isPlaying()) {
                    // After a completed playback, play restarts from getCurAudioPosition instead
                    // of resuming.
                    if (PlayerManager.getPlayerStatus() === PlayerStatus.COMPLETE_PLAY) {
                        PlayerManager.startPlay(PlayerManager.getCurAudioPosition())
                    } else {
                        if (!PlayerManager.isPlaying()) {
                            PlayerManager.resumePlay()
                        }
                    }
                } else {
                    // Pausing uses the same stop path as the jump buttons.
                    EditAudioActivity22.stopPlaybackForCut(activity)
                }
            }
        }
    }
}
