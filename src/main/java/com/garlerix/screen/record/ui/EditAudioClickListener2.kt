/*
 * Handles the buttons of EditAudioActivity2, chosen by the edit_audio_activity code. The codes
 * cover the speed dialog, play/pause, 5-second skips scaled by playback speed, jumps to the start
 * or end, confirm dialogs for the two cut actions, and waveform zoom out or in. Playback goes
 * through the shared PlayerManager, and seeks go through the activity's seekTo3. Zoom changes the
 * waveView's zoomScale by a factor of 1.4, clamped to its min and max, then sets which zoom button
 * is enabled.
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

class EditAudioClickListener2(val activity: EditAudioActivity2, val edit_audio_activity: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(edit_audio_activity){
            1->{
                EditAudioActivity2.playList
                // The dialog starts from the static playSpeed and reports through an
                // EditAudioSpeedCallback with code 2, which falls to that class's else branch.
                val dialog = VideoEditSpeedDialog(activity, EditAudioActivity2.playSpeed, activity.videoInfo!!, EditAudioSpeedCallback(activity,2))
                dialog.show()
            }
            0->{
                EditAudioActivity2.playList
                // Play toggles: a playing track is paused together with the wave, a finished one
                // restarts from the current audio position, and a paused one resumes.
                if (PlayerManager.isPlaying()) {
                    EditAudioActivity2.pausePlayerAndWave(activity)
                } else {
                    if (PlayerManager.getPlayerStatus() == PlayerStatus.COMPLETE_PLAY) {
                        // 如果播放完成，重新播放
                        PlayerManager.startPlay(PlayerManager.getCurAudioPosition())
                    } else if (!PlayerManager.isPlaying()) {
                        // 如果暂停了，继续播放
                        PlayerManager.resumePlay()
                    }
                }
            }
            2->{
                EditAudioActivity2.playList
                val currentPosition = PlayerManager.getPositionMs()
                // 回退5秒，但不能小于0
                val newPosition = Math.max(0,  currentPosition - (5000*EditAudioActivity2.playSpeed).toInt())
                activity.seekTo3(newPosition)
                // The label is set from the computed position, not read back from the player.
                activity.startTimeText?.setText(DateUtils.formatDuration(newPosition))
            }
            3->{
                EditAudioActivity2.playList
                val currentPosition = PlayerManager.getPositionMs()
                // 快进5秒
                val newPosition = currentPosition + (5000*EditAudioActivity2.playSpeed).toInt()
                // This forward skip has no clamp; the value passed on is currentPosition plus the
                // step, for example 59000 + 10000 at speed 2.
                activity.seekTo3(newPosition)
                activity.startTimeText?.setText(DateUtils.formatDuration(newPosition))
            }
            4->{
                EditAudioActivity2.playList
                // Playback is paused before the jump, so the wave stays at the start it scrolls
                // to.
                EditAudioActivity2.pausePlayerAndWave(activity)
                activity.waveView?.scrollToStart()
                activity.seekTo3(0)
            }
            5->{
                EditAudioActivity2.playList
                EditAudioActivity2.pausePlayerAndWave(activity)
                activity.waveView?.scrollToEnd()
                // The end position is videoInfo's durationMs narrowed to Int, and videoInfo must
                // be non-null.
                activity.seekTo3(activity.videoInfo!!.durationMs.toInt())
            }
            6->{
                EditAudioActivity2.playList
                // Code 6 pairs the cut_delete_tips message with TryCutSaveCallback, and code 7
                // pairs cut_save_tips with TryCutCallback. In both cases the work is handed to the
                // dialog's callback and not done here.
                val dialog = ConfirmDialog(activity, UIUtils.getString(R.string.kind_tips), UIUtils.getString(
                    R.string.cut_delete_tips), ConfirmDialog.Style.CENTER, TryCutSaveCallback(activity)
                )
                dialog.show()
            }
            7->{
                EditAudioActivity2.playList
                val dialog = ConfirmDialog(activity, UIUtils.getString(R.string.kind_tips), UIUtils.getString(
                    R.string.cut_save_tips), ConfirmDialog.Style.CENTER, TryCutCallback(activity)
                )
                dialog.show()
            }
            8->{
                EditAudioActivity2.playList
                // canZoomOut stays null when there is no waveView, and that null enables the
                // button.
                var canZoomOut: Boolean? = null
                val waveView = activity.waveView
                if (waveView != null) {
                    // 缩小波形；已是最小比例时不再缩小
                    val scale = waveView.zoomScale
                    val minScale = waveView.minZoomScale
                    var zoomed = false
                    // With scale 1.2 and min 1.0, 1.2 / 1.4 ≈ 0.857, which is raised to 1.0. The
                    // button stays enabled after this step and is disabled on the next click, once
                    // scale is no longer above the min.
                    if (!(scale <= minScale)) {
                        waveView.zoomScale = scale / 1.4f
                        if (waveView.zoomScale < minScale) {
                            waveView.zoomScale = minScale
                        }
                        waveView.postInvalidate()
                        zoomed = true
                    }
                    canZoomOut = zoomed
                }
                activity.decreaseButton?.setEnabled(canZoomOut ?: true)
                // Any zoom out leaves room to zoom in, so this branch always enables increase.
                activity.increaseButton?.setEnabled(true)
            }
            else->{
                EditAudioActivity2.playList
                var canZoomIn: Boolean? = null
                val waveView = activity.waveView
                if (waveView != null) {
                    // 放大波形；已是最大比例时不再放大
                    val scale = waveView.zoomScale
                    val maxScale = waveView.maxZoomScale
                    var zoomed = false
                    // Multiply and clamp: scale 2.0 with max 2.5 gives 2.8, which is cut to 2.5.
                    // Increase is disabled only on the click after the max is reached.
                    if (!(scale >= maxScale)) {
                        waveView.zoomScale = scale * 1.4f
                        if (waveView.zoomScale > maxScale) {
                            waveView.zoomScale = maxScale
                        }
                        waveView.postInvalidate()
                        zoomed = true
                    }
                    canZoomIn = zoomed
                }
                activity.increaseButton?.setEnabled(canZoomIn ?: true)
                activity.decreaseButton?.setEnabled(true)
            }
        }
    }
}
