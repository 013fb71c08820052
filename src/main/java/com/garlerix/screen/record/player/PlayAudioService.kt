/*
 * Plays the audio of a list of VideoInfo files through one MediaPlayer, and clients drive it
 * through InnerBinder, which forwards every call to the service. setPlaylist must come first: it
 * sets initialized, creates the player and makes a fresh progress timer. playAt then resets the
 * player and starts asynchronous preparation. onPrepared marks the track prepared, reapplies the
 * saved speed and loop mode, reports PREPARED and starts playback, after which timer ticks report
 * PLAYING or PAUSE_PLAY. The prepared flag gates most controls, and every status change reaches
 * the listener through handlePlayStatusCallback.
 */
package com.garlerix.screen.record.player

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.sound.record.R

/**
 * The service implements the MediaPlayer listener interfaces itself, so playAt can register this
 * instance for error, completion, prepared and seek events.
 */
class PlayAudioService : Service(), IAudioPlayerApi, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, TimerTaskUtil.ITimerTaskListener {

	internal var mediaPlayer: MediaPlayer? = null
	internal var videoList: List<VideoInfo> = ArrayList()
	/**
	 * Index into videoList of the current track; next and previous change it before calling
	 * playAt, which bounds-checks it.
	 */
	internal var curAudioPosition = DEFAULT_INT
	internal var curVideoInfo: VideoInfo? = null
	/**
	 * One shared instance, returned by getPlayerParams and passed to the listener; its speed and
	 * loopModel outlive a track change because onPrepared reapplies them to each newly prepared
	 * source.
	 */
	internal val playerParams = PlayerParams(1.0f, LoopModel.NONE, 1.0f, 1.0f)
	internal var listener: IPlayAudioListener? = null
	private val handler: Handler = Handler(Looper.getMainLooper())
	@Volatile
	private var initialized = false

	/**
	 * True only from onPrepared until the next playAt reset, stop, onUnbind or onDestroy; while
	 * false, the gated controls return early or return 0/false instead of touching the player.
	 */
	@Volatile
	private var prepared = false
	internal var playerStatus = PlayerStatus.NONE

	// 记录播放进度的定时器
	private var timerTask: TimerTaskUtil? = null

	companion object {
		private const val TAG = "PlayAudioService"
		const val DEFAULT_INT = 0
	}

	/**
	 * 业务调用，初始化服务
	 */
	override fun setPlaylist(videoInfoList: ArrayList<VideoInfo>) {
		Logger.d(TAG, "init() called; ")
		// pausePlay runs before the list is swapped so a prepared, playing track is paused and
		// reported; an existing MediaPlayer is reused rather than recreated.
		initialized = true
		pausePlay()
		videoList = videoInfoList
		if (null == mediaPlayer) {
			mediaPlayer = MediaPlayer()
		}
		// The old timer is stopped before it is replaced, so no earlier timer keeps calling
		// onTick.
		timerTask?.stop()
		timerTask = TimerTaskUtil(10, this)
	}

	/**
	 * 调用方给服务注册监听器
	 */
	override fun addPlayListener(listener: IPlayAudioListener) {
		Logger.d(TAG, "setListener() called;")
		this.listener = listener
	}

	override fun getStatus(): PlayerStatus {
		return playerStatus
	}

	@Synchronized
	override fun playAt(position: Int) {
		Logger.d(TAG, "startPlay() called; curAudioPosition = $position, videoList.size = ${videoList.size}")
		if (!initialized) {
			Logger.d(TAG, "startPlay() 没有初始化，return")
			return
		}
		// Valid positions are 0 to size-1: with 3 items, position 3 or -1 is rejected with code
		// 101 and nothing changes.
		if (videoList.isEmpty() || position < 0 || position > videoList.size - 1) {
			Logger.d(TAG, "startPlay() 视频数据异常，return")
			// 切换音频失败回调给页面
			listener?.onPlayFailed(101, UIUtils.getString(R.string.file_error_not_play))
			return
		}
		curAudioPosition = position
		curVideoInfo = videoList[curAudioPosition]
		try {
			mediaPlayer?.apply {
				// Cleared before reset so the gated controls are refused while the new source
				// prepares; the listeners are attached again on every call.
				prepared = false
				reset()
				setOnErrorListener(this@PlayAudioService)
				setOnCompletionListener(this@PlayAudioService)
				setOnPreparedListener(this@PlayAudioService)
				setOnSeekCompleteListener(this@PlayAudioService)
				val filePath = curVideoInfo?.filePath
				// This return leaves playAt itself, with curAudioPosition and curVideoInfo already
				// moved to the bad entry and the player reset.
				if (filePath == null) {
					Logger.d(TAG, "startPlay() filePath为空，文件异常，return")
					// 切换音频失败回调给页面
					listener?.onPlayFailed(101, UIUtils.getString(R.string.file_error_not_play))
					return
				}
				setDataSource(filePath)
				// Returns at once; playback continues in onPrepared, or onError if preparation
				// fails.
				prepareAsync()
			}
		} catch (e: Throwable) {
			e.printStackTrace()
			// 切换音频失败回调给页面
			listener?.onPlayFailed(102, UIUtils.getString(R.string.file_error_not_play))
		}
	}

	override fun getIndex(): Int {
		Logger.d(TAG, "getCurAudioPosition() called")
		return curAudioPosition
	}

	override fun isPlaying(): Boolean {
		Logger.d(TAG, "isPlaying() called")
		if (!prepared) {
			Logger.d(TAG, "isPlaying() 没有准备好，无法操作，return")
			return false
		}
		return mediaPlayer?.isPlaying ?: false
	}

	override fun getPlayerParams(): PlayerParams {
		Logger.d(TAG, "getPlayerParams() called;")
		return playerParams
	}

	/**
	 * 设置播放速度
	 */
	override fun setSpeed(speed: Float) {
		Logger.d(TAG, "setSpeed() called speed = $speed")
		if (!prepared) {
			Logger.d(TAG, "setSpeed() 没有准备好，无法操作，return")
			return
		}
		// The range is inclusive, so 0 and 100 pass the check.
		if (speed < 0f || speed > 100f) {
			Logger.d(TAG, "setSpeed() 参数无效，return")
			return
		}
		try {
			mediaPlayer?.let {
				playerParams.speed = speed
				val oldPlaybackParams = it.playbackParams
				oldPlaybackParams.setSpeed(playerParams.speed)
				// Read before assigning playbackParams because a non-zero speed starts a paused
				// MediaPlayer. pausePlay() below puts it back to paused.
				val isPlaying = it.isPlaying
				it.playbackParams = oldPlaybackParams
				if (!isPlaying) {
					// 原本没有在播放则暂停
					pausePlay()
				}
				listener?.onParamsChanged(playerParams)
			}
		} catch (e: Throwable) {
			e.printStackTrace()
		}
	}

	/**
	 * Without LIST_LOOP, 3 items at index 2 gives false and index 1 gives true.
	 */
	override fun hasNext(): Boolean {
		Logger.d(TAG, "isPlaying() called")
		if (!prepared) {
			Logger.d(TAG, "seekTo() 没有准备好，无法操作，return")
			return false
		}
		if (playerParams.loopModel == LoopModel.LIST_LOOP) {
			// 列表循环，直接返回 true
			Logger.d(TAG, "hasNext() 为列表循环模式，return true")
			return true
		}
		// 否则判断当前索引是否小于最后一个索引
		return curAudioPosition < videoList.size - 1
	}

	override fun hasPrevious(): Boolean {
		Logger.d(TAG, "hasPrevious() called")
		if (!prepared) {
			Logger.d(TAG, "hasPrevious() 没有准备好，无法操作，return")
			return false
		}
		if (playerParams.loopModel == LoopModel.LIST_LOOP) {
			// 列表循环，直接返回 true
			Logger.d(TAG, "hasPrevious() 为列表循环模式，return true")
			return true
		}
		// Index 0 gives false unless LIST_LOOP, matching previous(), which only wraps in that
		// mode.
		return curAudioPosition > 0
	}

	override fun removePlayerNotification() {
		Logger.d(TAG, "removePlayerNotification() called; 手动点击通知的叉号，需要移除通知")
		(getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(PlayerNotification.NOTIFICATION_ID)
	}

	override fun play() {
		Logger.d(TAG, "resumePlay() called; ")
		if (!prepared) {
			Logger.d(TAG, "resumePlay() 没有准备好，无法播放，return")
			return
		}
		// start() is skipped if already playing, but the timer is started in both cases.
		if (mediaPlayer?.isPlaying != true) {
			Logger.d(TAG, "resumePlay() 没有在播放，开始播放")
			mediaPlayer?.start()
		}
		timerTask?.start()
	}

	override fun getCurrentVideo(): VideoInfo? {
		Logger.d(TAG, "getCurVideoInfo() called;")
		return curVideoInfo
	}

	override fun pausePlay() {
		Logger.d(TAG, "pausePlay() called; ")
		if (!prepared) {
			Logger.d(TAG, "pausePlay() 没有准备好，无法播放，return")
			return
		}
		// Status is set to PAUSE_PLAY and reported even when the player was already paused.
		if (true == mediaPlayer?.isPlaying) {
			Logger.d(TAG, "pausePlay() 执行暂停")
			mediaPlayer?.pause()
		}
		timerTask?.stop()
		playerStatus = PlayerStatus.PAUSE_PLAY
		handlePlayStatusCallback()
	}

	override fun getDuration(): Int {
		Logger.d(TAG, "getDuration() called")
		if (!prepared) {
			Logger.d(TAG, "getDuration() 没有准备好，无法操作，return")
			return 0
		}
		return mediaPlayer?.duration ?: 0
	}

	@Synchronized
	override fun next() {
		Logger.d(TAG, "next() called")
		if (videoList.isEmpty()) {
			return
		}
		// Not gated by prepared. With 3 items at index 2, LIST_LOOP wraps to 0; any other mode
		// returns without changing the index.
		if (curAudioPosition < videoList.size - 1) {
			curAudioPosition++
		} else {
			Logger.d(TAG, "next() 已经是最后一个了，无法操作，return")
			if (playerParams.loopModel != LoopModel.LIST_LOOP) {
				return
			}
			Logger.d(TAG, "next() 为列表循环模式，重头开始置为 0")
			curAudioPosition = 0
		}
		playAt(curAudioPosition)
	}

	override fun setLoopModel(loopModel: LoopModel) {
		Logger.d(TAG, "setLoopModel() called;")
		if (!prepared) {
			Logger.d(TAG, "setLoopModel() 没有准备好，无法操作，return")
			return
		}
		playerParams.loopModel = loopModel
		// Only SINGLE_LOOP makes the MediaPlayer repeat the current source itself; LIST_LOOP is
		// handled in onCompletion.
		mediaPlayer?.isLooping = playerParams.loopModel == LoopModel.SINGLE_LOOP
		listener?.onParamsChanged(playerParams)
	}

	override fun stop() {
		Logger.d(TAG, "stopPlay() called; 播放结束，需要关闭通知栏")
		pausePlay()
		// Cleared after pausePlay() so its pause still runs. Afterwards controls are ignored until
		// playAt prepares again, and the listener sees PAUSE_PLAY then COMPLETE_PLAY.
		this.prepared = false
		playerStatus = PlayerStatus.COMPLETE_PLAY
		handlePlayStatusCallback()
		removePlayerNotification()
	}

	override fun seekTo(position: Int) {
		Logger.d(TAG, "seekTo() called")
		if (!prepared) {
			Logger.d(TAG, "seekTo() 没有准备好，无法操作，return")
			return
		}
		mediaPlayer?.seekTo(position)
	}

	/**
	 * Returns playback time in milliseconds; the list index comes from getIndex.
	 */
	override fun getCurrentPosition(): Int {
		if (!prepared) {
			Logger.d(TAG, "getCurrentPosition() 没有准备好，无法操作，return")
			return 0
		}
		return mediaPlayer?.currentPosition ?: 0
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion after this, so an error also goes
	 * through the loop or stop logic.
	 */
	override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
		Logger.d(TAG, "onError() called; what = $what, extra = $extra")
		// 播放异常回调给页面
		listener?.onPlayFailed(what, UIUtils.getString(R.string.play_error))
		return false
	}

	/**
	 * 播放完毕调用
	 */
	override fun onCompletion(mp: MediaPlayer?) {
		Logger.d(TAG, "onCompletion() called;")
		// Only LIST_LOOP moves to the next track; in other modes the listener may claim the event
		// by returning true from onInfoChanged, otherwise playback stops.
		if (playerParams.loopModel == LoopModel.LIST_LOOP) {
			Logger.d(TAG, "onCompletion() 为顺序播放，且有下一首；或者为列表循环； 执行 next()")
			next()
		} else {
			Logger.d(TAG, "onCompletion() 非循环播放，非顺序播放，只播放完当前音频")
			if (listener?.onInfoChanged(mp) != true) {
				Logger.d(TAG, "onCompletion() 没有别拦截，执行停止播放")
				stop()
			}
		}
	}

	/**
	 * 播放准备就绪
	 */
	override fun onPrepared(mp: MediaPlayer?) {
		Logger.d(TAG, "onPrepared() called;")
		Logger.d(TAG, "onPrepared() called;")
		// Set first because setSpeed and setLoopModel are gated on it. The player is not yet
		// started, so setSpeed calls pausePlay, and the listener sees PAUSE_PLAY, then PREPARED,
		// then tick updates once play() starts the timer.
		this.prepared = true
		// 设置倍速
		setSpeed(playerParams.speed)
		// 设置循环
		setLoopModel(playerParams.loopModel)
		// 状态回调给页面
		playerStatus = PlayerStatus.PREPARED
		handlePlayStatusCallback()
		// 开始播放
		play()
	}

	override fun onSeekComplete(mp: MediaPlayer?) {
		Logger.d(TAG, "onSeekComplete() called;")
		listener?.onSeekComplete(mp)
	}

	/**
	 * Runs once per timer tick and reports the player's live state, so the listener gets regular
	 * progress positions.
	 */
	override fun onTick() {
		mediaPlayer?.let {
			// Each tick reports PLAYING or PAUSE_PLAY. The timer keeps running after a pause until
			// pausePlay() or stop() stops it.
			playerStatus = if (it.isPlaying) {
				PlayerStatus.PLAYING
			} else {
				Logger.d(TAG, "onTimerRun() 暂停了，停止 task")
				PlayerStatus.PAUSE_PLAY
			}
			handlePlayStatusCallback()
		} ?: let {
			Logger.d(TAG, "onTimerRun() called; 为空了，异常")
		}
	}

	private fun handlePlayStatusCallback() {
		Logger.d(TAG, "handlePlayStatusCallback() called; 回调状态; playerStatus = ${playerStatus.name}")
		// On the main thread the listener is called directly; otherwise the call is posted to the
		// main-looper handler.
		if (UIUtils.isMainThread()) {
			listener?.onStatusChanged(
					playerStatus,
					mediaPlayer?.currentPosition ?: 0,
					playerParams,
					mediaPlayer,
					videoList,
					curVideoInfo,
					curAudioPosition
			)
		} else {
			// When UIUtils.isMainThread() is false the call is posted to the main looper. Its arguments are
			// read when the posted block runs, so they may differ from when it was posted.
			handler.post {
				listener?.onStatusChanged(
						playerStatus,
						mediaPlayer?.currentPosition ?: 0,
						playerParams,
						mediaPlayer,
						videoList,
						curVideoInfo,
						curAudioPosition
				)
			}
		}
	}

	/**
	 * Each method only delegates to the service, so a client holding the binder gets the same
	 * gating and callbacks as a direct call.
	 */
	inner class InnerBinder : Binder(), IAudioPlayerApi {
		override fun setPlaylist(videoInfoList: ArrayList<VideoInfo>) {
			this@PlayAudioService.setPlaylist(videoInfoList)
		}

		override fun addPlayListener(listener: IPlayAudioListener) {
			this@PlayAudioService.addPlayListener(listener)
		}

		override fun getStatus(): PlayerStatus {
			return this@PlayAudioService.getStatus()
		}

		override fun playAt(position: Int) {
			this@PlayAudioService.playAt(position)
		}

		override fun getIndex(): Int {
			return this@PlayAudioService.getIndex()
		}

		override fun isPlaying(): Boolean {
			return this@PlayAudioService.isPlaying()
		}

		override fun getPlayerParams(): PlayerParams {
			return this@PlayAudioService.getPlayerParams()
		}

		override fun setSpeed(speed: Float) {
			this@PlayAudioService.setSpeed(speed)
		}

		override fun removePlayerNotification() {
			this@PlayAudioService.removePlayerNotification()
		}

		override fun play() {
			this@PlayAudioService.play()
		}

		override fun getCurrentVideo(): VideoInfo? {
			return this@PlayAudioService.getCurrentVideo()
		}

		override fun pausePlay() {
			this@PlayAudioService.pausePlay()
		}

		override fun getDuration(): Int {
			return this@PlayAudioService.getDuration()
		}

		override fun setLoopModel(loopModel: LoopModel) {
			this@PlayAudioService.setLoopModel(loopModel)
		}

		override fun stop() {
			this@PlayAudioService.stop()
		}

		override fun seekTo(position: Int) {
			this@PlayAudioService.seekTo(position)
		}

		override fun getCurrentPosition(): Int {
			return this@PlayAudioService.getCurrentPosition()
		}

		override fun hasNext(): Boolean {
			return this@PlayAudioService.hasNext()
		}

		override fun hasPrevious(): Boolean {
			return this@PlayAudioService.hasPrevious()
		}

		override fun next() {
			this@PlayAudioService.next()
		}

		override fun previous() {
			this@PlayAudioService.previous()
		}
	}

	@Synchronized
	override fun previous() {
		Logger.d(TAG, "previous() called")
		// Index 0 wraps to the last item in LIST_LOOP; otherwise the call does nothing.
		if (curAudioPosition < 1) {
			Logger.d(TAG, "previous() 已经是第一个了，无法操作，return")
			if (playerParams.loopModel != LoopModel.LIST_LOOP) {
				return
			}
			// With 3 items at index 0 in LIST_LOOP, the index becomes 3 and the predecrement plays
			// index 2; with an empty list it becomes -1 and playAt rejects it with 101.
			curAudioPosition = videoList.size
		}
		playAt(--curAudioPosition)
	}

	override fun onBind(intent: Intent): IBinder {
		Logger.d(TAG, "")
		// A new forwarding binder is returned on each bind; all of them act on this service's
		// single player.
		return InnerBinder()
	}

	override fun onUnbind(intent: Intent?): Boolean {
		Logger.d(TAG, "onUnbind() called;")
		// Clearing both flags makes later calls ignored until setPlaylist runs again; the
		// MediaPlayer is not released here.
		initialized = false
		this.prepared = false
		return super.onUnbind(intent)
	}

	override fun onDestroy() {
		Logger.d(TAG, "onDestroy() called")
		prepared = false
		initialized = false
		// The timer is stopped first so onTick cannot run against a player being released.
		timerTask?.stop()
		mediaPlayer?.apply {
			// stop and release each have their own try, so release still runs if stop throws, for
			// example on a player that was never prepared.
			try {
				stop()
			} catch (e: Throwable) {
				e.printStackTrace()
			}
			try {
				release()
			} catch (e: Throwable) {
				e.printStackTrace()
			}
		}
		mediaPlayer = null
		playerStatus = PlayerStatus.COMPLETE_PLAY
		// 销毁前台通知
		stopForeground(true)
		super.onDestroy()
	}

}
