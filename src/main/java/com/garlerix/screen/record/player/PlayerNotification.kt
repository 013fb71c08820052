/*
 * Keeps one player notification in step with playback by listening for status changes, updating a
 * single RemoteViews layout and reposting it under a fixed ID. On PREPARED it writes the track
 * title and enables or disables the previous and next buttons from PlayerManager; whenever the
 * status moves into or out of PLAYING it swaps the play/pause icon. Button taps become broadcasts
 * built by controlIntent, and handleAction maps each action string back onto a PlayerManager call.
 */
package com.garlerix.screen.record.player

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.MainActivity
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.sound.record.R

/**
 * The player notification: title, previous/play/next and close buttons whose clicks are broadcast
 * to PlayerControlReceiver. It is posted again when a track is prepared and when the playing state
 * flips.
 */
class PlayerNotification(private val context: Context) : IPlayAudioListener {

  /**
   * The icon state last drawn. Example: PREPARED then PLAYING flips false to true, draws the pause
   * icon and reposts; a second PLAYING matches and posts nothing; PAUSED flips back to the play
   * icon.
   */
  private var playingShown = false

  /**
   * Built once per instance and reused, so each show posts the layout with every change applied so
   * far.
   */
  private val remoteViews = RemoteViews(context.packageName, R.layout.notification_player).apply {
    setOnClickPendingIntent(R.id.iv_pre, controlIntent(context, ACTION_PRE))
    setOnClickPendingIntent(R.id.iv_play, controlIntent(context, ACTION_PLAY))
    setOnClickPendingIntent(R.id.iv_next, controlIntent(context, ACTION_NEXT))
    setOnClickPendingIntent(R.id.iv_close, controlIntent(context, ACTION_CLOSE))
  }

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
      PlayerStatus.PREPARED -> {
        Logger.d(TAG, "onPrepared() called;")

        // A PREPARED status must carry the track; without one this throws.
        if (videoInfo == null) {
          throw NullPointerException()
        }
        remoteViews.setTextViewText(R.id.tv_title, videoInfo.title)
        Logger.d(TAG, if (!PlayerManager.hasPrevious()) "没有上一首，修改按钮状态" else "有上一首，修改按钮状态")
        // setBoolean calls the view's setEnabled through RemoteViews, so the previous and next
        // buttons are disabled when PlayerManager reports no track in that direction.
        remoteViews.setBoolean(R.id.iv_pre, "setEnabled", PlayerManager.hasPrevious())
        Logger.d(TAG, if (!PlayerManager.hasNext()) "没有下一首，修改按钮状态" else "有下一首，修改按钮状态")
        remoteViews.setBoolean(R.id.iv_next, "setEnabled", PlayerManager.hasNext())
        show()

      }

      else -> {
      }
    }

    if (playingShown != (playerStatus == PlayerStatus.PLAYING)) {
      playingShown = playerStatus == PlayerStatus.PLAYING
      Logger.d(TAG, if (PlayerManager.isPlaying()) "播放中" else "暂停中")
      remoteViews.setImageViewResource(R.id.iv_play, if (playingShown) R.drawable.ph_pause else R.drawable.ph_play)
      show()
    }

  }

  override fun onParamsChanged(playerParams: PlayerParams?) {

  }

  override fun onSeekComplete(mp: MediaPlayer?) {

  }

  override fun onInfoChanged(mp: MediaPlayer?): Boolean {
    return false
  }

  private fun show() {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels exist only from API 26; creating one that already exists does not fail, so it is
    // done on every post.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.player_channel_name), NotificationManager.IMPORTANCE_LOW))
    }
    // setOnlyAlertOnce keeps reposts from alerting again; tapping the body opens MainActivity in a
    // new task.
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(R.drawable.ic_launcher)
      .setCustomContentView(remoteViews)
      .setContentIntent(PendingIntent.getActivity(context, ACTION_MAIN.hashCode(),
        Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
      .setOnlyAlertOnce(true)
      .build()
    // The fixed ID makes each post replace the previous notification rather than add another.
    manager.notify(NOTIFICATION_ID, notification)
  }

  companion object {

    const val ACTION_CLOSE = "action_close"
    const val ACTION_PRE = "action_pre"
    const val ACTION_PLAY = "action_play"
    const val ACTION_NEXT = "action_next"
    const val ACTION_MAIN = "action_main"


    private val TAG = "PlayerNotification"
    private const val CHANNEL_ID = "player"
    const val NOTIFICATION_ID = 1002

    /**
     * The broadcast a notification button sends: ACTION_MAIN goes to PlayerMainReceiver, the
     * others to PlayerControlReceiver.
     */
    fun controlIntent(context: Context, action: String): PendingIntent {
      val receiver = if (action == ACTION_MAIN) PlayerMainReceiver::class.java else PlayerControlReceiver::class.java
      val intent = Intent(action).setClass(context, receiver)
      // The action's hash is the request code, giving each button its own PendingIntent;
      // FLAG_IMMUTABLE supplies the mutability flag Android 12 and later require.
      return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun handleAction(context: Context, intent: Intent) {
      val action = intent.action

      // A null or empty action is ignored, as is any string not matched below.
      if (TextUtils.isEmpty(action)) {
        Logger.d(TAG, "handleAction() action is null; return ")
        return
      }
      Logger.d(TAG, "handleAction() called; action = "+action)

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

          // Toggles from the current state; while unbound isPlaying is false and resumePlay does
          // nothing.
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
