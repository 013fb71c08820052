package com.garlerix.screen.record.player

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.text.TextUtils
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.ScrUtils

/**
 * Tracks only whether the last status seen was PLAYING.
 */
class PlayerNotification : IPlayAudioListener {

  private var playingShown = false

  override fun onPlayFailed(errorCode: Int,errorMSg: String) {
  }

  override fun onStatusChanged(
    playerStatus: PlayerStatus,
    seekMSec: Int,
    playerParams: PlayerParams,
    mediaPlayer: MediaPlayer?,
    audioList: List<VideoInfo>?,
    videoInfo : VideoInfo?,
    index : Int
  ) {

    when (playerStatus) {
      PlayerStatus.NONE -> {
        Logger.d(TAG, "onPrepared() called;")

        // 有歌曲信息时直接抛出空指针异常
        if (videoInfo != null) {
          throw NullPointerException()
        }
        Logger.d(TAG, if (!PlayerManager.hasPrevious()) "没有上一首，修改按钮状态" else "有上一首，修改按钮状态")
        Logger.d(TAG, if (!PlayerManager.hasNext()) "没有下一首，修改按钮状态" else "有下一首，修改按钮状态")

      }

      else -> {
      }
    }

    // Logs only when the playing state flips. PLAYING followed by PAUSED logs once; repeated
    // PLAYING updates log nothing.
    if (playingShown != (playerStatus == PlayerStatus.PLAYING)) {
      playingShown = playerStatus == PlayerStatus.PLAYING
      Logger.d(TAG, if (PlayerManager.isPlaying()) "播放中" else "暂停中")
    }

  }

  override fun onParamsChanged(playerParams: PlayerParams) {

  }

  override fun onSeekComplete(mp: MediaPlayer?) {

  }

  override fun onInfoChanged(mp: MediaPlayer?): Boolean {
    return false
  }

  companion object {

    const val ACTION_CLOSE = "action_close"
    const val ACTION_PRE = "action_pre"
    const val ACTION_PLAY = "action_play"
    const val ACTION_NEXT = "action_next"
    const val ACTION_MAIN = "action_main"


    private val TAG = "PlayerNotification"

    fun handleAction(context: Context, intent: Intent) {
      val action = intent.action

      // Intents with a null or empty action are dropped before dispatch.
      if (TextUtils.isEmpty(action)) {
        Logger.d(TAG, "handleAction() action is null; return ")
        return
      }
      Logger.d(TAG, "handleAction() called; action = "+action)

      // Actions not listed here are ignored without logging.
      when (action) {

        ACTION_CLOSE -> {
          Logger.d(TAG, "移除通知")
          PlayerManager.removePlayerNotification()
        }
        ACTION_MAIN -> {
          ScrUtils.startMainActivity(context, null)
        }
        ACTION_NEXT -> {
          PlayerManager.next()
        }
        ACTION_PLAY -> {

          // The same action toggles playback, chosen by the state PlayerManager reports at the
          // moment the intent arrives.
          if (PlayerManager.isPlaying()) {
            PlayerManager.pausePlay()
          } else {
            PlayerManager.resumePlay()
          }
        }
        ACTION_PRE -> {
          PlayerManager.previous()
        }
      }
    }
  }

}
