/*
 * Process-wide singleton that binds to PlayAudioService, keeps the IAudioPlayerApi binder it
 * receives, and forwards playback commands and queries to it. Until the service connects, and
 * again after unbindService, every query returns a default (0, false, null or PlayerStatus.NONE)
 * and every command skips the player. InnerServiceConnection registers itself as the service's
 * play listener and fans each callback out to the listeners list, which includes a
 * PlayerNotification created on each bind. bindService must run before commands take effect, and
 * when the service drops, the connection unbinds and binds again by itself.
 */
package com.garlerix.screen.record.player

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.AppLogUtils
import com.garlerix.screen.record.utils.XBEventUtils
import java.util.concurrent.CopyOnWriteArrayList

object PlayerManager {


  private val TAG = "PlayerManager"

  /**
   * Copy-on-write, so the callback loops in InnerServiceConnection can iterate while listeners are
   * added or removed on another thread without a ConcurrentModificationException.
   */
  private val listeners = CopyOnWriteArrayList<IPlayAudioListener>()

  /** 主线程的 Handler */
  @JvmField
  internal val mainHandler = Handler(Looper.getMainLooper())

  @JvmField
  internal val syncTask = Runnable { }

  /**
   * Set true only in onServiceConnected, after the binder has the expected type; bindService
   * returns early while it is true.
   */
  private var isBound = false
  private var bindListener: IBindServiceListener? = null

  @Volatile
  @JvmField
  internal var lastSyncTime = 0L

  /**
   * The connection passed to the latest bindService; unbindService needs this same object to
   * release the binding and treats null as nothing to release.
   */
  private var serviceConnection: InnerServiceConnection? = null

  /**
   * Null until onServiceConnected and again after unbindService; every forwarding method
   * null-checks it.
   */
  @JvmField
  internal var playerApi: IAudioPlayerApi? = null
  /**
   * Kept from bindService so unbindService and the reconnect in onServiceDisconnected can reach a
   * Context.
   */
  private var appContext: Application? = null
  private var notification: PlayerNotification? = null

  fun bindService(context: Application) {
    Logger.d(TAG, "bindService() called;")

    if (isBound) {
      Logger.d(TAG, "bindService() 已经绑定了;")
      return
    }

    this.appContext = context
    bindListener = null
    // One notification per binding, registered as a listener; unbindService removes and drops it,
    // so a rebind starts with fresh icon state.
    if (notification == null) {
      notification = PlayerNotification(context).also { addAudioPlayerListener(it) }
    }

    val intent = Intent(context, PlayAudioService::class.java)

    // 创建新的Connection
    val connection = InnerServiceConnection()
    serviceConnection = connection
    try {
      // BIND_AUTO_CREATE starts the service if needed, but the binder arrives later through
      // onServiceConnected, so playerApi is still null when this returns.
      context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    } catch (e: Throwable) {
      e.printStackTrace()
    }
  }

  /**
   * Releases the binding made by bindService; the next bindService binds afresh.
   */
  fun unbindService() {
    Logger.d(TAG, "unbindService() called;")
    // Without a prior bindService, or on a second call, there is nothing to release and this
    // returns.
    val connection = serviceConnection ?: return
    serviceConnection = null
    isBound = false
    playerApi = null
    notification?.let { removeAudioPlayerListener(it) }
    notification = null
    try {
      appContext?.unbindService(connection)
    } catch (e: Throwable) {
      e.printStackTrace()
    }
  }

  fun getCurAudioPosition(): Int {
    Logger.d(TAG, "getCurAudioPosition() called;")
    return playerApi?.getIndex() ?: 0
  }

  fun getCurVideoInfo(): VideoInfo? {
    Logger.d(TAG, "getCurVideoInfo() called;")
    return playerApi?.getCurrentVideo()
  }

  @JvmStatic
  fun getParams(): PlayerParams? {
    Logger.d(TAG, "getParams() called;")
    return playerApi?.getPlayerParams()
  }

  fun getPlayerStatus(): PlayerStatus {
    Logger.d(TAG, "getAudioList() called;")
    return playerApi?.getStatus() ?: PlayerStatus.NONE
  }

  fun getPositionMs(): Int {
    Logger.d(TAG, "getPositionMs() called;")
    return playerApi?.getCurrentPosition() ?: 0
  }

  fun getDuration(): Int {
    Logger.d(TAG, "getDuration() called;")
    return playerApi?.getDuration() ?: 0
  }

  fun hasNext(): Boolean {
    Logger.d(TAG, "hasNext() called;")
    return playerApi?.hasNext() ?: false
  }

  fun hasPrevious(): Boolean {
    Logger.d(TAG, "hasPrevious() called;")
    return playerApi?.hasPrevious() ?: false
  }

  fun isPlaying(): Boolean {
    Logger.d(TAG, "isPlaying() called;")
    return playerApi?.isPlaying() ?: false
  }

  fun next() {
    Logger.d(TAG, "next() called;")
    playerApi?.next()
  }

  fun pausePlay() {
    Logger.d(TAG, "pausePlay() called;")
    playerApi?.pausePlay()
  }

  fun previous() {
    Logger.d(TAG, "previous() called;")
    playerApi?.previous()
  }

  fun removePlayerNotification() {
    Logger.d(TAG, "removePlayerNotification() called;")
    playerApi?.removePlayerNotification()
  }

  fun resumePlay() {
    Logger.d(TAG, "resumePlay() called;")
    playerApi?.play()
  }

  fun setAudioList(videoInfoList: ArrayList<VideoInfo>) {
    Logger.d(TAG, "setAudioList() called;")
    playerApi?.setPlaylist(videoInfoList)
    // The playlist change is reported to both event paths with the same params map, even when no
    // player is bound.
    val params = XBEventUtils.commonParams()
    params["xb_type"] = "setAudioList"
    AppLogUtils.onEvent("xb_audio_play_page", params)
    XBEventUtils.reportEvent("xb_audio_play_page", params)
  }

  @JvmStatic
  fun setLoopModel(loopModel: LoopModel) {
    Logger.d(TAG, "setSpeed() called;")
    playerApi?.setLoopModel(loopModel)
  }

  fun setSpeed(speed: Float) {
    Logger.d(TAG, "setSpeed() called;")
    playerApi?.setSpeed(speed)
  }

  fun seekTo(position: Int) {
    Logger.d(TAG, "seekTo() called;")
    playerApi?.seekTo(position)
  }

  fun startPlay(index: Int) {
    Logger.d(TAG, "startPlay() called;")
    playerApi?.playAt(index)
  }

  fun stopPlay() {
    Logger.d(TAG, "stopPlay() called;")
    playerApi?.stop()
  }

  @Synchronized
  fun addAudioPlayerListener(l: IPlayAudioListener) {
    Logger.d(TAG, "addAudioPlayerListener() called;")
    // Synchronized so the check and the add act as one step; a listener is held at most once and
    // gets each callback once.
    if (!listeners.contains(l)) {
      listeners.add(l)
    }
  }

  @Synchronized
  fun removeAudioPlayerListener(l: IPlayAudioListener) {
    Logger.d(TAG, "removeAudioPlayerListener() called;")
    if (listeners.contains(l)) {
      listeners.remove(l)
    }
  }

  // Player状态改变的监听器
  class InnerServiceConnection : ServiceConnection, IPlayAudioListener {


    /**
     * Each callback below is forwarded in registration order to every listener, so this object is
     * the only listener the service needs to know.
     */
    override fun onPlayFailed(errorCode: Int, errorMsg: String) {
      Logger.d(TAG, "onError() called;")
      listeners.forEach {
        it.onPlayFailed(errorCode, errorMsg)
      }
    }

    override fun onStatusChanged(
      playerStatus: PlayerStatus,
      seekMSec: Int,
      playerParams: PlayerParams,
      mp: MediaPlayer?,
      audioList: List<VideoInfo>?,
      videoInfo : VideoInfo?,
      index : Int
    ) {
      Logger.d(TAG, "onUpdateStatus() called;")
      listeners.forEach {
        it.onStatusChanged(playerStatus, seekMSec, playerParams, mp, audioList, videoInfo,index)
      }
    }

    override fun onInfoChanged(mp: MediaPlayer?): Boolean {
      Logger.d(TAG, "onUpdateStatus() called;")
      listeners.forEach {
        // Stops at the first listener that returns true, so later listeners are not called; false
        // only when no listener claims the event.
        if (it.onInfoChanged(mp)) {
          return true
        }
      }
      return false
    }

    override fun onParamsChanged(playerParams: PlayerParams?) {
      Logger.d(TAG, "onUpdateParams() called;")
      listeners.forEach {
        it.onParamsChanged(playerParams)
      }
    }

    override fun onSeekComplete(mp: MediaPlayer?) {
      Logger.d(TAG, "onSeekComplete() called;")
      listeners.forEach {
        it.onSeekComplete(mp)
      }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
      Logger.d(TAG, "onServiceConnected() called;")
      // A binder of any other type is ignored, leaving playerApi null and isBound false.
      if (service is IAudioPlayerApi) {
        playerApi = service
        // Registering this connection is what routes the service's callbacks into the listeners
        // list.
        playerApi?.addPlayListener(this)
        isBound = true
        bindListener?.onServiceBound()
      } else {
        Logger.d(TAG, "onServiceConnected() 类型不对")
      }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      Logger.d(TAG, "onServiceDisconnected() called;")
      // Clearing isBound first lets bindService pass its guard. The old connection is unbound and
      // playerApi cleared before a new connection is made.
      isBound = false
      bindListener?.onServiceUnbound()
      // 重新绑定一下
      appContext?.let {
        Logger.d(TAG, "onServiceDisconnected() 断开了，重新绑定")
        unbindService()
        bindService(it)
      }
    }

  }


}
