/*
 * Lets the user hear an original recording and a noise-reduced copy in lockstep and switch between
 * them by holding a button. onCreate binds views, loads the files and starts a denoise job. When
 * that job finishes, or when its output file already exists, loadAudioFiles resets and re-prepares
 * two looping MediaPlayers and loads one waveform per track. The players always run together and
 * only their volumes change. Volatile flags set by the prepared callbacks gate the play button,
 * and waveViewReady gates every wave view call. Seeks from the seek bar or either wave view all go
 * through seekTo, so both players and both views stay aligned.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.listener.IProcessListener
import com.dream.era.media.waveview.AudioWavePlayView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.ILoadFrameListener
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.editor.AudioEditSDK
import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback
import com.garlerix.screen.record.ui.dialog.CommonOptionDialog
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File

/** 音频降噪比较活动
 *
 * 功能特点：
 * 1. 对比原始音频和降噪后的音频效果
 * 2. 支持多种降噪等级
 * 3. 提供波形可视化对比
 * 4. 支持播放控制和进度调节
 */
class DenoiseCompareActivity : BaseActivity() {

    // 波形视图
    var originWaveView: AudioWavePlayView? = null // 原声波形视图

    var denoiseWaveView: AudioWavePlayView? = null // 降噪后波形视图

    /**
     * Set to true by resetWaveFrames once frames are on a view, and nothing in this class sets it
     * back to false. Until then, the play, pause and position calls on the wave views return
     * without doing anything.
     */
    @Volatile
    var waveViewReady = false // 波形视图是否就绪

    /**
     * Points at the denoise output for the current level. It is filled either when that output
     * file already exists or by DenoiseProcessListener.onComplete. Both paths then call
     * loadAudioFiles.
     */
    var denoisedPath: String? = null // 降噪后音频路径

    var denoiseTypeText: TextView? = null // 降噪类型文本

    var denoiseTypeLayout: RelativeLayout? = null // 降噪类型容器

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch. While it is true, progress changes
     * move only the wave views; the players are sought once, on release.
     */
    @Volatile
    var seekBarTracking = false // 是否正在拖动进度条

    // 音频信息
    var videoInfo: VideoInfo? = null // 音频信息

    // 降噪相关配置
    var denoiseType = 3 // 降噪类型：1-弱、2-基础、3-高、100-超级
    /**
     * Created anew by every initMediaPlayerListeners call. startPlayback and pausePlayback start
     * and stop it, and onDestroy stops it.
     */
    var progressTimer: TimerTaskUtil? = null // 播放进度定时器
    /**
     * Cleared before each prepareAsync and set by the prepared listener with index 1. The play
     * button does nothing until this flag and originReady are both true.
     */
    @Volatile
    var denoiseReady = false // 降噪是否准备完成
    @Volatile
    var originReady = false // 原声是否准备完成
    @Volatile
    var savedPosition = 0L

    // UI组件
    var backButton: ImageView? = null // 返回按钮
    var saveButton: ImageView? = null // 保存按钮
    var compareText: TextView? = null // 对比按钮
    var audioNameText: TextView? = null // 音频名称文本
    var playButton: ImageView? = null // 播放按钮
    var startTimeText: TextView? = null // 开始时间文本
    var totalTimeText: TextView? = null // 总时长文本
    var progressSeekBar: SeekBar? = null // 进度条
    var denoiseLayout: RelativeLayout? = null // 降噪后音频容器
    var originLayout: RelativeLayout? = null // 原声音频容器

    // 播放器
    val denoisePlayer = MediaPlayer()

    /**
     * Both players are created once per activity. They are reused through reset() on every reload
     * and released only in onDestroy.
     */
    val originPlayer = MediaPlayer()

    /**
     * Callbacks from the denoise job, the wave loader and the progress timer post here so that
     * views are touched on the main thread. onDestroy clears anything still queued.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Binding comes first because every later step reads these fields. startDenoise runs last, so
     * its result triggers a second loadAudioFiles with the denoised path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_denoise_compare)

        backButton = findViewById(R.id.iv_back)
        saveButton = findViewById(R.id.iv_save)
        originLayout = findViewById(R.id.rl_origin)
        denoiseLayout = findViewById(R.id.rl_denoise)
        compareText = findViewById(R.id.tv_compare)
        audioNameText = findViewById(R.id.tv_audio_name)
        playButton = findViewById(R.id.iv_play)
        startTimeText = findViewById(R.id.tv_start_time)
        totalTimeText = findViewById(R.id.tv_total_time)
        progressSeekBar = findViewById(R.id.sb_progress)
        originWaveView = findViewById(R.id.wave_origin)
        denoiseWaveView = findViewById(R.id.wave_denoise)
        denoiseTypeLayout = findViewById(R.id.rl_denoise_type)
        denoiseTypeText = findViewById(R.id.tv_denoise_type)

        backButton?.setOnClickListener {
            onBackPressed()
        }

        saveButton?.setOnClickListener {
        }
        denoisedPath = null

        // A touch listener is used instead of a click listener so the denoised track can be heard
        // only while the finger stays down.
        compareText?.setOnTouchListener(DenoiseTouchListener())

        // denoiseTypeData lives in the companion and is shared by all instances, so it is
        // re-synced to this activity's level before the option dialog can open.
        denoiseTypeData.selectedValue = denoiseType
        denoiseTypeLayout?.setOnClickListener {
            CommonOptionDialog<Int>(this, denoiseTypeData, DenoiseTypeSelectCallback(this)).show()
        }


        loadAudioFiles()

        startDenoise(denoiseType)
    }

    /**
     * 开始执行降噪处理
     * @param type 降噪等级：1-弱、2-基础、3-高、100-超级(RNNoise)
     */
    fun startDenoise(type: Int) {

        val tipsStart = UIUtils.getString(R.string.denoise_handing)

        val progressDialog = ProgressDialog(this@DenoiseCompareActivity, tipsStart)

        progressDialog.callback = ExitCheckCallback(progressDialog, 13)

        // Stops playback and the timer before the files are swapped. loadAudioFiles resets both
        // players afterwards anyway.
        pausePlayback()

        // The level is built into the name, for example level 2 gives "<name>-2<ext>". Each level
        // therefore gets its own file in the edit temp directory, and returning to an earlier
        // level can reuse its output.
        val outputFileName = IOUtils.getFileName(
            null, false
        ) + "-" + type + IOUtils.getFileExtension(null, true)

        // 音频降噪处理
        val outputDir = AudioFileUtil.getEditTempDir(this@DenoiseCompareActivity)
        val outEditFile = File(outputDir, outputFileName)
        // Cache hit: the file for this level is reused without showing the dialog or running a
        // job.
        if (outEditFile.exists()) {
            denoisedPath = outEditFile.absolutePath
            loadAudioFiles()
            return
        }
        val outputPath = outEditFile.absolutePath

        // The dialog is shown only when a job actually runs. DenoiseProcessListener dismisses it
        // on both completion and error.
        progressDialog.show()

        val format = XBFfmpegSDK.getAudioFormat(null)
        val listener = DenoiseProcessListener(progressDialog, this, outputPath)
        // Level 100 goes to the RNNoise path and needs the width and height from videoInfo, which
        // loadAudioFiles must have filled. Every other level is passed unchanged to the WebRTC
        // path.
        if (type == 100) {
            AudioEditSDK.denoiseWithRnnoise(
                null!!, outputPath, format,
                videoInfo!!.width, videoInfo!!.height, listener
            )
            return
        }
        AudioEditSDK.denoiseWithWebRtc(
            null!!, outputPath, format, type, listener
        )
    }

    /**
     * These checks stop a result posted after the activity has finished from dismissing a dialog
     * whose window is gone. Any throwable from dismiss is printed rather than propagated.
     */
    fun dismissDialog(dialog: ProgressDialog) {
        if (!isFinishing && !isDestroyed && dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 加载原始音频、降噪后的音频的时长、波形以及名字
     */
    fun loadAudioFiles() {
        // Both infos must be readable. If either is null, the method returns before touching the
        // players, views or flags, so the previous state stays as it was.
        videoInfo = VideoDataUtils.getAudioInfo(null)
        val denoiseInfo = VideoDataUtils.getAudioInfo(denoisedPath)
        if (videoInfo == null || denoiseInfo == null) {
            return
        }

        audioNameText?.text =
            IOUtils.getFileName(null, true)
        denoiseLayout?.isSelected = true
        originLayout?.isSelected = false

        // Shows the title of the entry whose id matches the current level. The text becomes null
        // if no entry matches.
        denoiseTypeText?.text = denoiseTypes.find { it.id == denoiseType }?.title

        // Rewinds the seek bar, the time text and, once waveViewReady is set, both wave views to 0
        // before the players are rebuilt.
        seekTo(0)

        // reset() puts each player back to idle so a new data source can be set. The readiness
        // flags are cleared so the play button stays blocked until both prepared callbacks arrive.
        originPlayer.reset()
        denoisePlayer.reset()
        originReady = false
        denoiseReady = false
        try {
            originPlayer.setDataSource(null as String?)
            denoisePlayer.setDataSource(denoisedPath)

            // Both tracks loop, so they wrap back to the start together instead of one of them
            // stopping.
            originPlayer.isLooping = true
            denoisePlayer.isLooping = true

            // prepareAsync returns at once. Readiness is reported through the prepared listeners
            // attached by the next call.
            originPlayer.prepareAsync()
            denoisePlayer.prepareAsync()

            // Also rebuilds the progress timer and re-attaches the seek bar and play button
            // listeners on every reload.
            initMediaPlayerListeners()
        } catch (ex: Exception) {
            // A failure while setting sources or preparing is only printed. The readiness flags
            // then stay false, so play stays disabled.
            ex.printStackTrace()
        }

        // 设置两个波形视图的事件监听器
        originWaveView!!.setListener(OriginWaveChangeListener(this))
        denoiseWaveView!!.setListener(DenoiseWaveChangeListener(this))

        // 加载波形数据
        loadWaveData(null, videoInfo!!.durationMs, originWaveView!!)
        loadWaveData(denoisedPath, videoInfo!!.durationMs, denoiseWaveView!!)
    }

    fun loadWaveData(filePath: String?, totalTime: Long, waveView: AudioWavePlayView) {
        Logger.d(TAG, "handleWaveData() called;")

        // 尝试同步加载缓存数据
        val cacheFrameArray = WaveViewUtils.findFrameArray(filePath!!, PlayAudioActivity.frameCache)
        // A cached frame array that is non-empty is drawn right away, and no asynchronous load is
        // started.
        if (cacheFrameArray != null && cacheFrameArray.frames.size > 0) {
            Logger.d(TAG, "frameArray() 有缓存数据，直接更新显示")
            resetWaveFrames(cacheFrameArray, totalTime, waveView);  // 使用缓存数据重置波形
            return
        }

        Logger.d(TAG, "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据")
        // Wave playback is paused before the view is cleared so no animation keeps running over an
        // empty view.
        pauseWaveView()
        waveView.clear()
        val emptyFrameArray = FrameArray()
        // One placeholder frame per 40 ms. For example, 10,000 ms gives 250 frames, and anything
        // under 40 ms gives zero frames.
        val frameCount = (totalTime / 40).toInt()
        val frames = arrayOfNulls<Float>(frameCount)
        for (i in 0 until frameCount) {
            frames[i] = 0f
        }
        // Every slot was set to 0f in the loop above, so requireNoNulls finds no null entries.
        emptyFrameArray.addFrames(frames.requireNoNulls())
        // A flat placeholder is drawn immediately. This also sets waveViewReady, so seeks and
        // position updates work while the real data loads.
        resetWaveFrames(emptyFrameArray, totalTime, waveView)

        // 异步加载新的波形数据
        val listener = WaveDataLoadListener(this, totalTime, waveView)
        // The real data is loaded at the same 40 ms step, so it replaces the placeholder at the
        // same resolution. WaveDataLoadListener hands the result back on the main thread.
        WaveViewUtils.loadFrameArray2(this, filePath!!, totalTime, 40, listener)
    }

    /** 初始化媒体播放器的监听器
     */
    fun initMediaPlayerListeners() {

        // 设置播放器准备完成监听
        originPlayer.setOnPreparedListener(DenoiseCompareOnPreparedListener(this, 0))
        // Index 0 marks the original player, which also supplies the total time and the seek bar
        // max. Index 1 marks the denoised player.
        denoisePlayer.setOnPreparedListener(DenoiseCompareOnPreparedListener(this, 1))

        // 设置进度条拖动监听
        progressSeekBar?.setOnSeekBarChangeListener(DenoiseSeekBarListener(this))

        // 初始化进度更新定时器
        progressTimer = TimerTaskUtil(100L) {
            // 定时刷新进度条和时间显示
            mainHandler.post {
                // The timer callback posts to the main handler. The denoised player's position
                // serves as the shared clock, because both players are started and sought
                // together.
                val position = denoisePlayer.currentPosition
                // Setting progress in code still calls onProgressChanged, with fromUser set to
                // false. That call refreshes the time text but leaves the wave views alone unless
                // a drag is in progress.
                progressSeekBar?.progress = position
                startTimeText?.setText(DateUtils.formatDuration(position))
            }
        }

        playButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // The button's selected state records whether playback is running. startPlayback
                // sets it to true and pausePlayback sets it to false.
                if (!v.isSelected) {
                    if (!originReady || !denoiseReady) {
                        return
                    }
                    startPlayback() // 开始播放
                } else {
                    pausePlayback() // 暂停播放
                }
            }
        })
    }

    /**
     * Back does not exit directly. Only the confirm action of ExitConfirmCallback finishes the
     * activity.
     */
    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed() called;")
        val confirm = ConfirmDialog(
            this@DenoiseCompareActivity,
            UIUtils.getString(R.string.confirm_exit_title),
            UIUtils.getString(R.string.confirm_exit_tips),
            ExitConfirmCallback(this)
        )
        confirm.show()
    }

    /**
     * The timer is stopped and queued posts are dropped first, so no later callback reaches the
     * players after release().
     */
    override fun onDestroy() {
        progressTimer?.stop()
        mainHandler.removeCallbacksAndMessages(null)
        originPlayer.release()
        denoisePlayer.release()
        super.onDestroy()
    }

    /**
     * Pausing here keeps both tracks from playing on while the activity is not visible.
     */
    override fun onStop() {
        super.onStop()

        pausePlayback()
    }

    /**
     * Each player is started only if it is not already playing. The timer may get start() twice in
     * one call.
     */
    fun startPlayback() {
        if (!originPlayer.isPlaying) {
            originPlayer.start()
            progressTimer?.start()
        }

        if (!denoisePlayer.isPlaying) {
            denoisePlayer.start()
            progressTimer?.start()
        }

        // Playback always resumes with the original audible and the denoised track muted. Holding
        // the compare button swaps the two.
        setDenoisedAudible(false)

        playButton?.isSelected = true

        playWaveView()
    }


    /**
     * Mirrors startPlayback: each player is paused only if it is playing, then the button and the
     * wave views are updated.
     */
    fun pausePlayback() {
        if (originPlayer.isPlaying) {
            originPlayer.pause()
            progressTimer?.stop()
        }

        if (denoisePlayer.isPlaying) {
            denoisePlayer.pause()
            progressTimer?.stop()
        }

        playButton?.isSelected = false

        pauseWaveView()
    }

    /**
     * 对比按钮的按下、移动和松开处理
     */
    inner class DenoiseTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (v == null || event == null) {
                return false
            }
            Logger.d(TAG, "按钮接收到事件 action = " + event.action)
            when (event.action) {
                // Returning true claims the gesture, so the view keeps receiving MOVE and UP
                // events.
                MotionEvent.ACTION_DOWN -> {
                    Logger.d(TAG, "按钮接收到事件 ACTION_DOWN; 按下")
                    setDenoisedAudible(true)

                    compareText?.isSelected = true
                    return true
                }

                // After restoring the original track, this falls through to return false.
                // performClick reports the gesture as a click.
                MotionEvent.ACTION_UP -> {
                    Logger.d(TAG, "按钮接收到事件ACTION_UP; 松开")

                    setDenoisedAudible(false)

                    compareText?.isSelected = false

                    compareText?.performClick()
                }

                // A cancelled gesture restores the original track the same way a release does.
                MotionEvent.ACTION_CANCEL -> {
                    setDenoisedAudible(false)

                    compareText?.isSelected = false
                }

                // Each move re-applies the denoised state, which keeps the denoised track audible
                // while the finger stays down.
                MotionEvent.ACTION_MOVE -> {
                    Logger.d(TAG, "按钮接收到事件 ACTION_MOVE; 移动")

                    setDenoisedAudible(true)

                    compareText?.isSelected = true
                }
            }
            return false
        }
    }

    /**
     * Only volumes switch and both players keep running, so their positions never drift apart. The
     * center lines and layout selection flip in the opposite sense to the volumes. For example,
     * with true the denoised view hides its center line and the original layout becomes selected.
     */
    fun setDenoisedAudible(denoiseAudible: Boolean) {
        if (denoiseAudible) {
            denoisePlayer.setVolume(1f, 1f)
            originPlayer.setVolume(0f, 0f)
            denoiseWaveView?.setShowCenterLine(false)
            originWaveView?.setShowCenterLine(true)
            denoiseLayout?.isSelected = false
            originLayout?.isSelected = true
        } else {
            denoisePlayer.setVolume(0f, 0f)
            originPlayer.setVolume(1f, 1f)

            denoiseWaveView?.setShowCenterLine(true)
            originWaveView?.setShowCenterLine(false)
            denoiseLayout?.isSelected = true
            originLayout?.isSelected = false
        }
    }

    /**
     * Synchronized on the activity together with pauseWaveView, resetWaveFrames and
     * setWaveViewPosition, so these wave view updates never overlap.
     */
    @Synchronized
    fun playWaveView() {
        Logger.d(TAG, "playWaveView() called;")
        if (!waveViewReady) {
            Logger.d(TAG, "playWaveView() 没初始化完成，return")
            return
        }
        val originWaveState = originWaveView!!.isPlaying()
        if (!originWaveState) {
            originWaveView!!.play()
        }
        val denoiseWaveState = denoiseWaveView!!.isPlaying()
        if (!denoiseWaveState) {
            denoiseWaveView!!.play()
        }
    }

    @Synchronized
    fun pauseWaveView() {
        Logger.d(TAG, "pauseWaveView() called;")
        if (!waveViewReady) {
            Logger.d(TAG, "pauseWaveView() 没初始化完成，return")
            return
        }
        val originWaveState = originWaveView!!.isPlaying()
        if (originWaveState) {
            originWaveView!!.pause()
        }
        val denoiseWaveState = denoiseWaveView!!.isPlaying()
        if (denoiseWaveState) {
            denoiseWaveView!!.pause()
        }
    }

    /**
     * Runs for the placeholder, for cached frames and for loaded frames alike. It marks the views
     * ready, moves them to the denoised player's current position and resumes the wave animation
     * if audio is already playing.
     */
    @Synchronized
    fun resetWaveFrames(frameArray: FrameArray, totalTime: Long, waveView: AudioWavePlayView) {
        Logger.d(TAG, "resetWaveFrames() called;")
        pauseWaveView()
        waveView.clear()
        waveView.setFrames(frameArray, totalTime)
        waveViewReady = true

        val position = denoisePlayer.currentPosition.toLong()
        setWaveViewPosition(position)  // 初始化后，设置正确的播放位置
        val playing = denoisePlayer.isPlaying
        if (playing) {
            Logger.d(TAG, "amplituda.processAudio 初始化完成，已经开始播放了，进行播放")
            playWaveView()
        }
    }

    /**
     * Moves both views to the same position, so dragging either one or the seek bar keeps the pair
     * aligned.
     */
    @Synchronized
    fun setWaveViewPosition(position: Long) {
        Logger.d(TAG, "setWaveViewPosition() called;")
        if (!waveViewReady) {
            Logger.d(TAG, "setWaveViewPosition() 没初始化完成，return")
            return
        }
        originWaveView!!.setCurrentPosition(position)
        denoiseWaveView!!.setCurrentPosition(position)
    }

    /**
     * Moves both players, the seek bar, the time text and both wave views to the same millisecond
     * position.
     */
    fun seekTo(position: Int) {
        originPlayer.seekTo(position)
        denoisePlayer.seekTo(position)
        progressSeekBar?.progress = position
        startTimeText?.setText(DateUtils.formatDuration(position))
        setWaveViewPosition(position.toLong())
    }


    /**
     * Applies a level chosen in the option dialog and re-runs startDenoise for it. A null choice
     * is ignored.
     */
    class DenoiseTypeSelectCallback(
        activity: DenoiseCompareActivity
    ) : IOptionDialogCallback<Int> {
        val activity: DenoiseCompareActivity = activity

        override fun onOptionSelected(denoiseType: ItemCore<*>?) {
            if (denoiseType == null) {
                return
            }
            activity.denoiseType = denoiseType.id
            // The shared option data is updated so the next dialog opens with this level selected.
            denoiseTypeData.selectedValue = activity.denoiseType
            activity.denoiseTypeText?.text = denoiseType.title
            activity.startDenoise(activity.denoiseType)
        }
    }

    /**
     * Only position changes made by the user act on the original wave view; they seek everything
     * through seekTo. The other callbacks only log, and isEditModel always returns true.
     */
    private inner class OriginWaveChangeListener(
        activity: DenoiseCompareActivity
    ) : AudioWavePlayView.OnChangeListener {
        var activity: DenoiseCompareActivity = activity

        override fun onUpdateScale() {
            Logger.d(TAG, "onUpdateScale() called;")
        }

        override fun onCutFinish() {
            Logger.d(TAG, "onCutFinish() called;")
        }

        override fun onUpdateCurrentPosition(position: Long, fromUser: Boolean) {
            if (fromUser) {
                val currentPosition = activity.originWaveView!!.currentPosition
                Logger.d(
                 TAG,
                 java.lang.String.format("onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = %d, getCurrentPosition = %d", position, currentPosition)
                )
                activity.seekTo(position.toInt())
            }
        }

        override fun onUpdateCutPosition(startPosition: Long, endPosition: Long) {
            Logger.d(
             TAG,
             java.lang.String.format("onUpdateCutPosition() called; startPosition = %d, endPosition = %d", startPosition, endPosition)
            )
        }

        override fun isEditModel(): Boolean {
            return true
        }

        override fun onEditModelChange() {
            Logger.d(TAG, "onEditModelChange() called; isEditModel = false")
        }
    }

    private inner class ExitConfirmCallback(
        activity: DenoiseCompareActivity?
    ) : ICallback {
        var activity: DenoiseCompareActivity? = activity

        override fun onCancel() {}

        override fun onConfirm() {
            activity?.finish()
        }
    }

    /**
     * A static nested class that holds the activity, total time and target view it was created
     * with, so each load updates only the view it was started for.
     */
    private class WaveDataLoadListener(
        activity: DenoiseCompareActivity,  // 当前活动实例，用于回调更新UI
        totalTime: Long,  // 总时长
        waveView: AudioWavePlayView  // 波形视图，用于显示波形数据
    ) : ILoadFrameListener {
        private val activity: DenoiseCompareActivity  // 当前活动实例，用于回调更新UI
        private val totalTime: Long  // 总时长
        private val waveView: AudioWavePlayView  // 波形视图，用于显示波形数据

        override fun onLoadSuccess(filePath: String, frameArray: FrameArray) {
            Logger.d(TAG, "onSuccess() called;")
            // The load result may arrive off the main thread, so the frames are applied through
            // the main handler.
            activity.mainHandler.post {
                if (frameArray != null) {
                    activity.resetWaveFrames(frameArray, totalTime, waveView)
                }
            }
        }

        /**
         * On error the failure is only logged, and the flat placeholder stays on screen.
         */
        override fun onLoadError(errorCode: Int, errorMessage: String) {
            Logger.d(
                TAG,
                java.lang.String.format(
                    "onError() called; code = %d, msg = %s",
                    errorCode,
                    errorMessage
                )
            )
        }

        init {
            this.activity = activity
            this.totalTime = totalTime
            this.waveView = waveView
        }
    }


    /**
     * Does the same as OriginWaveChangeListener for the denoised view. Dragging it seeks both
     * players and both views.
     */
    private inner class DenoiseWaveChangeListener(
        activity: DenoiseCompareActivity
    ) : AudioWavePlayView.OnChangeListener {
        var activity: DenoiseCompareActivity = activity

        override fun onUpdateScale() {
            Logger.d(TAG, "onUpdateScale() called;")
        }

        override fun onCutFinish() {
            Logger.d(TAG, "onCutFinish() called;")
        }

        override fun onUpdateCurrentPosition(position: Long, fromUser: Boolean) {
            if (fromUser) {
                val currentPosition = activity.denoiseWaveView!!.currentPosition
                Logger.d(
                 TAG,
                 java.lang.String.format("onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = %d, getCurrentPosition = %d", position, currentPosition)
                )
                activity.seekTo(position.toInt())
            }
        }

        override fun onUpdateCutPosition(startPosition: Long, endPosition: Long) {
            Logger.d(
             TAG,
             java.lang.String.format("onUpdateCutPosition() called; startPosition = %d, endPosition = %d", startPosition, endPosition)
            )
        }

        override fun isEditModel(): Boolean {
            return true
        }

        override fun onEditModelChange() {
            Logger.d(TAG, "onEditModelChange() called; isEditModel = false")
        }
    }

    /**
     * While the user drags, only the time text and the wave views follow the thumb. The players
     * are sought once, when the drag ends.
     */
    private inner class DenoiseSeekBarListener(
        activity: DenoiseCompareActivity
    ) : SeekBar.OnSeekBarChangeListener {
        var activity: DenoiseCompareActivity = activity

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            activity.startTimeText?.setText(DateUtils.formatDuration(seekBar.progress))

            if (activity.seekBarTracking) {
                Logger.d(TAG, "onProgressChanged() called; 为手动拖动 seeBar 进行中 position = " + seekBar.progress)
                activity.setWaveViewPosition(seekBar.progress.toLong())
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            Logger.d(TAG, "onStartTrackingTouch() called; 开始触发拖动 position = " + seekBar.progress)
            activity.seekBarTracking = true
            activity.pauseWaveView()
        }

        /**
         * After seeking, the wave animation resumes only if the denoised player is playing,
         * because that player serves as the shared clock.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            activity.seekTo(seekBar.progress)
            activity.seekBarTracking = false
            if (activity.denoisePlayer.isPlaying) {
                activity.playWaveView()
            }
        }
    }


    private inner class DenoiseCompareOnPreparedListener(
        private val activity: DenoiseCompareActivity,
        private val index: Int
    ) :
        MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            if (index == 1) {
                activity.denoiseReady = true
            }
            if (index == 0) {
                activity.originReady = true
                // The duration is in milliseconds, the same unit as currentPosition, so seek bar
                // progress and player positions can be used interchangeably.
                val duration = mp.duration
                activity.totalTimeText?.setText(DateUtils.formatDuration(duration))
                activity.progressSeekBar?.max = duration
            }
        }
    }

    private inner class DenoiseProcessListener(
        private val progressDialog: ProgressDialog,
        private val activity: DenoiseCompareActivity,
        private val outputPath: String
    ) :
        IProcessListener {
        /**
         * On error the dialog is dismissed and denoisedPath is left unchanged, so the previous
         * comparison stays loaded.
         */
        override fun onError(code: Int, msg: String) {
            Logger.d(TAG, "processError() code = $code, msg = $msg")

            activity.mainHandler.post {
                activity.dismissDialog(progressDialog)
            }
        }

        override fun onComplete() {
            Logger.d(TAG, "processFinish()")
            // The order matters: dismiss the dialog, record the new output path, then reload so
            // the players and waveforms pick up the new file.
            activity.mainHandler.post {
                activity.dismissDialog(progressDialog)
                activity.denoisedPath = outputPath
                activity.loadAudioFiles()
            }
        }
    }

    companion object {
        // 日志标签
        private const val TAG = "DenoiseCompareActivity"
        /**
         * The insertion order (1, 2, 3, 100) is the order shown in the option dialog. In each
         * ItemCore, the first two arguments are both the level number.
         */
        @JvmField
        val denoiseTypes: LinkedHashSet<ItemCore<Int>> = LinkedHashSet() // 降噪类型选择项
        val denoiseTypeData: CommonOptionDialog.CommonData<Int>

        init {
            denoiseTypes.add(
                ItemCore(
                    1,
                    1,
                    UIUtils.getString(R.string.denoise_type_weak),
                    UIUtils.getString(
                        R.string.denoise_type_weak_tips
                    )
                )
            )
            denoiseTypes.add(
                ItemCore(
                    2,
                    2,
                    UIUtils.getString(R.string.denoise_type_basic),
                    UIUtils.getString(R.string.denoise_type_basic_tips)
                )
            )
            denoiseTypes.add(
                ItemCore(
                    3,
                    3,
                    UIUtils.getString(R.string.denoise_type_high),
                    UIUtils.getString(R.string.denoise_type_high_tips)
                )
            )
            denoiseTypes.add(
                ItemCore(
                    100,
                    100,
                    UIUtils.getString(R.string.denoise_type_super),
                    UIUtils.getString(R.string.denoise_type_super_tips)
                )
            )
            // The option data starts with level 3 selected, the same as the default of the
            // denoiseType field.
            denoiseTypeData = CommonOptionDialog.CommonData<Int>(
                UIUtils.getString(R.string.denoise_type_title),
                denoiseTypes,
                3
            )
        }
    }
}
