/*
 * Edits the playback speed of one audio file: it plays the file in a looping MediaPlayer with a
 * scrubbable progress bar and a waveform view, and lets the user pick a speed from 0.1x to 10.0x
 * to hear before saving. onCreate reads the static sourcePath, prepares the player asynchronously,
 * and loads waveform frames from a shared cache or a background load. A repeating timer posts to
 * the main handler to move the progress UI and pull the waveform back in line with the player when
 * they drift apart. Saving hands the file and the chosen speed to XBFfmpegSDK, which writes a
 * "-edit" copy and opens FinishActivity on success.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.dream.era.media.waveview.AudioWavePlayView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.ILoadFrameListener
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.editor.EditTempFileHelper
import com.garlerix.screen.record.feature.RecordCountManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File
import kotlin.math.abs

/**
 * Player, progress bar, waveform and speed controls share mSpeed, mPrepared and the waveViewInit
 * flag; the waveform helpers do nothing until waveViewInit is set.
 */
class ChangeSpeedActivity : BaseActivity() {

    private var mBackButton: ImageView? = null
    private var mSaveButton: ImageView? = null
    private var mSaveText: TextView? = null
    private var mAudioNameText: TextView? = null

    internal var mStartTimeText: TextView? = null
    internal var mTotalTimeText: TextView? = null

    private var mResetLayout: RelativeLayout? = null
    private var mDenoiseLayout: RelativeLayout? = null

    internal var mPlayButton: ImageView? = null
    internal var mProgressSeekBar: SeekBar? = null
    private var mWaveView: AudioWavePlayView? = null
    private var mSpeedText: TextView? = null
    private var mOriginalDurationText: TextView? = null
    private var mNewDurationText: TextView? = null
    private var mSpeedSeekBar: SeekBar? = null

    private var audioInfo: VideoInfo? = null

    /**
     * Current speed factor, shared by the player preview, the waveform play rate and the
     * conversion in save(); 1.0f means unchanged.
     */
    internal var mSpeed: Float = 1.0f
    /**
     * Main-thread handler; timer ticks and waveform load results post through it so that views and
     * the player are touched on the UI thread.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private const val TAG = "ChangeSpeedActivity"

        // 波形图与播放器位置的同步阈值，单位 ms
        private const val SYNC_POSITION_OFFSET_THRESHOLD = 500L

        // Path of the audio to edit; it must be set before the activity starts, because onCreate
        // copies it once into filePath and loads nothing when it is null or unreadable.
        @JvmField
        var sourcePath: String? = null

        // Dismisses only when the activity is still alive and the dialog is showing; any exception
        // from dismiss is printed, not thrown.
        fun dismissDialog(activity: ChangeSpeedActivity, ad: ProgressDialog) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                if (ad.isShowing) {
                    try {
                        ad.dismiss()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // ------- ↓↓↓↓↓↓↓↓↓ 音频播放 ↓↓↓↓↓↓↓↓↓ -------
    internal val mediaPlayer = MediaPlayer()
    /**
     * Set by the prepared listener; until then setSpeed only stores the value and startPlaying
     * returns early.
     */
    @Volatile
    internal var mPrepared = false
    private var mTimerUtil: TimerTaskUtil? = null
    /**
     * Becomes true after the first resetWaveFrames; pause, play and position calls on the waveform
     * are skipped before that.
     */
    @Volatile
    private var waveViewInit = false
    /**
     * True while the user drags the progress bar; timer syncs are skipped so they cannot move the
     * waveform under the finger.
     */
    @Volatile
    private var seekBarScrolling = false
    /**
     * Time of the last waveform sync check; syncWavePosition uses it to act at most once per
     * SYNC_POSITION_OFFSET_THRESHOLD.
     */
    @Volatile
    private var mLastSetPositionTimestamp = 0L
    /**
     * Guards save() against a second conversion while one is running.
     */
    @Volatile
    private var saving = false

    /**
     * Starts the player and timer only when prepared and not already playing, but always marks the
     * button as playing and asks the waveform to play.
     */
    internal fun startPlaying() {
        if (mPrepared.not()) {
            return
        }
        if (mediaPlayer.isPlaying.not()) {
            mediaPlayer.start()
            mTimerUtil?.start()
        }
        mPlayButton?.isSelected = true
        // 同时播放波形图
        playWaveView()
    }

    /**
     * Mirror of startPlaying: stops the timer with the player so that no sync ticks run while
     * paused.
     */
    private fun pausePlayer() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            mTimerUtil?.stop()
        }
        mPlayButton?.isSelected = false
        // 同时暂停波形图
        pauseWaveView()
    }

    /**
     * Wires the player, progress bar, timer and play button; it runs only after setDataSource
     * succeeds, so on failure mTimerUtil stays null and its ?. calls do nothing.
     */
    private fun initListeners() {
        mediaPlayer.setOnPreparedListener {
            mPrepared = true
            // The progress bar works in milliseconds, so its max is the media duration.
            mProgressSeekBar?.max = mediaPlayer.duration
            mTotalTimeText?.text = DateUtils.formatDuration(mediaPlayer.duration.toLong())
        }

        mProgressSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, position: Int, fromUser: Boolean) {
                mStartTimeText?.text = DateUtils.formatDuration(seekBar.progress.toLong())
                // Progress changes set by the timer only update the time text; only a drag also
                // moves the waveform.
                if (seekBarScrolling) {
                    Logger.d(TAG, "onProgressChanged() called; 为手动拖动 seeBar 进行中 position = ${seekBar.progress}")
                    // 为手动拖动的话，也要更新波形图
                    setWaveViewPosition(seekBar.progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Logger.d(TAG, "onStartTrackingTouch() called; 开始触发拖动 position = ${seekBar.progress}")
                seekBarScrolling = true
                // 拖动的时候，先暂停波形图
                pauseWaveView()
            }

            // The player seeks before the drag flag is cleared; the waveform is resumed later by a
            // sync check that finds it paused while the player plays.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekTo(seekBar.progress)
                seekBarScrolling = false
            }
        })

        // 同步播放进度
        mTimerUtil = TimerTaskUtil(100) {
            mainHandler.post {
                val currPosition = mediaPlayer.currentPosition.toLong()
                updateProgressUI(currPosition)
                syncWavePosition(currPosition)
            }
        }

        // The button's selected state tracks play/pause, so a click toggles on that state.
        mPlayButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                if (v.isSelected) {
                    pausePlayer()
                } else {
                    startPlaying()
                }
            }
        })
    }

    /**
     * Keeps the waveform following the player. It returns before the waveform is ready, during a
     * drag, or within 500 ms of the last check; otherwise, when the waveform is idle or off by
     * more than 500 ms, it is paused, moved to the player position and replayed if the player is
     * running. Example: player at 12000, waveform at 11300, gap 700 > 500, so the waveform jumps
     * to 12000.
     */
    internal fun syncWavePosition(curPosition: Long) {
        if (waveViewInit.not()) {
            Logger.d(TAG, "offsetPosition() 没初始化完成，return")
            return
        }

        if (seekBarScrolling) {
            Logger.d(TAG, "offsetPosition() 为拖动 seekBar过程中，手动暂停的，不用校验 return")
            return
        }

        val currentTimestamp = System.currentTimeMillis()
        // Timer ticks closer than the threshold to the previous check are dropped, so the
        // comparison below runs at most twice a second.
        if ((currentTimestamp - mLastSetPositionTimestamp) < SYNC_POSITION_OFFSET_THRESHOLD) {
            return
        }
        mLastSetPositionTimestamp = currentTimestamp

        if (mWaveView!!.isPlaying().not() ||
            abs((curPosition - mWaveView!!.currentPosition)).toLong() > SYNC_POSITION_OFFSET_THRESHOLD ||
            mWaveView!!.isPlaying() != mWaveView!!.isPlaying() ||
            abs((curPosition - mWaveView!!.currentPosition)).toLong() > SYNC_POSITION_OFFSET_THRESHOLD
        ) {
            // 波形图位置和播放器位置相差超过 500ms，则要同步跳转到指定位置
            Logger.d(TAG, "offsetPosition() 波形图没有播放，或时间位置差大于阈值，进行播放 curPosition = "
                        + "$curPosition， waveView = ${mWaveView!!.currentPosition}"
            )

            pauseWaveView()
            setWaveViewPosition(curPosition)
            // 播放器在播放中，则同时播放波形图
            if (mediaPlayer.isPlaying) {
                playWaveView()
            }
        }
    }

    /**
     * Moves the player, the progress UI and the waveform together; used for drags, waveform
     * touches and the reset to 0 in onCreate.
     */
    private fun seekTo(position: Int) {
        mediaPlayer.seekTo(position)
        updateProgressUI(position.toLong())
        setWaveViewPosition(position.toLong())
    }

    /**
     * The save buttons go straight to save(); back asks for confirmation first and only finishes
     * on confirm, without saving.
     */
    private fun onBack(isSaveExit: Boolean) {
        if (isSaveExit) {
            save()
        } else {
            ConfirmDialog(
                this,
                UIUtils.getString(R.string.confirm_exit_title),
                UIUtils.getString(R.string.confirm_exit_tips),
                object : ICallback {
                    override fun onConfirm() {
                        finish()
                    }
                    override fun onCancel() {}
                }).show()
        }
    }

    /**
     * Converts the file at mSpeed into a copy next to the source. It stops early when the free-use
     * check forces VIP, or when a save is already running. The saving flag is cleared by a manual
     * dialog cancel, onSuccess or onError.
     */
    internal fun save() {
        if (RecordCountManager.getInstance().isForceVip2()) {
            Logger.d(TAG, "save() 免费次数不够，提示开VIP")
            ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
            return
        }

        // Repeated taps do not launch a second conversion. The flag is cleared by manual dialog
        // cancel, success and error.
        if (saving) {
            return
        }
        saving = true
        // Playback is paused so that the preview does not keep running behind the progress dialog.
        pausePlayer()

        val loadingMsg = UIUtils.getString(R.string.handing_not_exit)
        val loadingDialog = ProgressDialog(this, loadingMsg)
        loadingDialog.callback = IProgressCallback {
            // 手动取消弹窗，重置
            saving = false
        }
        loadingDialog.show()

        // Output path is the source path with the "-edit" suffix added by IOUtils.appendSuffix.
        val dstName = IOUtils.appendSuffix(filePath, "-edit")
        val start = System.currentTimeMillis()

        XBFfmpegSDK.getInstance().apply {
            inputFile = File(filePath)
            outputFile = File(dstName)
            mediaInfo = XBFfmpegSDK.getMediaInfo(filePath)
            callback = object : IFfmpegCallback {

                override fun onSuccess(file: File?) {
                    Logger.d(TAG, "onSuccess() called; 剪辑成功;")
                    Logger.d(TAG, "tryCutAudio2() 耗时：" + (System.currentTimeMillis() - start))
                    val filePath = file?.absolutePath

                    val info = VideoDataUtils.getAudioInfo(filePath)
                    // The output counts as saved only if audio info can be read from it; otherwise
                    // a failure toast is shown and the activity stays open.
                    if (info != null) {
                        XBToast.makeToast(this@ChangeSpeedActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.edit_audio_success)).show()
                        // 复制文件编辑内容文件
                        AudioFileUtil.copyTranscript(this@ChangeSpeedActivity, this@ChangeSpeedActivity.filePath, dstName)
                        this@ChangeSpeedActivity.startActivity(FinishActivity.createIntent(this@ChangeSpeedActivity, info))
                        dismissDialog(this@ChangeSpeedActivity, loadingDialog)
                        this@ChangeSpeedActivity.finish()
                    } else {
                        XBToast.makeToast(this@ChangeSpeedActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.edit_audio_failed)).show()
                    }

                    // Runs on both branches; after finish() the activity is finishing, so
                    // dismissDialog skips the second dismiss.
                    dismissDialog(this@ChangeSpeedActivity, loadingDialog)
                    saving = false
                }

                override fun onProgress(reportProgress: Long) {
                    Logger.d(TAG, "onProgress() called; reportProgress = $reportProgress")
                }

                override fun onError(msg: String?, code: Long, videoResolution: Int, e: Exception?) {
                    Logger.d(TAG, "onError() called; 剪辑失败")
                    XBToast.makeToast(this@ChangeSpeedActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.edit_audio_failed)).show()

                    dismissDialog(this@ChangeSpeedActivity, loadingDialog)
                    saving = false
                }
            }

            // Starts the conversion with the configured input, output, media info and callback.
            changeSpeed(mSpeed)
        }
    }

    /**
     * Progress bar and elapsed time both take milliseconds.
     */
    private fun updateProgressUI(curPosition: Long) {
        mProgressSeekBar?.progress = curPosition.toInt()
        mStartTimeText?.text = DateUtils.formatDuration(curPosition)
    }

    // 重置调速
    internal fun onResetSpeed() {
        mSpeed = 1.0f
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar?.progress = (mSpeed * 10).toInt() - 1
        }
        setSpeed(mSpeed)
        audioInfo?.let { info ->
            mOriginalDurationText?.text = String.format(
                UIUtils.getString(R.string.change_speed_ori_duration), DateUtils.formatDuration(
                    info.durationMs
                )
            )
            // New duration is the original duration divided by the speed, e.g. 60000 ms at 1.0
            // gives 60000, and at 2.0 gives 30000.
            mNewDurationText?.text = DateUtils.formatDuration((info.durationMs / mSpeed).toLong())
        }
        mSpeedText?.text = String.format(
            UIUtils.getString(R.string.change_speed_format),
            ScrUtils.formatSpeed(mSpeed)
        )
    }

    /**
     * Stores the speed before checking mPrepared, so a value chosen before preparation is still
     * used by save() and by the waveform.
     */
    internal fun setSpeed(speed: Float) {
        mSpeed = speed
        Logger.d(TAG, "setSpeed() called speed = $speed")
        if (mPrepared.not()) {
            Logger.d(TAG, "setSpeed() 没有准备好，无法操作，return")
            return
        }

        // Out-of-range values fall back to 1.0x instead of being clamped.
        if (speed < 0.0f || speed > 100.0f) {
            Logger.d(TAG, "setSpeed() 参数无效，return")
            mSpeed = 1.0f
        }
        try {
            // Setting a non-zero speed on a paused MediaPlayer can start playback, so the earlier
            // state is recorded and the player is paused again when it was not playing.
            val wasPlaying = mediaPlayer.isPlaying
            val param = mediaPlayer.playbackParams
            param.speed = mSpeed
            mediaPlayer.playbackParams = param
            if (wasPlaying.not()) {
                pausePlayer()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
    // ------- ↑↑↑↑↑↑↑↑↑ 音频播放 ↑↑↑↑↑↑↑↑↑ -------

    // ------- ↓↓↓↓↓↓↓↓↓ 波形图 ↓↓↓↓↓↓↓↓↓ -------
    private var filePath: String? = null
    /**
     * Shows waveform frames for path. Cached frames from PlayAudioActivity.frameCache are used
     * directly; otherwise a zero-filled placeholder is shown and real frames are loaded in the
     * background at one frame per 40 ms.
     */
    private fun handleWaveData(path: String, totalDuration: Long, waveView: AudioWavePlayView) {
        Logger.d(TAG, "handleWaveData() called;")
        val sharedList = PlayAudioActivity.frameCache
        val result = WaveViewUtils.findFrameArray(path, sharedList)
        if (result != null && result.frames.isNotEmpty()) {
            Logger.d(TAG, "frameArray() 有缓存数据，直接更新显示")
            // 先把上次的帧数据还原，防止不连续
            resetWaveFrames(result, totalDuration, waveView)
        } else {
            Logger.d(TAG, "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据")
            pauseWaveView()
            waveView.clear()

            // 创建新的 FrameArray 默认所有帧数据为 0，后面刷新进行替换
            val frameArray = FrameArray()
            // 根据一个点占用的时间，计算出显示多少个点。40ms 一个帧显示，
            // 这样画出来的点，每个点直接不会过于靠近
            val defaultFrameNum = (totalDuration / 40).toInt()
            val frames: Array<Float?> = arrayOfNulls(defaultFrameNum)
            for (i in frames.indices) {
                frames[i] = 0.0f
            }
            frameArray.addFrames(frames.requireNoNulls())

            // 更新默认值
            resetWaveFrames(frameArray, totalDuration, waveView)

            val listener: ILoadFrameListener = object : ILoadFrameListener {
                override fun onLoadSuccess(path: String, frameArray: FrameArray) { // 内部方法，保证操作的音频不变
                    Logger.d(TAG, "onSuccess() called;")

                    // 需要放在主线程更新波形图
                    mainHandler.post {
                        // A late result is applied only if it belongs to the file this screen
                        // still shows.
                        if (path == filePath) {
                            resetWaveFrames(frameArray, totalDuration, waveView)
                        }
                    }
                }

                override fun onLoadError(code: Int, msg: String) {
                    Logger.d(TAG, "onError() called; code = $code, msg = $msg")
                }
            }
            WaveViewUtils.loadFrameArray2(this, path, totalDuration, 40, listener)
        }
    }

    // 重置波形图显示
    @Synchronized
    internal fun resetWaveFrames(frameArray: FrameArray, totalDuration: Long, waveView: AudioWavePlayView) {
        Logger.d(TAG, "resetWaveFrames() called;")

        // 先停止波形图，防止冲突
        pauseWaveView()
        // 将波形图初始化恢复初始状态，确保帧数据不变，否则重新设置数据的时候，会和原来的数据进行拼接
        waveView.clear()
        // 设置波形图数据
        waveView.setFrames(frameArray, totalDuration)
        waveViewInit = true
        // 更新进度
        var currentPosition = 0L
        try {
            currentPosition = mediaPlayer.currentPosition.toLong()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        setWaveViewPosition(currentPosition)
        // 启动播放
        try {
            if (!mediaPlayer.isPlaying) {
                return
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return
        }
        Logger.d(TAG, "amplituda.processAudio 初始化完成，已经开始播放了，进行播放")
        playWaveView()
    }

    /**
     * These waveform helpers are synchronized on the activity, like resetWaveFrames, so background
     * and main-thread calls do not interleave.
     */
    @Synchronized
    private fun pauseWaveView() {
        Logger.d(TAG, "pauseWaveView() called;")
        if (!waveViewInit) {
            Logger.d(TAG, "pauseWaveView() 没初始化完成，return")
            return
        }

        if (mWaveView!!.isPlaying()) {
            mWaveView!!.pause()
        }
    }

    @Synchronized
    private fun playWaveView() {
        Logger.d(TAG, "playWaveView() called;")
        if (!waveViewInit) {
            Logger.d(TAG, "playWaveView() 没初始化完成，return")
            return
        }

        if (mWaveView!!.isPlaying().not()) {
            mWaveView!!.play(mSpeed)
        }
    }

    @Synchronized
    private fun setWaveViewPosition(position: Long) {
        Logger.d(TAG, "setWaveViewPosition() called;")
        if (!waveViewInit) {
            Logger.d(TAG, "setWaveViewPosition() 没初始化完成，return")
            return
        }

        mWaveView!!.currentPosition = position
    }
    // ------- ↑↑↑↑↑↑↑↑↑ 波形图 ↑↑↑↑↑↑↑↑↑ -------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 添加 layout 文件
        setContentView(R.layout.activity_change_speed)

        mBackButton = findViewById(R.id.iv_back)
        mSaveButton = findViewById(R.id.iv_save)
        mSaveText = findViewById(R.id.tv_save)

        mDenoiseLayout = findViewById(R.id.rl_denoise)

        mAudioNameText = findViewById(R.id.tv_audio_name)

        mPlayButton = findViewById(R.id.iv_play)
        mStartTimeText = findViewById(R.id.tv_start_time)
        mTotalTimeText = findViewById(R.id.tv_total_time)
        mProgressSeekBar = findViewById(R.id.sb_progress)
        mWaveView = findViewById(R.id.wave_denoise)

        mSpeedText = findViewById(R.id.tv_speed)
        mOriginalDurationText = findViewById(R.id.tv_duration_ori)
        mNewDurationText = findViewById(R.id.tv_duration_new)
        mSpeedSeekBar = findViewById(R.id.sb_speed)

        val resetIcon: ImageView = findViewById(R.id.iv_reset)
        mResetLayout = findViewById(R.id.rl_reset)

        // Progress 0..99 maps to (progress + 1) / 10, giving speeds 0.1x to 10.0x in 0.1 steps,
        // e.g. progress 14 gives 1.5x.
        mSpeedSeekBar?.max = 100 - 1
        mSpeedSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // While dragging, only mSpeed and the labels change; the player gets the new speed
                // when the drag ends.
                mSpeed = (progress + 1) * 1.0f / 10.0f
                mSpeedText?.text = String.format(UIUtils.getString(R.string.change_speed_format), ScrUtils.formatSpeed(mSpeed))
                audioInfo?.let { info ->
                    mNewDurationText?.text = DateUtils.formatDuration((info.durationMs / mSpeed).toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Logger.d(TAG, "onStopTrackingTouch() called;")
                setSpeed(mSpeed)
            }
        })

        mResetLayout?.setOnClickListener {
            onResetSpeed()
        }

        mBackButton?.setOnClickListener {
            onBack(false)
        }
        mSaveButton?.setOnClickListener {
            onBack(true)
        }
        mSaveText?.setOnClickListener {
            onBack(true)
        }

        // Everything below reads filePath, so the static path is copied once here.
        filePath = sourcePath

        XBEventUtils.logAudioEdit("change_speed", "start")

        audioInfo = VideoDataUtils.getAudioInfo(filePath)
        // With no readable audio info, the player, waveform and speed labels are left
        // uninitialised.
        if (audioInfo != null) {
            mAudioNameText?.text = IOUtils.getFileName(sourcePath, true)
            mDenoiseLayout?.isSelected = true

            // 播放器准备资源
            seekTo(0)
            mediaPlayer.apply {
                reset()
                try {
                    setDataSource(filePath)
                    // Looping keeps the preview running so that speed changes can be heard without
                    // pressing play again.
                    isLooping = true
                    initListeners()
                    prepareAsync()
                } catch (e: Exception) {
                    e.printStackTrace()
                    XBToast.makeToast(this@ChangeSpeedActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                }
            }

            // 波形图加载
            mWaveView!!.setListener(object : AudioWavePlayView.OnChangeListener {
                override fun onUpdateScale() {
                    Logger.d(TAG, "onUpdateScale() called;")
                }

                // Only touches on the waveform drive the player; position updates made by code are
                // ignored here to avoid a feedback loop.
                override fun onUpdateCurrentPosition(position: Long, fromUser: Boolean) {
                    if (fromUser) {
                        Logger.d(TAG, "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = ${position}, getCurrentPosition = ${mWaveView!!.currentPosition}")
                        seekTo(position.toInt())
                    }
                }

                override fun onUpdateCutPosition(startPosition: Long, endPosition: Long) {
                    Logger.d(TAG, "onUpdateCutPosition() called; startPosition = ${startPosition}, endPosition = $endPosition")
                }

                override fun onCutFinish() {
                    Logger.d(TAG, "onCutFinish() called;")
                }

                // Always reports edit mode to the waveform view.
                override fun isEditModel(): Boolean {
                    return true
                }

                override fun onEditModelChange() {
                    Logger.d(TAG, "onEditModelChange() called; isEditModel = false")
                }
            })

            handleWaveData(filePath!!, audioInfo!!.durationMs, mWaveView!!)

            // Runs after the listeners are set so the speed bar, labels and mSpeed all start at
            // 1.0x; the player is usually not prepared yet, so only the value is stored.
            onResetSpeed()
        }

        // Runs whether or not the audio loaded.
        EditTempFileHelper.clearTempFiles(this)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen pauses the player, timer and waveform.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Released once here; exceptions are only printed.
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed() called;")
        // System back goes through the same confirm-exit dialog as the back button.
        onBack(false)
    }
}
