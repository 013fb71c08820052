/*
 * Plays an original and a denoised audio file side by side so the user can compare them. Both
 * MediaPlayers are prepared from the two static paths, loop, and are started, paused and seeked
 * together, while volume decides which one is heard. Holding the compare button makes the original
 * audible, and releasing it returns to the denoised track. Each track has a waveform view whose
 * frames come from a shared cache or are loaded in the background behind a zero-level placeholder;
 * isInitialized blocks every waveform call until the first frames are set. The seek bar, waveform
 * touches and offsetPosition keep the players, bar, time label and both waveforms aligned, and
 * subclasses only supply the layout.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.waveview.AudioWavePlayView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.ILoadFrameListener
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.editor.EditTempFileHelper
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import app.text.StringLogUtils

/**
 * 降噪对比
 */
abstract class BaseCompareActivity : BaseActivity() {
    /**
     * View references are filled by findViewById in initView; most uses go through ?., so a layout
     * lacking one of these views just skips that update.
     */
    var progressBar: SeekBar? = null
    var startTimeView: TextView? = null
    var totalTimeView: TextView? = null
    var backButton: ImageView? = null
    var saveButton: ImageView? = null
    var originLayout: RelativeLayout? = null
    var denoiseLayout: RelativeLayout? = null
    var compareButton: TextView? = null
    var audioNameView: TextView? = null
    var playButton: ImageView? = null

    /**
     * Unlike the other views, these two are dereferenced with !! in the playback and waveform
     * code, so the layout must contain both wave_origin and wave_denoise.
     */
    var originWaveView: AudioWavePlayView? = null
    var denoiseWaveView: AudioWavePlayView? = null

    @Volatile
    var isInitialized = false

    /**
     * Copied from the static denoisePathName in initView; prepareMedia reads it, so initView must
     * run first.
     */
    var denoisePath: String? = null

    /**
     * Audio info of the original file; its durationMs lays out both waveforms, including the
     * denoised one.
     */
    var videoInfo: VideoInfo? = null
    /**
     * Both players live as long as the activity and are released in onDestroy; neither can be used
     * after that.
     */
    val originPlayer = MediaPlayer()
    val denoisePlayer = MediaPlayer()
    /**
     * Created only in initMediaPlayerListener, which runs only when both files yield audio info;
     * otherwise it stays null and every ?. call on it does nothing.
     */
    var progressTimer: TimerTaskUtil? = null
    /**
     * Moves waveform load results onto the main thread before they touch the views.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    abstract fun getLayoutId(): Int

    /**
     * Final so the order stays fixed: layout, restored paths, initView, then initData. When a
     * saved bundle exists, its stored paths replace the static ones before any view or player
     * reads them.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        if (savedInstanceState != null) {
            originPathName = savedInstanceState.getString("key_origin_path_name", "")
            denoisePathName = savedInstanceState.getString("key_denoise_path_name", "")
        }
        initView()
        initData()
    }

    final override fun onDestroy() {
        super.onDestroy()
        // Each release sits in its own runCatching, so a failure releasing one player still lets
        // the other be released.
        runCatching {
            originPlayer.release()
        }.onFailure {
            it.printStackTrace()
        }
        runCatching {
            denoisePlayer.release()
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Both overloads write the same two keys, so onCreate can restore them whichever overload
     * Android calls. A null path is written as an empty string.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("key_origin_path_name", originPathName ?: "")
        outState.putString("key_denoise_path_name", denoisePathName ?: "")
    }

    final override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState.putString("key_origin_path_name", originPathName ?: "")
        outState.putString("key_denoise_path_name", denoisePathName ?: "")
    }

    /**
     * prepareMedia writes into views and reads denoisePath, both set up by initView, which
     * onCreate calls first.
     */
    open fun initData() {
        prepareMedia()
        EditTempFileHelper.clearTempFiles(this)
    }

    open fun initView() {
        backButton = findViewById(R.id.iv_back)
        saveButton = findViewById(R.id.iv_save)
        originLayout = findViewById(R.id.rl_origin)
        denoiseLayout = findViewById(R.id.rl_denoise)
        compareButton = findViewById(R.id.tv_compare)
        audioNameView = findViewById(R.id.tv_audio_name)
        playButton = findViewById(R.id.iv_play)
        startTimeView = findViewById(R.id.tv_start_time)
        totalTimeView = findViewById(R.id.tv_total_time)
        progressBar = findViewById(R.id.sb_progress)
        originWaveView = findViewById(R.id.wave_origin)
        denoiseWaveView = findViewById(R.id.wave_denoise)

        backButton?.setOnClickListener(CompareClickListener(this, 0))
        saveButton?.setOnClickListener(CompareClickListener(this, 1))
        // This is where prepareMedia's denoised source comes from, which is why initView must run
        // before initData.
        denoisePath = denoisePathName

        // Press-and-hold comparison: while the finger is down the original is audible; on up or
        // cancel the denoised track is audible again.
        compareButton?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (v == null || event == null) {
                    return false
                }
                Logger.d(TAG, "按钮接收到事件 action = ${event.action}")
                when (event.action) {
                    // Returning true on ACTION_DOWN claims the gesture, so Android sends the later
                    // MOVE, UP and CANCEL events to this listener. Every other branch falls
                    // through to return false.
                    MotionEvent.ACTION_DOWN -> {
                        Logger.d(TAG, "按钮接收到事件 ACTION_DOWN; 按下")
                        switchCompareVolume(true)
                        compareButton?.isSelected = true
                        return true
                    }

                    // Reapplied on each move event, so the original stays audible and selected
                    // throughout the drag.
                    MotionEvent.ACTION_MOVE -> {
                        Logger.d(TAG, "按钮接收到事件 ACTION_MOVE; 移动")
                        switchCompareVolume(true)
                        compareButton?.isSelected = true
                    }

                    MotionEvent.ACTION_UP -> {
                        Logger.d(TAG, "按钮接收到事件ACTION_UP; 松开")
                        switchCompareVolume(false)
                        compareButton?.isSelected = false
                        // Touches are handled here, so performClick is called explicitly to keep
                        // the view's normal click and accessibility handling.
                        compareButton?.performClick()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        switchCompareVolume(false)
                        compareButton?.isSelected = false
                    }

                    else -> Unit // Do nothing
                }
                return false
            }
        })
    }

    /**
     * prepareMedia calls this after setting data sources and before prepareAsync, so each player
     * has its prepared listener before it can become ready. Each call replaces the seek bar and
     * play button listeners and builds a new progress timer.
     */
    fun initMediaPlayerListener() {
        denoisePlayer.setOnPreparedListener(ComparePreparedListener(this, 0))
        originPlayer.setOnPreparedListener(ComparePreparedListener(this, 1))
        progressBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The time label follows every progress change. The waveforms follow here only during
            // a user drag; seekTo moves them in the other cases.
            override fun onProgressChanged(seekBar: SeekBar, position: Int, fromUser: Boolean) {
                startTimeView?.text = DateUtils.formatDuration(seekBar.progress)
                if (isSeeking) {
                    RecordHelper2.logWithPrefix(
                        "onProgressChanged() called; 为手动拖动 seeBar 进行中 position = ",
                        seekBar.progress,
                        TAG
                    )
                    setWaveViewPosition(seekBar.progress.toLong())
                }
            }

            // Drag start: isSeeking makes offsetPosition skip its corrections, and the waveforms
            // are paused while the thumb moves.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                RecordHelper2.logWithPrefix(
                    "onStartTrackingTouch() called; 开始触发拖动 position = ",
                    seekBar.progress,
                    TAG
                )
                isSeeking = true

                pauseWaveView()
            }

            // The players are moved once, to the final thumb position, on release rather than on
            // every change. isSeeking is cleared only after seekTo.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val position = seekBar.progress
                seekTo(position)
                isSeeking = false
            }
        })

        progressTimer = TimerTaskUtil(100, ActivityProgressTimerListener(this, 5))
        playButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // The button's selected state mirrors playback: startPlayers sets it and
                // pausePlayback clears it, so a click toggles between the two.
                val isPlay: Boolean = v.isSelected.not()
                if (isPlay) {
                    startPlayers()
                } else {
                    pausePlayback()
                }
            }
        })
    }

    /**
     * Wall-clock time of the last offsetPosition pass that got past the 500 ms throttle.
     */
    @Volatile
    var lastOffsetTime: Long = 0L

    /**
     * Realigns both waveforms to curPosition. It returns early when frames are not set, while the
     * bar is dragged, or within 500 ms of the last pass. If playbackPositionDelta reports 300 for
     * the origin wave and 100 for the denoise wave, both are within 500 and nothing changes. A
     * report of 700 for either wave, or either wave not playing, leads to a pause, a move to
     * curPosition and a resume if the original player is playing.
     */
    fun offsetPosition(curPosition: Long) {
        if (!isInitialized) {
            Logger.d(TAG, "offsetPosition() 没初始化完成，return")
            return
        }
        if (isSeeking) {
            // 手动拖动进度条过程中，暂停的，不用校验直接返回
            Logger.d(TAG, "offsetPosition() 为拖动 seekBar过程中，手动暂停的，不用校验 return")
            return
        }
        // 多重校验，避免不必要的刷新
        // 1.如果两个波形图都为播放中、且时间BUFFER=500ms内，不进行播放位置 UI校正
        val currentTime = System.currentTimeMillis()
        // The timestamp is stored before the drift checks, so even a pass that finds no drift
        // blocks the next 500 ms.
        if (currentTime - lastOffsetTime < 500) {
            // 防止500毫秒内多次调用该方法
            return
        }
        lastOffsetTime = currentTime
        val waveTimeBuffer = 500
        if (originWaveView!!.isPlaying() &&
            StringLogUtils.playbackPositionDelta(originWaveView!!, curPosition) <= waveTimeBuffer
        ) {
            // Inside this block the origin wave is playing, so the equality means the denoised
            // wave must be playing too.
            if (originWaveView!!.isPlaying() == denoiseWaveView!!.isPlaying()
                && StringLogUtils.playbackPositionDelta(
                    denoiseWaveView!!,
                    originWaveView!!.getCurrentPosition()
                ) <= waveTimeBuffer
            ) {
                return
            }
        }
        // 2.两个波形图中，有一个不为播放中，限定时间位置 waveView
        val wavePosition = originWaveView!!.getCurrentPosition()
        Logger.d(
            TAG,
            StringLogUtils.builderWithLongSuffix(
                "offsetPosition() 波形图没有播放，或时间位置差大于阈值，进行播放 curPosition = ",
                curPosition,
                "， waveView = "
            ).append(wavePosition).toString()
        )
        pauseWaveView()
        setWaveViewPosition(curPosition)
        // isPlaying can throw in some player states; runCatching turns that into null, and the
        // waveforms then stay paused.
        if (runCatching { originPlayer.isPlaying }.onFailure { it.printStackTrace() }.getOrNull() == true) {
            playWaveView()
        }
    }

    /**
     * Does its work only when both files yield audio info. Otherwise the players keep no source,
     * no listeners are attached, the waveforms get no frames and isInitialized stays false.
     */
    fun prepareMedia() {
        videoInfo = VideoDataUtils.getAudioInfo(originPathName)
        val info = VideoDataUtils.getAudioInfo(denoisePath)
        if (videoInfo != null && info != null) {
            audioNameView?.text = IOUtils.getFileName(originPathName, true)
            denoiseLayout?.isSelected = true
            originLayout?.isSelected = false
            seekTo(0)
            denoisePlayer.reset()
            originPlayer.reset()
            // An exception from setDataSource is printed and skips prepareAsync, but the waveform
            // setup below still runs.
            try {
                denoisePlayer.setDataSource(denoisePath)
                originPlayer.setDataSource(originPathName)
                // Both tracks loop, so they keep running past the end and can be compared
                // repeatedly.
                denoisePlayer.isLooping = true
                originPlayer.isLooping = true

                initMediaPlayerListener()

                // prepareAsync returns at once; readiness arrives through the prepared listeners
                // attached in initMediaPlayerListener.
                denoisePlayer.prepareAsync()
                originPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Only touch-driven waveform updates are acted on: they go to seekTo, which moves both
            // players, the bar, the label and both waveforms.
            originWaveView!!.setListener(object : AudioWavePlayView.OnChangeListener {
                override fun onUpdateCurrentPosition(position: Long, isTouchDown: Boolean) {
                    if (isTouchDown) {
                        val wavePosition = originWaveView!!.getCurrentPosition()
                        StringLogUtils.logDebugWithLong(
                            StringLogUtils.builderWithLongSuffix(
                                "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = ",
                                position,
                                ", getCurrentPosition = "
                            ),
                            wavePosition,
                            TAG
                        )
                        seekTo(position.toInt())
                    }
                }

                override fun onUpdateCutPosition(left: Long, right: Long) {
                    StringLogUtils.logDebugWithLong(
                        StringLogUtils.builderWithLongSuffix("onUpdateCutPosition() called; startPosition = ", left, ", endPosition = "),
                        right,
                        TAG
                    )
                }

                // Both listeners answer true here.
                override fun isEditModel() = true

                override fun onUpdateScale() {
                    Logger.d(TAG, "onUpdateScale() called;")
                }

                override fun onCutFinish() {
                    Logger.d(TAG, "onCutFinish() called;")
                }

                override fun onEditModelChange() {
                    Logger.d(TAG, "onEditModelChange() called; isEditModel = false")
                }
            })
            // Mirrors the origin listener, so a drag on either waveform seeks both tracks.
            denoiseWaveView!!.setListener(object : AudioWavePlayView.OnChangeListener {
                override fun onUpdateCurrentPosition(position: Long, isTouchDown: Boolean) {
                    if (isTouchDown) {
                        val wavePosition = denoiseWaveView!!.getCurrentPosition()
                        StringLogUtils.logDebugWithLong(
                            StringLogUtils.builderWithLongSuffix(
                                "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = ",
                                position,
                                ", getCurrentPosition = "
                            ),
                            wavePosition,
                            TAG
                        )
                        seekTo(position.toInt())
                    }
                }

                override fun onUpdateCutPosition(left: Long, right: Long) {
                    StringLogUtils.logDebugWithLong(
                        StringLogUtils.builderWithLongSuffix("onUpdateCutPosition() called; startPosition = ", left, ", endPosition = "),
                        right,
                        TAG
                    )
                }

                override fun isEditModel() = true

                override fun onUpdateScale() {
                    Logger.d(TAG, "onUpdateScale() called;")
                }

                override fun onCutFinish() {
                    Logger.d(TAG, "onCutFinish() called;")
                }

                override fun onEditModelChange() {
                    Logger.d(TAG, "onEditModelChange() called; isEditModel = false")
                }
            })

            // Both waveforms get the original's duration, so the denoised one is laid out over the
            // same length.
            handleWaveData(originPathName!!, videoInfo!!.durationMs, originWaveView!!)
            handleWaveData(denoisePath!!, videoInfo!!.durationMs, denoiseWaveView!!)
        }
    }

    /**
     * 加载波形图数据，有缓存读缓存
     */
    fun handleWaveData(originPath: String, duration: Long, audioWaveView: AudioWavePlayView,) {
        // Uses cached frames when present. Otherwise it shows a zero-level placeholder at once and
        // loads real frames from the path in steps of 40, then applies them on the main thread
        // through WaveLoadTask.
        Logger.d(TAG, "handleWaveData() called;")
        // The frame cache belongs to PlayAudioActivity and is reached statically, so frames cached
        // by that screen are reused here.
        val frameCache = PlayAudioActivity.frameCache
        val frameArray = WaveViewUtils.findFrameArray(originPath, frameCache)
        // A cached array with no frames counts as a miss and is loaded again.
        if (frameArray != null && frameArray.frames.size > 0) {
            Logger.d(TAG, "frameArray() 有缓存数据，直接更新显示")
            resetWaveFrames(frameArray, duration, audioWaveView)
        } else {
            Logger.d(TAG, "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据")
            // On the first load this pause does nothing, since isInitialized is still false.
            pauseWaveView()
            audioWaveView.clear()
            // 加载完成前，提前给与数据，模拟显示都是 0的情况
            val frameArray = FrameArray()
            // The placeholder has one zero frame per 40 units of duration, matching the step
            // passed to loadFrameArray2. For example, a duration of 10,000 gives 250 frames, and a
            // duration under 40 gives none.
            val frameCount = (duration / 40).toInt()
            val frameLevels = arrayOfNulls<Float>(frameCount)
            for (i in 0 until frameCount) {
                frameLevels[i] = 0f
            }
            // requireNoNulls cannot fail here, because the loop set every slot to 0f.
            frameArray.addFrames(frameLevels.requireNoNulls())
            // Setting the placeholder opens the isInitialized gate before the real frames arrive.
            resetWaveFrames(frameArray, duration, audioWaveView)
            val listener = object : ILoadFrameListener {
                override fun onLoadSuccess(path: String, array: FrameArray) {
                    Logger.d(TAG, "onSuccess() called;")
                    // Posting to mainHandler runs the view update on the main thread, whatever
                    // thread the loader calls back on.
                    mainHandler.post(
                        WaveLoadTask(
                            path,
                            array,
                            this@BaseCompareActivity,
                            duration,
                            audioWaveView,
                            2,
                        ),
                    )
                }

                // Load errors are only logged, and the zero placeholder stays on screen.
                override fun onLoadError(code: Int, msg: String) {
                    StringLogUtils.logDebugMulti("onError() called; code = ", code, ", msg = ", msg, TAG)
                }
            }
            WaveViewUtils.loadFrameArray2(
                this@BaseCompareActivity,
                originPath,
                duration,
                40,
                listener,
            )
        }
    }

    @Synchronized
    fun resetWaveFrames(
        frameArray: FrameArray,
        duration: Long,
        audioWavePlayView: AudioWavePlayView,
    ) {
        Logger.d(TAG, "resetWaveFrames() called;")

        // 2.重新设置音频帧数据，清理可能存在的编辑数据
        pauseWaveView()
        audioWavePlayView.clear()
        audioWavePlayView.setFrames(frameArray, duration)
        isInitialized = true
        // 设置时间进度
        val curPosition = getPlayerPosition(originPlayer)
        setWaveViewPosition(curPosition)
        // 恢复播放进度
        if (runCatching { originPlayer.isPlaying }.onFailure { it.printStackTrace() }.getOrNull() == true) {
            Logger.d(TAG, "amplituda.processAudio 初始化完成，已经开始播放了，进行播放")
            playWaveView()
        }
    }

    /**
     * 同步 视频播放位置，更新对应波形图音频线
     */
    @Synchronized
    fun setWaveViewPosition(position: Long) {
        // Both waveforms take the same position, because the two players are always seeked
        // together.
        Logger.d(TAG, "setWaveViewPosition() called;")
        if (!isInitialized) {
            Logger.d(TAG, "setWaveViewPosition() 没初始化完成，return")
            return
        }
        originWaveView!!.setCurrentPosition(position)
        denoiseWaveView!!.setCurrentPosition(position)
    }

    /**
     * 开始播放，更新对应波形图音频线
     */
    @Synchronized
    fun playWaveView() {
        // Each view is started only if it is not already playing, so repeated calls don't restart
        // it.
        Logger.d(TAG, "playWaveView() called;")
        if (!isInitialized) {
            Logger.d(TAG, "playWaveView() 没初始化完成，return")
            return
        }
        originWaveView!!.let {
            if (it.isPlaying().not()) {
                it.play()
            }
        }
        denoiseWaveView!!.let {
            if (it.isPlaying().not()) {
                it.play()
            }
        }
    }

    /**
     * 暂停，更新对应波形图音频线
     */
    @Synchronized
    fun pauseWaveView() {
        // Each view is paused only if it is playing; before frames are set the call is a no-op.
        Logger.d(TAG, "pauseWaveView() called;")
        if (!isInitialized) {
            Logger.d(TAG, "pauseWaveView() 没初始化完成，return")
            return
        }
        originWaveView!!.let {
            if (it.isPlaying()) {
                it.pause()
            }
        }
        denoiseWaveView!!.let {
            if (it.isPlaying()) {
                it.pause()
            }
        }
    }

    /** 是否正在手动拖动进度条 */
    @Volatile
    var isSeeking: Boolean = false

    /** Set while a save is running, so repeated save taps are ignored. */
    @Volatile
    var isPendingSeek: Boolean = false
    /**
     * Moves both players, the bar, the time label and both waveforms together, with position in
     * milliseconds. Callers are drag release, waveform touches and prepareMedia with 0. A failure
     * at any step skips the remaining steps and is only printed.
     */
    fun seekTo(position: Int) {
        runCatching {
            denoisePlayer.seekTo(position)
            originPlayer.seekTo(position)

            progressBar?.progress = position
            startTimeView?.text = DateUtils.formatDuration(position)
            setWaveViewPosition(position.toLong())
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Each player is started only if it is not already playing, and the timer is started after
     * each start. Playback always resumes with the denoised track audible.
     */
    fun startPlayers() {
        if (denoisePlayer.isPlaying.not()) {
            denoisePlayer.start()
            progressTimer?.start()
        }
        if (originPlayer.isPlaying.not()) {
            originPlayer.start()
            progressTimer?.start()
        }
        switchCompareVolume(false)
        playButton?.isSelected = true
        playWaveView()
    }

    /**
     * Both players keep running and only their volumes swap, so switching keeps the two tracks at
     * the same position. The center line and layout selection mark the audible track.
     */
    fun switchCompareVolume(isSwitchToOrigin: Boolean) {
        if (isSwitchToOrigin) {
            originPlayer.setVolume(1F, 1F)
            denoisePlayer.setVolume(0F, 0F)
            denoiseWaveView?.setShowCenterLine(false)
            originWaveView?.setShowCenterLine(true)
            denoiseLayout?.isSelected = false
            originLayout?.isSelected = true
        } else {
            originPlayer.setVolume(0F, 0F)
            denoisePlayer.setVolume(1F, 1F)
            denoiseWaveView?.setShowCenterLine(true)
            originWaveView?.setShowCenterLine(false)
            denoiseLayout?.isSelected = true
            originLayout?.isSelected = false
        }
    }

    /**
     * Also called from onStop, so leaving the screen pauses both players, the timer and the
     * waveforms.
     */
    fun pausePlayback() {
        if (denoisePlayer.isPlaying) {
            denoisePlayer.pause()
            progressTimer?.stop()
        }
        if (originPlayer.isPlaying) {
            originPlayer.pause()
            progressTimer?.stop()
        }
        playButton?.isSelected = false
        pauseWaveView()
    }

    /**
     * 关闭页面提示
     */
    final override fun onBackPressed() {
        // Back needs confirmation: only onConfirm finishes the activity, and cancel leaves
        // playback as it was.
        Logger.d(TAG, "onBackPressed() called;")
        ConfirmDialog(
            this,
            UIUtils.getString(R.string.confirm_exit_title),
            UIUtils.getString(R.string.confirm_exit_tips),
            object : ICallback {
                override fun onCancel() {
                    // Do nothing
                }

                override fun onConfirm() {
                    finish()
                }
            }).show()
    }

    /**
     * Final so subclasses cannot drop the pause when the screen stops being visible.
     */
    final override fun onStop() {
        super.onStop()
        pausePlayback()
    }

    /**
     * The paths are static, shared by every instance of this activity. onSaveInstanceState writes
     * them out, and onCreate reads them back after recreation.
     */
    companion object {
        const val TAG = "BaseCompareActivity"

        @JvmField
        var originPathName: String? = null

        @JvmField
        var denoisePathName: String? = null

        /**
         * Returns the player's position as a Long, or 0 if reading it throws for any reason.
         */
        fun getPlayerPosition(player: MediaPlayer): Long {
            return runCatching { player.currentPosition.toLong() }
                .getOrElse {
                    it.printStackTrace()
                    0L
                }
        }
    }
}
