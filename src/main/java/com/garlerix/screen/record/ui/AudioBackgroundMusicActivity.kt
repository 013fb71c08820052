/*
 * Lets the user pick a background track, preview it mixed with an original audio file, and export
 * the mix. onCreate takes the original path from saved state or from the static field set by
 * newIntent, then prompts for a track. The picker callbacks set bgInfo and call
 * refreshAudioSources. That method resets both looping MediaPlayers, installs listeners and a 100
 * ms timer, and loads the waveform. The timer keeps the seek bar and waveform in step with
 * originPlayer. waveReady blocks every waveform call until frames exist. save() passes paths,
 * volumes, loop count and the fade flag to the ffmpeg SDK's mixAudio.
 */
package com.garlerix.screen.record.ui

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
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
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File
import java.util.ArrayList
import kotlin.math.abs

/**
 * 介绍：添加背景音乐
 */
class AudioBackgroundMusicActivity : BaseActivity(), PickerFileActivity.IPickerListener {
    private var originPath: String? = null

    // 是否正在处理
    @Volatile
    private var isProcessing = false

    /**
     * True from the start to the end of a user drag on progressSeekBar; while set, offsetPosition2
     * skips calibration and progress changes move the waveform directly.
     */
    @Volatile
    private var isSeeking = false

    // 音量
    private var oriVolume = 100
    private var bgVolume = 100

    // 上次偏移的时间
    @Volatile
    private var lastOffsetTime = 0L

    private var timerTask: TimerTaskUtil? = null
    /**
     * Plays the original file and is the timing master: the timer, the seek bar and the waveform
     * all follow its currentPosition.
     */
    internal val originPlayer = MediaPlayer()
    /**
     * Plays the background track; seekTo wraps its position by the track length, because the track
     * may be shorter than the original.
     */
    private val bgPlayer = MediaPlayer()
    private var waveView: AudioWavePlayView? = null
    private var backButton: ImageView? = null
    private var saveButton: ImageView? = null
    private var saveText: TextView? = null
    internal var playButton: ImageView? = null
    internal var startTimeView: TextView? = null
    internal var totalTimeView: TextView? = null
    internal var progressSeekBar: SeekBar? = null

    /* 原音频 */
    private var originLayout: RelativeLayout? = null
    private var audioNameView: TextView? = null
    private var originInfo: VideoInfo? = null

    /* 背景音频 */
    private var bgInfo: VideoInfo? = null
    private var bgSelectLayout: RelativeLayout? = null
    private var bgNameView: TextView? = null

    /* 编辑背景音频 */
    internal var bgLoopButton: ImageView? = null
    private var bgLoopLayout: RelativeLayout? = null
    internal var bgFadeButton: ImageView? = null
    private var bgFadeLayout: RelativeLayout? = null

    /* 音量调节 */
    private var oriVolumeSeekBar: SeekBar? = null
    private var oriVolumeValue: TextView? = null
    private var bgVolumeSeekBar: SeekBar? = null
    private var bgVolumeValue: TextView? = null

    /**
     * Posts waveform load results back to the main thread; onDestroy removes its pending
     * callbacks.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    // 波形图是否已经初始化好
    @Volatile
    private var waveReady = false

    companion object {
        private const val TAG = "AudioBackgroundMusicActivity"

        /**
         * Static handoff from newIntent to onCreate; onCreate only reads it when there is no saved
         * state.
         */
        private var originPathName: String? = null

        fun newIntent(context: Context, originPathName: String): Intent {
            AudioBackgroundMusicActivity.originPathName = originPathName
            return Intent(context, AudioBackgroundMusicActivity::class.java)
        }

        /**
         * 安全 dismiss，避免 Activity finishing/destroyed 时崩溃
         */
        private fun dismissDialogSafely(
            activity: AudioBackgroundMusicActivity,
            dialog: ProgressDialog
        ) {
            // Skips dismissing once the activity is finishing, so the second call after finish()
            // in onSuccess returns here.
            if (activity.isFinishing || activity.isDestroyed) return
            if (!dialog.isShowing) return
            try {
                dialog.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_background_music)
        backButton = findViewById(R.id.iv_back)
        saveButton = findViewById(R.id.iv_save)
        saveText = findViewById(R.id.tv_save)
        originLayout = findViewById(R.id.rl_origin)
        audioNameView = findViewById(R.id.tv_audio_name)
        playButton = findViewById(R.id.iv_play)
        startTimeView = findViewById(R.id.tv_start_time)

        totalTimeView = findViewById(R.id.tv_total_time)
        progressSeekBar = findViewById(R.id.sb_progress)
        waveView = findViewById(R.id.wave_origin)
        oriVolumeSeekBar = findViewById(R.id.sb_ori_volume)
        oriVolumeValue = findViewById(R.id.tv_ori_volume_value)
        bgVolumeSeekBar = findViewById(R.id.sb_background_volume)
        bgVolumeValue = findViewById(R.id.tv_background_volume_value)
        bgLoopLayout = findViewById(R.id.rl_background_loop)
        bgLoopButton = findViewById(R.id.iv_background_loop)
        bgFadeLayout = findViewById(R.id.rl_background_fade)
        bgFadeButton = findViewById(R.id.iv_background_fade)
        bgSelectLayout = findViewById(R.id.rl_background_select)
        bgNameView = findViewById(R.id.tv_background_name)

        // Progress starts at the stored 100%; the listener below is attached after this, so the
        // first value is not pushed to the player here.
        oriVolumeSeekBar?.run {
            max = 100
            progress = oriVolume
        }
        // Applies the volume live to originPlayer while previewing; the same oriVolume is later
        // used by save().
        oriVolumeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                oriVolume = progress
                oriVolumeValue?.text = "$progress%"
                try {
                    // Errors from setVolume are printed and ignored, but oriVolume keeps the new
                    // value for the mix.
                    originPlayer.setVolume(oriVolume / 100f, oriVolume / 100f)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Logger.d(TAG, "onStopTrackingTouch() called;")
            }
        })
        bgVolumeSeekBar?.run {
            max = 100
            progress = bgVolume
        }
        bgVolumeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                bgVolume = progress
                bgVolumeValue?.text = "$progress%"
                try {
                    // Same handling as the original track: live preview volume, with the value
                    // kept for save().
                    bgPlayer.setVolume(bgVolume / 100f, bgVolume / 100f)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Logger.d(TAG, "onStopTrackingTouch() called;")
            }
        })

        // Opens the picker with the type string that onPicked and onImported check for; the result
        // comes back through the IPickerListener methods.
        bgSelectLayout?.setOnClickListener {
            startActivity(
                PickerFileActivity.createIntent(this, this, "audio_background_music", false, 2)
            )
        }
        // Only flips the selected state; save() reads it to choose the loop count.
        bgLoopLayout?.setOnClickListener {
            bgLoopButton?.let { button -> button.isSelected = !button.isSelected }
        }
        // Only flips the selected state; save() passes it to mixAudio as the fade flag.
        bgFadeLayout?.setOnClickListener {
            bgFadeButton?.let { button -> button.isSelected = !button.isSelected }
        }
        backButton?.setOnClickListener { onBackPressed() }
        saveButton?.setOnClickListener { save() }
        saveText?.setOnClickListener { save() }
        // originPath is copied once from the saved state, or else from the static field that
        // newIntent filled.
        originPath = savedInstanceState?.getString("origin_path") ?: originPathName
        XBEventUtils.logAudioEdit("add_background_music", "start")

        // Duration from this info sizes the waveform and the loop count in save().
        originInfo = VideoDataUtils.getAudioInfo(originPath)
        // Shows on every onCreate. Confirming opens the same picker as bgSelectLayout.
        ConfirmDialog(this, UIUtils.getString(R.string.select_background_music),
            UIUtils.getString(R.string.select_background_music), ConfirmDialog.Style.CENTER,
            object : ICallback {
                override fun onConfirm() {
                    startActivity(
                        PickerFileActivity.createIntent(
                            this@AudioBackgroundMusicActivity,
                            this@AudioBackgroundMusicActivity,
                            "audio_background_music", false, 2
                        )
                    )
                }

                override fun onCancel() {}
            }).show()

        // 更新播放源
        refreshAudioSources()
        // Runs after refreshAudioSources. On a first launch that call returns at once, because
        // bgInfo is still null.
        EditTempFileHelper.clearTempFiles(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the path across recreation so it does not depend on the static field alone.
        outState.putString("origin_path", originPath)
    }

    override fun onPicked(type: String, list: ArrayList<VideoInfo>) {
        Logger.d(TAG, "onPickedList() called; type = $type")
        // Only the first picked item is used, and other type strings are ignored.
        if ("audio_background_music" == type && list.isNotEmpty()) {
            bgInfo = list[0] as VideoInfo
            refreshAudioSources()
        }
    }

    override fun onImported(type: String, path: String) {
        Logger.d(TAG, "onPickedPath() called; type = $type")
        if ("audio_background_music" == type) {
            // An imported path counts only if it can be read as audio; a null info leaves the
            // current background unchanged.
            val info = VideoDataUtils.getAudioInfo(path)
            if (info != null) {
                bgInfo = info
                refreshAudioSources()
            }
        }
    }

    override fun onCancelled() {
        Logger.d(TAG, "onCanceled() called;")
    }

    /**
     * Leaving needs confirmation; cancelling the dialog keeps the user on the screen.
     */
    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed() called;")
        ConfirmDialog(
            this,
            UIUtils.getString(R.string.confirm_exit_title),
            UIUtils.getString(R.string.confirm_exit_tips),
            object : ICallback {
                override fun onConfirm() {
                    finish()
                }

                override fun onCancel() {
                }
            }
        ).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending waveform posts so resetWaveFrames2 cannot run after the players are
        // released.
        mainHandler.removeCallbacksAndMessages(null)
        try {
            // Each release is guarded on its own, so a failure on one player still lets the other
            // be released.
            originPlayer.release()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        try {
            bgPlayer.release()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen pauses both players, the timer and the waveform.
        pausePlayback()
    }

    private fun initMediaPlayerListener() {
        originPlayer.setOnPreparedListener(MediaPlayer.OnPreparedListener { player ->
            Logger.d(TAG, "originPlayer onPrepared() called;")
            // Seek bar max is set to the duration in ms, so progress values match currentPosition
            // and seekTo positions one to one.
            totalTimeView?.text = DateUtils.formatDuration(originPlayer.duration)
            progressSeekBar?.run {
                max = originPlayer.duration
            }
        })
        bgPlayer.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            Logger.d(TAG, "bgPlayer onPrepared() called;")
        })
        progressSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for timer updates, seekTo and user drags alike. Only a user drag, marked by
                // isSeeking, also moves the waveform.
                startTimeView?.text = DateUtils.formatDuration(seekBar.progress)
                if (isSeeking) {
                    Logger.d(
                        TAG,
                        "onProgressChanged() called; 为手动拖动 seeBar 进行中 position = ${seekBar.progress}"
                    )
                    setWaveViewPosition2(seekBar.progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Logger.d(
                    TAG,
                    "onStartTrackingTouch() called; 开始触发拖动 position = ${seekBar.progress}"
                )
                // Setting the flag first makes offsetPosition2 return early during the drag, so
                // the timer cannot pull the waveform back.
                isSeeking = true
                // 拖动过程中暂停波形图
                pauseWaveView2()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // seekTo runs before the flag is cleared, so calibration resumes only after the
                // new position has been issued to both players.
                seekTo(seekBar.progress)
                isSeeking = false
            }
        })
        // Every 100 ms it copies the player position to the seek bar and asks offsetPosition2 to
        // check the waveform.
        timerTask = TimerTaskUtil(100L) {
            val position = originPlayer.currentPosition
            progressSeekBar?.run {
                // While the user holds the seek bar, the timer leaves its progress alone so it
                // does not fight the finger.
                if (!isPressed) {
                    progress = position
                }
            }
            offsetPosition2(position.toLong())
        }
        playButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // The button's selected state is the play indicator, set by startPlayback and
                // cleared by pausePlayback.
                if (!v.isSelected) {
                    startPlayback()
                } else {
                    pausePlayback()
                }
            }
        })
    }

    // 根据音频位置校准波形图
    fun offsetPosition2(curPosition: Long) {
        // Called about every 100 ms from the timer. It restarts or repositions the waveform only
        // when it is stopped or has drifted more than 500 ms from the audio.
        val logPrefix = "offsetPosition()"
        if (!waveReady) {
            Logger.d(TAG, "$logPrefix 没初始化完成，return")
            return
        }
        if (isSeeking) { // 如果是拖动 seekBar过程中，手动暂停的，不用校验
            Logger.d(TAG, "$logPrefix 为拖动 seekBar过程中，手动暂停的，不用校验 return")
            return
        }
        // 500ms以内的重复调用过滤
        if (System.currentTimeMillis() - lastOffsetTime < 500) {
            // With 100 ms ticks, this lets roughly every fifth call through.
            return
        }
        lastOffsetTime = System.currentTimeMillis()
        // 实际校验
        var isNeedPlay = !waveView!!.isPlaying // 波形图没有播放
        if (!isNeedPlay) {
            // 播放中但时间差过大时需要重新校准
            val diffTime: Long = abs(waveView!!.currentPosition - curPosition)
            val gapThreshold = 500L
            isNeedPlay = diffTime > gapThreshold
            if (!isNeedPlay) {
                isNeedPlay = waveView!!.isPlaying != waveView!!.isPlaying
                if (!isNeedPlay) {
                    val waveViewPosition = waveView!!.currentPosition
                    val diffTime2: Long = abs(waveView!!.currentPosition - waveViewPosition)
                    isNeedPlay = diffTime2 > gapThreshold
                    if (!isNeedPlay) { // 波形图播放中，且时间和音频不差值超过阈值的，什么都不用做
                        return
                    }
                }
            }
        }
        val waveViewPosition = waveView!!.currentPosition
        val builder = StringBuilder("offsetPosition() 波形图没有播放，或时间位置差大于阈值，进行播放 ")
        builder.append("curPosition = ").append(curPosition).append("，")
        builder.append(" waveView = ").append(waveViewPosition)
        Logger.d(TAG, builder.toString())
        // Pauses, moves and then resumes only if the audio plays, so a paused player leaves the
        // waveform parked at the right place.
        pauseWaveView2()
        setWaveViewPosition2(curPosition)
        if (originPlayer.isPlaying) {
            playWaveView2()
        }
    }

    /**
     * Stops the timer if either player was running, and always clears the play indicator and
     * pauses the waveform. Called from onStop, save and the play button.
     */
    private fun pausePlayback() {
        if (originPlayer.isPlaying) {
            originPlayer.pause()
            timerTask?.stop()
        }
        if (bgPlayer.isPlaying) {
            bgPlayer.pause()
            timerTask?.stop()
        }
        playButton?.isSelected = false
        pauseWaveView2()
    }

    @Synchronized
    private fun pauseWaveView2() {
        Logger.d(TAG, "pauseWaveView() called;")
        if (!waveReady) {
            Logger.d(TAG, "pauseWaveView() 没初始化完成，return")
            return
        }
        if (waveView!!.isPlaying) {
            waveView!!.pause()
        }
    }

    @Synchronized
    private fun playWaveView2() {
        Logger.d(TAG, "playWaveView() called;")
        if (!waveReady) {
            Logger.d(TAG, "playWaveView() 没初始化完成，return")
            return
        }
        if (!waveView!!.isPlaying) {
            waveView!!.play(1f)
        }
    }

    @Synchronized
    internal fun resetWaveFrames2(
        inputFrames: FrameArray,
        videoTotalDurationMs: Long,
        view: AudioWavePlayView
    ) {
        Logger.d(TAG, "resetWaveFrames() called;")

        pauseWaveView2()
        view.clear()
        // 更新数据
        view.setFrames(inputFrames, videoTotalDurationMs)

        // Set before setWaveViewPosition2 below, which would otherwise return early.
        waveReady = true

        // 更新到当前位置
        val position = originPlayer.currentPosition.toLong()
        setWaveViewPosition2(position)
        if (originPlayer.isPlaying) {
            Logger.d(TAG, "amplituda.processAudio 初始化完成，已经开始播放了，进行播放")
            playWaveView2()
        }
    }

    /**
     * Checks run in order: free-use limit, background chosen, no mix already running. Only then is
     * playback paused and the progress dialog shown.
     */
    fun save() {
        if (RecordCountManager.getInstance().isForceVip2) {
            Logger.d(TAG, "save() 免费次数不够，提示开VIP")
            ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
            return
        }
        if (bgInfo == null) {
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.select_background_music))
                .show()
            return
        }
        if (isProcessing) {
            return
        }
        isProcessing = true
        pausePlayback()
        val tips = UIUtils.getString(R.string.handing_not_exit)
        val dialog = ProgressDialog(this, tips)
        // The dialog callback only shows a "processing" toast; the mix itself goes on.
        dialog.callback = IProgressCallback {
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.handing_not_exit)).show()
        }
        dialog.show()

        // Output is an .mp3 path built from the original file's path.
        val outputPath =
            IOUtils.buildOutputPath(originPath, "", "", true, ".mp3")

        // 开始计时
        val startTime = System.currentTimeMillis()

        // 目标次数
        var targetTimes = 1
        // Looping repeats the background to cover the original. Example: original 95000 ms and
        // background 30000 ms gives 1 + 3 = 4 passes. A non-positive background duration is
        // treated as 1 ms, so there is no division by zero.
        if (bgLoopButton!!.isSelected) {
            val duration = if (bgInfo!!.durationMs <= 0) 1L else bgInfo!!.durationMs
            targetTimes = 1 + (originInfo!!.durationMs / duration).toInt()
        }

        // 调用剪辑接口
        val ffmpegSDK = XBFfmpegSDK.getInstance()
        // The instance from getInstance is set up field by field, callback included, before
        // mixAudio starts the work.
        ffmpegSDK.inputFile = File(originPath)
        ffmpegSDK.outputFile = File(outputPath)
        ffmpegSDK.tempOutput = XBFfmpegSDK.getTempOutputFile(outputPath)

        ffmpegSDK.callback = object : IFfmpegCallback {
            override fun onSuccess(file: File?) {
                Logger.d(TAG, "onSuccess() called; 剪辑成功;")
                val endTime = System.currentTimeMillis()
                Logger.d(TAG, "tryCutAudio2() 耗时：${endTime - startTime}")
                // Success counts only if the output file can be read back as audio; otherwise a
                // failure toast is shown.
                val info = VideoDataUtils.getAudioInfo(file?.absolutePath)
                if (info != null) {
                    XBToast.makeToast(
                        this@AudioBackgroundMusicActivity, 0,
                        UIUtils.getString(R.string.edit_audio_success)
                    ).show()
                    // Copies the original's transcript to the output path, then opens the finish
                    // screen with the new file's info.
                    AudioFileUtil.copyTranscript(
                        this@AudioBackgroundMusicActivity, originPath, outputPath
                    )
                    // 跳转结束页
                    startActivity(FinishActivity.createIntent(this@AudioBackgroundMusicActivity, info))
                    dismissDialogSafely(this@AudioBackgroundMusicActivity, dialog)
                    finish()
                } else {
                    XBToast.makeToast(
                        this@AudioBackgroundMusicActivity, 0,
                        UIUtils.getString(R.string.edit_audio_failed)
                    ).show()
                }
                dismissDialogSafely(this@AudioBackgroundMusicActivity, dialog)
                // Cleared on both outcomes so save() can run again after a failed mix.
                isProcessing = false
            }

            // Any error only shows a failure toast, closes the dialog and re-enables saving; no
            // output is opened.
            override fun onError(s: String?, code: Long, i: Int, e: Exception?) {
                Logger.d(TAG, "onSuccess() called; 剪辑成功")
                XBToast.makeToast(
                    this@AudioBackgroundMusicActivity,
                    0, UIUtils.getString(R.string.edit_audio_failed)
                ).show()
                dismissDialogSafely(this@AudioBackgroundMusicActivity, dialog)
                isProcessing = false
            }

            override fun onProgress(time: Long) {
                Logger.d(TAG, "onProgress() called; time = $time")
            }
        }
        // Volumes go in as 0..1 factors, together with the background path, loop count, fade flag
        // and the edit temp directory.
        ffmpegSDK.mixAudio(
            bgInfo!!.filePath, oriVolume / 100f, bgVolume / 100f,
            targetTimes, bgFadeButton!!.isSelected, AudioFileUtil.getEditTempDir(this)
        )
    }

    /**
     * Moves both players, the seek bar, the time label and the waveform to one position, so all
     * views agree after a drag on either control.
     */
    private fun seekTo(position: Int) {
        originPlayer.seekTo(position)
        // The background position wraps by its own length. Example: position 70000 with a 30000 ms
        // track seeks the background to 10000. A non-positive duration makes the divisor 1, so the
        // seek goes to 0.
        bgPlayer.seekTo(position % (if (bgInfo!!.durationMs <= 0) 1 else bgInfo!!.durationMs.toInt()))

        progressSeekBar?.progress = position
        startTimeView?.text = DateUtils.formatDuration(position)
        setWaveViewPosition2(position.toLong())
    }

    @Synchronized
    private fun setWaveViewPosition2(position: Long) {
        Logger.d(TAG, "setWaveViewPosition() called;")
        if (!waveReady) {
            Logger.d(TAG, "setWaveViewPosition() 没初始化完成，return")
            return
        }
        waveView!!.setCurrentPosition(position)
    }

    /**
     * The timer is started if either player was idle; both players start together, so the mix
     * preview stays aligned.
     */
    internal fun startPlayback() {
        if (!originPlayer.isPlaying) {
            originPlayer.start()
            timerTask?.start()
        }
        if (!bgPlayer.isPlaying) {
            bgPlayer.start()
            timerTask?.start()
        }
        playButton?.isSelected = true
        playWaveView2()
    }

    /**
     * Does nothing until both the original and the background info exist. A newly picked track
     * resets loop on and fade off, and reloads both players and the waveform.
     */
    private fun refreshAudioSources() {
        if (originInfo == null || bgInfo == null) {
            return
        }
        audioNameView?.text = IOUtils.getFileName(originPath, true)
        bgNameView?.text = IOUtils.getFileName(bgInfo!!.filePath, true)
        // 更新选中状态
        originLayout?.isSelected = true
        bgLoopButton?.isSelected = true
        bgFadeButton?.isSelected = false

        // 更新播放源
        seekTo(0)

        // reset puts both players back to idle, so setDataSource works again when another
        // background is picked.
        originPlayer.reset()
        bgPlayer.reset()
        try {
            originPlayer.setDataSource(originPath)
            bgPlayer.setDataSource(bgInfo!!.filePath)
            originPlayer.isLooping = true
            bgPlayer.isLooping = true

            // Listeners and the timer are set before prepareAsync, so onPrepared finds its
            // listener; total time and seek bar max are filled there.
            initMediaPlayerListener()
            originPlayer.prepareAsync()
            bgPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only onUpdateCurrentPosition acts; the other callbacks just log.
        waveView!!.setListener(object : AudioWavePlayView.OnChangeListener {
            override fun isEditModel(): Boolean {
                return true
            }

            override fun onEditModelChange() {
                Logger.d(TAG, "onEditModelChange() called; isEditModel = false")
            }

            override fun onUpdateScale() {
                Logger.d(TAG, "onUpdateScale() called;")
            }

            override fun onUpdateCurrentPosition(
                currentPosition: Long, userTouching: Boolean
            ) {
                // Only touch-driven changes seek the audio. Moves made by setCurrentPosition from
                // the timer are ignored, which avoids a feedback loop.
                if (userTouching) {
                    val waveViewPosition = waveView!!.currentPosition
                    Logger.d(
                        TAG,
                        "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = $currentPosition, getCurrentPosition = $waveViewPosition"
                    )
                    seekTo(currentPosition.toInt())
                }
            }

            override fun onCutFinish() {
                Logger.d(TAG, "onCutFinish() called;")
            }

            override fun onUpdateCutPosition(startPosition: Long, endPosition: Long) {
                Logger.d(
                    TAG,
                    "onUpdateCutPosition() called; startPosition = $startPosition, endPosition = $endPosition"
                )
            }
        })
        val path = originPath!!
        val durationMs = originInfo!!.durationMs

        // 加载波形图
        handleWaveData(path, durationMs, waveView!!)
        // Re-reads the original volume from its seek bar after the reload.
        oriVolume = oriVolumeSeekBar?.progress ?: oriVolume
    }

    /**
     * Uses cached frames from PlayAudioActivity.frameCache when present. Otherwise it shows
     * zero-height frames over the full duration at once and loads the real frames in the
     * background, replacing them when they arrive.
     */
    private fun handleWaveData(
        path: String, durationMs: Long, view: AudioWavePlayView
    ) {
        Logger.d(TAG, "handleWaveData() called;")
        val frameArray = WaveViewUtils.findFrameArray(path, PlayAudioActivity.frameCache)
        if (frameArray == null || frameArray.frames.isEmpty()) {
            Logger.d(TAG, "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据")
            pauseWaveView2()
            view.clear()

            // 先填充空数据
            val inputFrame = FrameArray()
            // Example: a 10000 ms file gives 250 placeholder frames. The divisor 40 is the same
            // step passed to loadFrameArray2.
            val frameCount = (durationMs / 40).toInt()
            val frames = Array<Float>(frameCount) { 0f }
            inputFrame.addFrames(frames)
            this.resetWaveFrames2(inputFrame, durationMs, view)

            // 输出 wave数据到 波形图控件
            val listener = object : ILoadFrameListener {
                override fun onLoadSuccess(path: String, frameArray: FrameArray) {
                    Logger.d(TAG, "onSuccess() called;")
                    mainHandler.post {
                        // The result is applied only if the activity is alive and the path still
                        // matches originPath, so late loads for another file are dropped.
                        if (!isDestroyed && frameArray != null && path == originPath) {
                            resetWaveFrames2(frameArray, durationMs, view)
                        }
                    }
                }

                // On failure the placeholder frames stay, and waveReady remains true from the
                // first reset.
                override fun onLoadError(code: Int, msg: String) {
                    Logger.d(TAG, "onError() called; code = $code, msg = $msg")
                }
            }
            WaveViewUtils.loadFrameArray2(this, path, durationMs, 40, listener)
        } else {
            Logger.d(TAG, "frameArray() 有缓存数据，直接更新显示")
            this.resetWaveFrames2(frameArray, durationMs, view)
        }
    }
}
