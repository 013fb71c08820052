/*
 * Lets the user preview an audio file at a chosen playback speed, then re-encode one block or
 * every block of the shared edit list at that speed. onCreate reads the file path from
 * pendingAudioPath and prepares a looping MediaPlayer asynchronously. It draws a waveform from a
 * cache, or shows a flat placeholder while real frames load in the background. A 100 ms timer
 * posts to the main handler to copy the player position to the seek bar and pull the wave view
 * back in step. Saving configures the shared ffmpeg SDK instance with the stored speed and writes
 * results into EditMainActivity.audioBlockList before finishing with a result intent.
 */
package com.garlerix.screen.record.ui

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.listener.DebouncingOnClickListener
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
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

class ChangeSpeedActivity2 : BaseActivity() {

    private var ivBack: ImageView? = null
    private var ivSave: ImageView? = null
    private var tvSave: TextView? = null
    private var tvAudioName: TextView? = null
    /**
     * Its selected state doubles as the playing flag: startPlayback sets it, pausePlayback clears
     * it, and the click handler reads it to choose which one to call.
     */
    internal var ivPlay: ImageView? = null
    internal var tvStartTime: TextView? = null
    internal var tvTotalTime: TextView? = null
    internal var progressSeekBar: SeekBar? = null
    private var waveView: AudioWavePlayView? = null
    private var tvSpeed: TextView? = null
    private var speedSeekBar: SeekBar? = null
    private var resetLayout: RelativeLayout? = null
    private var tvOriginalDuration: TextView? = null
    private var tvNewDuration: TextView? = null
    private var allCheckBox: CheckBox? = null
    private var denoiseLayout: RelativeLayout? = null

    /**
     * Created with the activity and released in onDestroy; the preview speed reaches it through
     * playbackParams in setSpeed.
     */
    internal val mediaPlayer = MediaPlayer()
    /**
     * Created in initMediaPlayerListener, started with playback, and stopped on pause and in
     * onDestroy.
     */
    private var timerTask: TimerTaskUtil? = null
    private var videoInfo: VideoInfo? = null
    /**
     * Set once resetWaveFrames has handed frames to the wave view; every wave helper returns early
     * until then, so nothing positions or plays an empty view.
     */
    @Volatile
    private var waveReady = false
    private var audioPath: String? = null
    /**
     * True while the user drags the progress bar; the timer then leaves the bar alone and
     * offsetPosition skips its resync, so the drag is not overwritten.
     */
    @Volatile
    private var seeking = false
    /**
     * Shared by the speed bar, setSpeed, the wave view's play call, both ffmpeg jobs and
     * updateAudioBlock; 1.0 is normal speed.
     */
    internal var speed = 1.0f
    internal var progressDialog: ProgressDialog? = null
    @Volatile
    internal var prepared = false
    /**
     * Moves timer ticks and wave-load results onto the main thread; onDestroy empties its queue so
     * posted work does not run after destroy.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var lastSeekTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_speed2)
        ivBack = findViewById(R.id.iv_back)
        ivSave = findViewById(R.id.iv_save)
        tvSave = findViewById(R.id.tv_save)
        denoiseLayout = findViewById(R.id.rl_denoise)
        tvAudioName = findViewById(R.id.tv_audio_name)
        ivPlay = findViewById(R.id.iv_play)
        tvStartTime = findViewById(R.id.tv_start_time)
        tvTotalTime = findViewById(R.id.tv_total_time)
        progressSeekBar = findViewById(R.id.sb_progress)
        waveView = findViewById(R.id.wave_denoise)
        tvSpeed = findViewById(R.id.tv_speed)
        tvOriginalDuration = findViewById(R.id.tv_duration_ori)
        tvNewDuration = findViewById(R.id.tv_duration_new)
        speedSeekBar = findViewById(R.id.sb_speed)
        val ivReset: ImageView? = findViewById(R.id.iv_reset)
        resetLayout = findViewById(R.id.rl_reset)

        allCheckBox = findViewById(R.id.cb_all)
        // With a max of 99 the bar has 100 steps, and step 9 is 1.0x, the value refreshDisplay
        // sets.
        speedSeekBar?.max = 99
        speedSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // progress 0..99 maps to a speed of 0.1x..10.0x
                speed = (progress + 1) * 1.0f / 10.0f

                tvSpeed?.text = String.format(UIUtils.getString(R.string.change_speed_format), ScrUtils.formatSpeed(speed))
                // The new duration is the original divided by speed, e.g. 60000 ms at 2.0x shows
                // 30000 ms.
                videoInfo?.let { info ->
                    tvNewDuration?.text = DateUtils.formatDuration((info.durationMs / speed).toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // The player gets the new speed only when the drag ends, so dragging updates the
            // labels but not playback.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Logger.d(TAG, "onStopTrackingTouch() called;")
                setSpeed(speed)
            }

        })
        resetLayout?.setOnClickListener {
            this@ChangeSpeedActivity2.refreshDisplay()
        }
        ivBack?.setOnClickListener {
            onBackPressed()
        }
        ivSave?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                this@ChangeSpeedActivity2.startSingleHandle()
            }
        })
        tvSave?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
               this@ChangeSpeedActivity2.startSingleHandle()
            }
        })
        // The caller must set pendingAudioPath before starting this screen; if no info can be read
        // for it, nothing is prepared and the screen stays empty.
        audioPath = pendingAudioPath
        XBEventUtils.logAudioEdit("change_speed", "start")
        videoInfo = VideoDataUtils.getAudioInfo(audioPath)
        if (videoInfo != null) {
            tvAudioName?.text = IOUtils.getFileName(pendingAudioPath, true)
            denoiseLayout?.isSelected = true

            seekTo(0)
            // reset() clears the player state before the data source is set, so the player starts
            // from the idle state.
            mediaPlayer.reset()
            try {
                mediaPlayer.setDataSource(audioPath)
                // Looping makes the preview restart from the beginning instead of stopping at the
                // end.
                mediaPlayer.isLooping = true
                // Listeners are attached before prepareAsync so the prepared callback has a
                // handler when it fires.
                initMediaPlayerListener()
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                XBToast.makeToast(
                    this@ChangeSpeedActivity2,
                    Toast.LENGTH_SHORT,
                    UIUtils.getString(R.string.handle_failed)
                ).show()
            }
            waveView!!.setListener(object : AudioWavePlayView.OnChangeListener {
                override fun onUpdateCurrentPosition(position: Long, isFromUI: Boolean) {
                    // Only drags on the wave itself seek the player; positions reported by the
                    // view's own playback are ignored, so they are not fed back into the player.
                    if (isFromUI) {
                        Logger.d(TAG, "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = " + position + ", getCurrentPosition = " + waveView!!.currentPosition)
                        seekTo(position.toInt())
                    }
                }

                // Edit mode is reported as always on; the remaining callbacks only log.
                override fun isEditModel(): Boolean {
                    return true
                }

                override fun onEditModelChange() {
                    Logger.d(TAG, "onEditModelChange() called; isEditModel = false")
                }

                override fun onUpdateCutPosition(start: Long, end: Long) {
                    Logger.d(TAG, "onUpdateCutPosition() called; startPosition = " + start + ", endPosition = " + end)
                }

                override fun onUpdateScale() {
                    Logger.d(TAG, "onUpdateScale() called;")
                }

                override fun onCutFinish() {
                    Logger.d(TAG, "onCutFinish() called;")
                }

            })
            handleWaveData(audioPath!!, videoInfo!!.durationMs, waveView!!)
            // Sets the labels to 1.0x; its setSpeed call leaves the player alone here because
            // prepared is still false until the prepared callback runs.
            refreshDisplay()
        }
    }

    /**
     * Playback pauses when the screen leaves view, and nothing restarts it on return until the
     * user taps play.
     */
    override fun onStop() {
        super.onStop()
        pausePlayback()
    }

    /**
     * Uses frames from PlayAudioActivity's shared cache when it has any. Otherwise it shows a flat
     * placeholder with one zero frame per 40 ms and loads the real frames in the background. For a
     * 10000 ms file the placeholder has 250 frames.
     */
    private fun handleWaveData(path: String, duration: Long, view: AudioWavePlayView) {
        Logger.d(TAG, "handleWaveData() called;")
        val frameArray: FrameArray? = WaveViewUtils.findFrameArray(path, PlayAudioActivity.frameCache)
        if (frameArray != null && frameArray.frames.size > 0) {
            Logger.d(TAG, "frameArray() 有缓存数据，直接更新显示")
            resetWaveFrames(frameArray, duration, view)
        } else {
            Logger.d(TAG, "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据")
            // The wave is paused before the view is cleared; pauseWaveView does nothing until
            // waveReady.
            pauseWaveView()
            view.clear()
            // show a flat wave (one frame per 40 ms) until the real frames are loaded
            val emptyArray = FrameArray()
            val frameCount = (duration / 40).toInt()
            val frames = Array(frameCount) { 0.0f }
            emptyArray.addFrames(frames)
            resetWaveFrames(emptyArray, duration, view)
            val listener = object : ILoadFrameListener {
                override fun onLoadError(code: Int, msg: String) {
                    Logger.d(TAG, "onError() called; code = " + code + ", msg = " + msg)
                }

                override fun onLoadSuccess(loadedPath: String, loadedArray: FrameArray) {
                    Logger.d(TAG, "onSuccess() called;")
                    // The load result is applied on the main thread, and only if the loaded path
                    // is still this screen's audioPath.
                    mainHandler.post {
                        if (loadedPath == audioPath && loadedArray != null) {
                            resetWaveFrames(loadedArray, duration, view)
                        }
                    }
                }
            }
            // The same 40 used for the placeholder's frame count is passed to the loader.
            WaveViewUtils.loadFrameArray2(this, path, duration, 40, listener)
        }
    }

    /**
     * With the all box ticked, every block in EditMainActivity.audioBlockList is re-encoded in
     * turn from index 0; otherwise only the block at EditMainActivity.currentIndex is. In both
     * cases the dialog's callback is set to finish the activity, and playback is paused before the
     * job starts.
     */
    private fun startSingleHandle() {
        val allChecked = allCheckBox != null && allCheckBox!!.isChecked
        if (allChecked) {
            // Any earlier dialog is dismissed first, so only one is left on screen.
            dismissDialog(progressDialog)
            val dialog = ProgressDialog(this@ChangeSpeedActivity2, UIUtils.getString(R.string.handing_not_exit))
            progressDialog = dialog
            dialog.callback = IProgressCallback { finish() }
            dialog.show()
            pausePlayback()
            handleAudioAt(0)
        } else {
            val position = EditMainActivity.currentIndex
            val audioBlockBeans: List<AudioBlockAdapter.AudioBlockBean> =
                EditMainActivity.audioBlockList
            // An index at or past the list size has no block to work on, so a failure toast is
            // shown and no job starts.
            if (position >= audioBlockBeans.size) {
                Logger.d(TAG, "doSingleHandle() position超出范围，异常")
                XBToast.makeToast(
                    this@ChangeSpeedActivity2,
                    Toast.LENGTH_SHORT,
                    UIUtils.getString(R.string.handle_failed)
                ).show()
            } else {
                val dialog = ProgressDialog(this@ChangeSpeedActivity2, UIUtils.getString(R.string.handing_not_exit))
                progressDialog = dialog
                dialog.callback = IProgressCallback { finish() }
                dialog.show()
                pausePlayback()
                // The source is the block's own file, not this screen's audioPath.
                val audioPath: String = audioBlockBeans[position].audioInfo.filePath
                val tempDir: File = AudioFileUtil.getEditTempDir(this@ChangeSpeedActivity2)
                val fileName = IOUtils.getFileName(audioPath, false) + "-edit" + IOUtils.getFileExtension(audioPath, true)
                // The target name is the source's name with -edit and its extension, and
                // getUniquePath picks the final path inside the edit temp dir.
                val targetPath = IOUtils.getUniquePath(File(tempDir, fileName).absolutePath)
                // The SDK is one shared instance set up through fields, so input, output, format
                // and callback must all be set before changeSpeed starts the job.
                val sdk = XBFfmpegSDK.getInstance()
                sdk.inputFile = File(audioPath)
                sdk.outputFile = File(targetPath)
                sdk.audioFormat = XBFfmpegSDK.getAudioFormat(audioPath)
                sdk.callback = object : IFfmpegCallback {
                    override fun onSuccess(file: File?) {
                        Logger.d(TAG, "onSuccess() called; 剪辑成功")
                        // Success is judged by reading the output back: only a readable file with
                        // a positive duration updates the block and finishes; otherwise a toast
                        // shows and the screen stays open.
                        val info: VideoInfo? = VideoDataUtils.getAudioInfo(targetPath)
                        dismissDialog(progressDialog)
                        if (info != null && info.durationMs > 0L) {
                            Logger.d(TAG, "onSuccess() 更新item")
                            updateAudioBlock(this@ChangeSpeedActivity2, position, info)
                            finishWithResult(false)
                        } else {
                            XBToast.makeToast(
                                this@ChangeSpeedActivity2,
                                Toast.LENGTH_SHORT,
                                UIUtils.getString(R.string.handle_failed)
                            ).show()
                        }
                    }

                    override fun onProgress(executeProgress: Long) {
                        // The dialog stays open until the job succeeds or fails.
                    }

                    // On failure the dialog is dismissed and the screen stays open, so the user
                    // can try again.
                    override fun onError(s: String?, errorCode: Long, what: Int, e: Exception?) {
                        Logger.d(TAG, "onSuccess() called; error = " + e?.localizedMessage)
                        XBToast.makeToast(
                            this@ChangeSpeedActivity2,
                            Toast.LENGTH_SHORT,
                            UIUtils.getString(R.string.handle_failed)
                        ).show()
                        dismissDialog(progressDialog)
                    }
                }
                // The stored speed is the speed bar's value even if setSpeed returned early
                // because the player was not prepared.
                sdk.changeSpeed(speed)
            }
        }
    }

    /**
     * Links the player, progress bar, timer and play button; onCreate calls it once before
     * prepareAsync.
     */
    private fun initMediaPlayerListener() {
        mediaPlayer.setOnPreparedListener {
            // Preparing can finish after the user has left, so nothing is started on a finishing
            // or destroyed activity.
            if (isFinishing || isDestroyed) {
                return@setOnPreparedListener
            }
            prepared = true
            // Playback starts by itself once prepared; the bar's max is the file duration in ms,
            // so bar progress equals player position.
            startPlayback()
            progressSeekBar?.max = videoInfo!!.durationMs.toInt()
            tvTotalTime?.text = DateUtils.formatDuration(videoInfo!!.durationMs)
        }
        progressSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tvStartTime?.text = DateUtils.formatDuration(seekBar.progress.toLong())
                // Only drags move the wave here; timer updates set the bar while seeking is false,
                // and offsetPosition handles the wave for them.
                if (seeking) {
                    Logger.d(TAG, "onProgressChanged() called; 为手动拖动 seeBar 进行中 position = " + seekBar.progress)
                    setWaveViewPosition(seekBar.progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Logger.d(TAG, "onStartTrackingTouch() called; 开始触发拖动 position = " + seekBar.progress)
                seeking = true
                // The wave is paused during the drag so it does not run on while the bar is held.
                pauseWaveView()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val pos = seekBar.progress
                // The player seeks only on release; seeking is cleared afterwards so the next
                // timer tick can update the bar again.
                seekTo(pos)
                seeking = false
            }
        })

        // keeps the progress bar and the wave view in step with the player
        timerTask = TimerTaskUtil(100L) {
            // Each tick posts to the main handler before touching the views and the player.
            mainHandler.post {
                if (mediaPlayer.isPlaying) {
                    val current = mediaPlayer.currentPosition
                    // While dragging, the bar keeps the user's position instead of the player's.
                    if (!seeking) {
                        progressSeekBar?.progress = current
                        tvStartTime?.text = DateUtils.formatDuration(current.toLong())
                    }
                    offsetPosition(current.toLong())
                }
            }
        }

        ivPlay?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // A selected icon means playing, so a tap on it pauses and a tap on an unselected
                // icon plays.
                val playing = !v.isSelected
                if (playing) {
                    startPlayback()
                } else {
                    pausePlayback()
                }
            }
        })
    }

    /**
     * Keeps the wave view in step with the player position from the timer. It does nothing before
     * frames are loaded or while the user drags, and checks at most every 500 ms. If the wave is
     * playing within 500 ms of the player it is left alone; otherwise it is paused, moved and
     * restarted when the player is playing. Example: player at 12000 ms, wave at 11300 ms, a gap
     * of 700 ms, so the wave moves to 12000.
     */
    internal fun offsetPosition(position: Long) {
        val msg: String
        if (!waveReady) {
            msg = "offsetPosition() 没初始化完成，return"
        } else {
            if (!seeking) {
                // check at most every 500 ms
                if (System.currentTimeMillis() - lastSeekTime < 500L) {
                    return
                }
                lastSeekTime = System.currentTimeMillis()
                if (waveView!!.isPlaying && Math.abs(waveView!!.currentPosition - position) <= 500L) {
                    val playing = waveView!!.isPlaying
                    if (playing == waveView!!.isPlaying) {
                        val currentPosition = waveView!!.currentPosition
                        if (Math.abs(waveView!!.currentPosition - currentPosition) <= 500L) {
                            return
                        }
                    }
                }
                val currentPosition = waveView!!.currentPosition
                Logger.d(TAG, "offsetPosition() 波形图没有播放，或时间位置差大于阈值，进行播放 curPosition = " + position + "， waveView = " + currentPosition)
                pauseWaveView()
                setWaveViewPosition(position)
                if (mediaPlayer.isPlaying) {
                    playWaveView()
                }
                return
            }
            msg = "offsetPosition() 为拖动 seekBar过程中，手动暂停的，不用校验 return"
        }
        Logger.d(TAG, msg)
    }

    /**
     * Synchronized like the other wave helpers, so their calls on this activity do not interleave.
     */
    @Synchronized
    private fun pauseWaveView() {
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
    private fun playWaveView() {
        Logger.d(TAG, "playWaveView() called;")
        if (!waveReady) {
            Logger.d(TAG, "playWaveView() 没初始化完成，return")
            return
        }
        if (!waveView!!.isPlaying) {
            waveView!!.play(speed)
        }
    }

    /**
     * Replaces the wave frames, marks the wave ready and aligns it with the player; it runs for
     * both the placeholder and the loaded frames. If reading the player position fails the wave
     * starts at 0, and if isPlaying fails the wave stays paused.
     */
    @Synchronized
    internal fun resetWaveFrames(
        frameArray: FrameArray,
        totalDurationMs: Long,
        view: AudioWavePlayView
    ) {
        Logger.d(TAG, "resetWaveFrames() called;")
        pauseWaveView()
        view.clear()
        view.setFrames(frameArray, totalDurationMs)
        // waveReady must be set before setWaveViewPosition and playWaveView, which both return
        // early without it.
        waveReady = true
        val pos = try {
            mediaPlayer.currentPosition.toLong()
        } catch (e: Throwable) {
            e.printStackTrace()
            0L
        }
        setWaveViewPosition(pos)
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

    @Synchronized
    private fun setWaveViewPosition(pos: Long) {
        Logger.d(TAG, "setWaveViewPosition() called;")
        if (!waveReady) {
            Logger.d(TAG, "setWaveViewPosition() 没初始化完成，return")
            return
        }
        waveView!!.setCurrentPosition(pos)
    }

    /**
     * The timer is stopped only if the player was playing; the icon and the wave are reset either
     * way.
     */
    private fun pausePlayback() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            timerTask?.stop()
        }
        ivPlay?.isSelected = false
        pauseWaveView()
    }

    /**
     * Before preparing finishes this does nothing, not even select the icon, so an early tap
     * leaves it unselected.
     */
    internal fun startPlayback() {
        if (!prepared) {
            return
        }
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.start()
            timerTask?.start()
        }
        ivPlay?.isSelected = true
        playWaveView()
    }

    /**
     * Moves the player, bar, time label and wave together; the wave move is skipped until frames
     * are loaded.
     */
    private fun seekTo(pos: Int) {
        mediaPlayer.seekTo(pos)
        progressSeekBar?.progress = pos
        tvStartTime?.text = DateUtils.formatDuration(pos.toLong())
        setWaveViewPosition(pos.toLong())
    }

    /**
     * Resets to 1.0x: bar step 9 maps back to (9 + 1) / 10 = 1.0, so the new duration label equals
     * the original duration.
     */
    internal fun refreshDisplay() {
        speed = 1.0f
        speedSeekBar?.progress = (1.0f * 10).toInt() - 1
        setSpeed(speed)
        videoInfo?.let { info ->
            tvOriginalDuration?.text = String.format(
                UIUtils.getString(R.string.change_speed_ori_duration),
                DateUtils.formatDuration(info.durationMs)
            )
            tvNewDuration?.text = DateUtils.formatDuration((info.durationMs / speed).toLong())
        }
        tvSpeed?.text = String.format(UIUtils.getString(R.string.change_speed_format), ScrUtils.formatSpeed(speed))
    }

    /**
     * Stores the speed even before the player is prepared, so the save jobs still use it; the
     * player changes only once prepared. Speeds below 0 or above 100 fall back to 1.0, and errors
     * from the player are caught and logged.
     */
    fun setSpeed(speed: Float) {
        this.speed = speed
        Logger.d(TAG, "setSpeed() called speed = " + speed)
        if (!prepared) {
            Logger.d(TAG, "setSpeed() 没有准备好，无法操作，return")
            return
        }
        var sp = speed
        if (speed < 0 || speed > 100) {
            Logger.d(TAG, "setSpeed() 参数无效，return")
            sp = 1f
            this.speed = sp
        }
        try {
            val params = mediaPlayer.playbackParams
            params.setSpeed(sp)
            val playing = mediaPlayer.isPlaying
            mediaPlayer.playbackParams = params
            // applying playback params starts the player, so pause again if it was not playing
            if (!playing) {
                pausePlayback()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The timer and queued handler work are stopped before the player is released, so no tick or
     * post reaches a released player.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerTask?.stop()
        mainHandler.removeCallbacksAndMessages(null)
        try {
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Dismissing is skipped on a finishing or destroyed activity; errors thrown by dismiss are
     * caught and logged.
     */
    private fun dismissDialog(progressDialog1: ProgressDialog?) {
        val act: ChangeSpeedActivity2 = this
        if (act.isFinishing() || act.isDestroyed()) {
            return
        }
        if (progressDialog1 != null && progressDialog1.isShowing()) {
            try {
                progressDialog1.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Re-encodes the block at position and, when the job succeeds, calls itself with position + 1,
     * so blocks are done one after another. Reaching the list size ends the chain with
     * finishWithResult(true). With three blocks the calls run 0, 1, 2, then 3 finishes.
     */
    private fun handleAudioAt(position: Int) {
        val videoInfo: VideoInfo? = EditMainActivity.pendingVideoInfo
        val audioBlockBeans: List<AudioBlockAdapter.AudioBlockBean> =
            EditMainActivity.audioBlockList
        if (position >= audioBlockBeans.size) {
            Logger.d(TAG, "doHandle() position处理完成")
            finishWithResult(true)
            return
        }
        val audioBlockBean = audioBlockBeans[position]
        val audioPath: String = audioBlockBean.audioInfo.filePath
        val tempDir: File = AudioFileUtil.getEditTempDir(this@ChangeSpeedActivity2)
        val fileName = IOUtils.getFileName(audioPath, false) + "-edit" + IOUtils.getFileExtension(audioPath, true)

        val targetPath = IOUtils.getUniquePath(File(tempDir, fileName).absolutePath)
        val sdk = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(audioPath)
        sdk.outputFile = File(targetPath)
        sdk.audioFormat = XBFfmpegSDK.getAudioFormat(audioPath)
        sdk.callback = object : IFfmpegCallback {
            override fun onProgress(executeProgress: Long) {
            }

            override fun onSuccess(file: File?) {
                Logger.d(TAG, "onSuccess() called; 剪辑成功")
                val info: VideoInfo? = VideoDataUtils.getAudioInfo(targetPath)
                // An unreadable output leaves the block unchanged, but the chain still moves on to
                // the next block.
                if (info != null && info.durationMs > 0L) {
                    Logger.d(TAG, "onSuccess() 更新item")
                    updateAudioBlock(this@ChangeSpeedActivity2, position, info)
                }
                handleAudioAt(position + 1)
            }


            // An error stops the chain: later blocks are not processed and the screen stays open.
            override fun onError(s: String?, errorCode: Long, what: Int, e: Exception?) {
                Logger.d(TAG, "onSuccess() called; error = " + e?.localizedMessage)
                XBToast.makeToast(
                    this@ChangeSpeedActivity2, Toast.LENGTH_SHORT,
                    UIUtils.getString(R.string.handle_failed)
                ).show()
                dismissDialog(progressDialog)
            }
        }
        sdk.changeSpeed(speed)
    }

    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed() called;")
        finish()
    }

    /**
     * Puts the edit type and whether every block was changed into the result intent, sets
     * RESULT_OK on the parent when there is one, then finishes.
     */
    private fun finishWithResult(all: Boolean) {
        dismissDialog(progressDialog)
        val intent = Intent()
        intent.putExtra("edit_audio_type", "type_change_speed")
        intent.putExtra("edit_audio_is_all", all)
        if (parent == null) {
            setResult(RESULT_OK, intent)
        } else {
            parent.setResult(RESULT_OK, intent)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        private const val TAG = "ChangeSpeedActivity2"

        @JvmField
        var pendingAudioPath: String? = null

        /**
         * Writes the new file info, duration and the activity's current speed into the block;
         * positions outside the list are ignored.
         */
        private fun updateAudioBlock(
            act: ChangeSpeedActivity2, position: Int,
            info: VideoInfo
        ) {
            if (position >= 0 && position < EditMainActivity.audioBlockList.size) {
                val bean = EditMainActivity.audioBlockList.get(position)
                bean.audioInfo = info
                bean.totalTime = info.durationMs
                bean.speed = act.speed
            }
        }
    }

}
