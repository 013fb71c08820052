/*
 * Base activity for comparing an original recording with its denoised version and saving the
 * denoised file as an edited copy. Subclasses supply the layout, and onCreate restores the two
 * paths held in companion fields. findViews wires the controls, and loadData calls prepareAudio,
 * which sets up two looping MediaPlayers, both waveform views and the seek bar. Play and pause act
 * on both players together, and only their volumes change when the user switches between them.
 * seekPlayers, setWaveViewPosition and offsetPosition keep the seek bar, time label and both
 * waveforms on one position, and waveform calls do nothing until resetWaveFrames sets
 * waveInitialized.
 */
package com.garlerix.screen.record.ui

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.waveview.AudioWavePlayView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.ILoadFrameListener
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File
import kotlin.math.abs

abstract class BaseCompareActivity2 : BaseActivity() {

    companion object {
        const val TAG = "BaseCompareActivity2"

        /**
         * These paths live in the companion object, so they are shared by every instance of any
         * subclass; they must be set before the activity is created, because onCreate reads them
         * through findViews and prepareAudio.
         */
        @JvmField
        var originPathName: String? = null
        @JvmField
        var denoisePathName: String? = null
        //保存后是否通过 setResult 返回结果，而不是跳转到完成页
        @JvmField
        var returnResultMode: Boolean = false

        /**
         * Returns 0 instead of failing when the player cannot report a position, for example in a
         * state where currentPosition throws, so callers can pass the result straight to
         * setWaveViewPosition.
         */
        @JvmStatic
        fun getPlayerPosition(player: MediaPlayer): Long {
            return try {
                player.currentPosition.toLong()
            } catch (e: Throwable) {
                e.printStackTrace()
                0
            }
        }
    }

    /**
     * Replaced by initMediaPlayerListener on every prepareAudio run; startPlayback starts it and
     * pausePlayback stops it.
     */
    var progressTimer: TimerTaskUtil? = null

    var videoInfo: VideoInfo? = null

    //音频波形控件
    var originWaveView: AudioWavePlayView? = null
    var denoiseWaveView: AudioWavePlayView? = null

    //波形数据是否已初始化，未初始化时波形相关操作直接返回
    @Volatile
    var waveInitialized = false

    var denoisePath: String? = null

    /**
     * True only while the seek bar thumb is being dragged; it makes onProgressChanged move the
     * waveforms and makes offsetPosition skip its check.
     */
    @Volatile
    var isSeeking = false

    /**
     * Guards saveEditedAudio against a second save starting while one is still running.
     */
    @Volatile
    var isSaving = false

    //主线程
    val mainHandler = Handler(Looper.getMainLooper())

    //上一次校验波形位置的时间，500毫秒内不重复校验
    @Volatile
    var lastOffsetTime: Long = 0

    /* ui */
    var backButton: ImageView? = null
    var saveButton: ImageView? = null
    var compareView: TextView? = null
    var audioNameView: TextView? = null
    var playButton: ImageView? = null
    var startTimeView: TextView? = null
    var totalTimeView: TextView? = null
    var progressSeekBar: SeekBar? = null
    var denoiseLayout: RelativeLayout? = null
    var originLayout: RelativeLayout? = null

    /* player 原声跟 降噪声音分两个播放，可无缝调节音量比例 */
    val originPlayer: MediaPlayer = MediaPlayer()
    val denoisePlayer: MediaPlayer = MediaPlayer()

    /**
     * Subclasses return the layout passed to setContentView, and it must contain every view id
     * that findViews looks up.
     */
    abstract fun getLayoutId(): Int

    /**
     * Subclasses that override this must still reach prepareAudio, or the players are never given
     * data and never prepared.
     */
    open fun loadData() {
        prepareAudio()
    }

    /**
     * findViews must run before loadData: it sets denoisePath and the view fields that prepareAudio
     * reads.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentViewId = getLayoutId()
        setContentView(contentViewId)
        // A missing key comes back as an empty string rather than null, the same value
        // onSaveInstanceState stores for a null path.
        if (null != savedInstanceState) {
            originPathName = savedInstanceState.getString("key_origin_path_name", "")
            denoisePathName = savedInstanceState.getString("key_denoise_path_name", "")
        }
        // findViews copies denoisePathName into denoisePath, so it must run after the restore
        // above and before loadData.
        findViews()
        loadData()
    }

    final override fun onBackPressed() {
        Logger.d("BaseCompareActivity", "onBackPressed() called;")
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null is saved as an empty string, so after a restore the paths are never null, but they
        // may be empty.
        outState.putString("key_origin_path_name", originPathName ?: "")
        outState.putString("key_denoise_path_name", denoisePathName ?: "")
    }

    /**
     * This overload writes the same two keys as the one above, so the paths survive either save
     * path.
     */
    final override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState.putString("key_origin_path_name", originPathName ?: "")
        outState.putString("key_denoise_path_name", denoisePathName ?: "")
    }

    final override fun onStop() {
        super.onStop()
        // Pausing here stops both players and the waveforms while the screen is not visible; the
        // players keep their position for a later resume.
        pausePlayback()
    }

    final override fun onDestroy() {
        // Each release is wrapped separately, so a failure on the first player still lets the
        // second one be released.
        super.onDestroy()
        try {
            originPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            denoisePlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    open fun findViews() {
        backButton = findViewById(R.id.iv_back)
        saveButton = findViewById(R.id.iv_save)
        originLayout = findViewById(R.id.rl_origin)
        denoiseLayout = findViewById(R.id.rl_denoise)
        compareView = findViewById(R.id.tv_compare)
        audioNameView = findViewById(R.id.tv_audio_name)
        playButton = findViewById(R.id.iv_play)
        startTimeView = findViewById(R.id.tv_start_time)
        totalTimeView = findViewById(R.id.tv_total_time)
        progressSeekBar = findViewById(R.id.sb_progress)
        originWaveView = findViewById(R.id.wave_origin)
        denoiseWaveView = findViewById(R.id.wave_denoise)

        backButton?.setOnClickListener(ActionClickListener(2, this))
        saveButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                saveEditedAudio()
            }
        })
        // denoisePath starts as the companion value, and changeDenoisePath can later point it at
        // another file without touching denoisePathName.
        denoisePath = denoisePathName
        compareView?.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (null == v) {
                    return false
                }
                if (null == event) {
                    return false
                }
                Logger.d("BaseCompareActivity", "按钮接收到事件 action = " + event.action)
                when (event.action) {
                    // Returning true on DOWN keeps the following MOVE, UP and CANCEL events coming
                    // to this listener; the original track stays audible only while the finger is
                    // down.
                    MotionEvent.ACTION_DOWN -> {
                        Logger.d("BaseCompareActivity", "按钮接收到事件 ACTION_DOWN; 按下")
                        setCompareMode(true)
                        compareView?.isSelected = true
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        Logger.d("BaseCompareActivity", "按钮接收到事件ACTION_UP; 松开")
                        setCompareMode(false)
                        compareView?.isSelected = false
                        // performClick lets any click listener and accessibility services see the
                        // tap, because this touch listener handles the press itself.
                        compareView?.performClick()
                    }
                    // A cancelled gesture falls back to the denoised track, the same result as
                    // lifting the finger.
                    MotionEvent.ACTION_CANCEL -> {
                        setCompareMode(false)
                        compareView?.isSelected = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        Logger.d("BaseCompareActivity", "按钮接收到事件 ACTION_MOVE; 移动")
                        setCompareMode(true)
                        compareView?.isSelected = true
                    }
                }
                // All actions except DOWN fall through to here and return false.
                return false
            }
        })
    }

    fun prepareAudio() {
        // Both files must yield audio info, or nothing below runs and the players keep their
        // earlier state.
        videoInfo = VideoDataUtils.getAudioInfo(originPathName)
        val s = VideoDataUtils.getAudioInfo(denoisePath)
        if (videoInfo == null || s == null) {
            return
        }
        audioNameView?.text = IOUtils.getFileName(originPathName, true)
        /* UI 控制 */
        denoiseLayout?.isSelected = true
        originLayout?.isSelected = false

        // Besides seeking, this moves the seek bar, time label and waveforms back to the start;
        // any failure is caught inside seekPlayers.
        seekPlayers(0)

        // reset() returns each player to the idle state so setDataSource is legal again when
        // prepareAudio is rerun through changeDenoisePath.
        denoisePlayer.reset()
        originPlayer.reset()
        try {
            denoisePlayer.setDataSource(denoisePath)
            originPlayer.setDataSource(originPathName)
            denoisePlayer.isLooping = true
            originPlayer.isLooping = true
            // Listeners go on before prepareAsync, so the prepared callbacks cannot fire before
            // they are attached.
            initMediaPlayerListener()
            // Preparation is asynchronous, and the prepared listeners run later for each player on
            // its own; any setup exception is only printed, which leaves the players unprepared.
            denoisePlayer.prepareAsync()
            originPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Setting a listener on every prepareAudio run replaces the one from the previous run
        // instead of stacking a second one.
        originWaveView!!.setListener(object : AudioWavePlayView.OnChangeListener {
            override fun onUpdateScale() {
                Logger.d("BaseCompareActivity", "onUpdateScale() called;")
            }

            override fun onCutFinish() {
                Logger.d("BaseCompareActivity", "onCutFinish() called;")
            }

            override fun onUpdateCurrentPosition(p: Long, fromUser: Boolean) {
                // Only drags made by the user on the waveform move the players; position changes
                // not marked as from the user are ignored here.
                if (fromUser) {
                    Logger.d(
                        "BaseCompareActivity",
                        "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = $p" +
                                ", getCurrentPosition = ${originWaveView!!.getCurrentPosition()}"
                    )
                    seekPlayers(p.toInt())
                }
            }

            override fun onUpdateCutPosition(startPosition: Long, endPosition: Long) {
                Logger.d(
                    "BaseCompareActivity",
                    "onUpdateCutPosition() called; startPosition = $startPosition, endPosition = $endPosition"
                )
            }

            override fun isEditModel(): Boolean {
                return true
            }

            override fun onEditModelChange() {
                Logger.d("BaseCompareActivity", "onEditModelChange() called; isEditModel = false")
            }
        })

        denoiseWaveView!!.setListener(object : AudioWavePlayView.OnChangeListener {

            override fun onUpdateScale() {
                Logger.d("BaseCompareActivity", "onUpdateScale() called;")
            }

            override fun onCutFinish() {
                Logger.d("BaseCompareActivity", "onCutFinish() called;")
            }

            override fun onUpdateCurrentPosition(p: Long, fromUser: Boolean) {
                if (fromUser) {
                    Logger.d(
                        "BaseCompareActivity",
                        "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = $p" +
                                ", getCurrentPosition = ${denoiseWaveView!!.getCurrentPosition()}"
                    )
                    seekPlayers(p.toInt())
                }
            }

            override fun onUpdateCutPosition(startPosition: Long, endPosition: Long) {
                Logger.d(
                    "BaseCompareActivity",
                    "onUpdateCutPosition() called; startPosition = $startPosition, endPosition = $endPosition"
                )
            }

            override fun isEditModel(): Boolean {
                return true
            }

            override fun onEditModelChange() {
                Logger.d("BaseCompareActivity", "onEditModelChange() called; isEditModel = false")
            }

        })

        //两个波形都使用原声的时长
        handleWaveData(originPathName!!, videoInfo!!.durationMs, originWaveView!!)
        handleWaveData(denoisePath!!, videoInfo!!.durationMs, denoiseWaveView!!)
    }

    //加载波形数据：有缓存直接显示，没有缓存先显示空白波形，再异步加载
    fun handleWaveData(path: String, durationMs: Long, waveView: AudioWavePlayView) {
        Logger.d("BaseCompareActivity", "handleWaveData() called;")
        // The cache is a static of PlayAudioActivity looked up by file path, so waveforms loaded
        // on that screen can be reused here without decoding again.
        val frameArray = WaveViewUtils.findFrameArray(path, PlayAudioActivity.frameCache)
        if (frameArray != null && frameArray.frames.size > 0) {
            //有缓存数据，直接更新显示
            Logger.d("BaseCompareActivity", "frameArray() 有缓存数据，直接更新显示")
            resetWaveFrames(frameArray, durationMs, waveView)
            return
        }
        Logger.d(
            "BaseCompareActivity",
            "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据"
        )
        // The waveforms are paused before the view is cleared, so they do not keep playing while
        // their frames are swapped.
        pauseWaveView()
        waveView.clear()
        val blankFrameArray = FrameArray().apply {
            //先填充空白波形数据
            val maxAmp = (durationMs / 40).toInt()
            val amplitudes = Array(maxAmp) { 0F }
            this.addFrames(amplitudes)
        }
        resetWaveFrames(blankFrameArray, durationMs, waveView)
        // The loader may call back off the main thread, so the result is posted through
        // mainHandler before any view is touched.
        val listener: ILoadFrameListener = object : ILoadFrameListener {
            override fun onLoadSuccess(path: String, frame: FrameArray) {
                Logger.d("BaseCompareActivity", "onSuccess() called;")
                //切回主线程刷新波形
                val task = WaveLoadTask(path, frame, this@BaseCompareActivity2, durationMs, waveView, 3)
                mainHandler.post(task)
            }

            // On a load error only a log line is written, and the blank waveform stays on screen.
            override fun onLoadError(code: Int, msg: String) {
                Logger.d(
                    "BaseCompareActivity",
                    "onError() called; code = $code, msg = $msg"
                )
            }

        }
        WaveViewUtils.loadFrameArray2(
            this,
            path,
            durationMs,
            40,
            listener
        )
    }

    fun initMediaPlayerListener() {
        denoisePlayer.setOnPreparedListener(BaseComparePreparedListener(this@BaseCompareActivity2, 0))
        originPlayer.setOnPreparedListener(BaseComparePreparedListener(this@BaseCompareActivity2, 1))
        progressSeekBar?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // The time label follows every progress change, but the players are only seeked
                // when the drag ends, in onStopTrackingTouch.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (null != startTimeView) {
                        startTimeView?.text = DateUtils.formatDuration(seekBar.progress)
                    }
                    if (isSeeking) {
                        Logger.d("BaseCompareActivity", "onProgressChanged() called; 为手动拖动 seeBar 进行中 position = ${seekBar.progress}")
                        setWaveViewPosition(seekBar.progress.toLong())
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    Logger.d(
                        "BaseCompareActivity",
                        "onStartTrackingTouch() called; 开始触发拖动 position = ${seekBar.progress}"
                    )
                    // Setting this flag first makes the progress changes that follow move the
                    // waveforms and keeps offsetPosition from resyncing during the drag.
                    isSeeking = true
                    //手动停下来
                    pauseWaveView()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The players seek once, to the position where the drag ended, and the flag is
                    // cleared only after that seek.
                    seekPlayers(seekBar.progress)
                    isSeeking = false
                }
            }
        )
        // The old timer is stopped before a new one is made, so a rerun of prepareAudio does not
        // leave an earlier timer running.
        progressTimer?.stop()
        progressTimer = TimerTaskUtil(100, ActivityProgressTimerListener(this, 6))

        playButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // The button's selected state mirrors playback, because startPlayback and
                // pausePlayback set it, so a tap flips between the two.
                val select = !v.isSelected
                if (select) {
                    startPlayback()
                } else {
                    pausePlayback()
                }
            }
        })
    }

    /**
     * Each player is started only if it is not already playing, so a second call does not restart
     * either one.
     */
    fun startPlayback() {
        if (!denoisePlayer.isPlaying) {
            denoisePlayer.start()
            //开始同步播放进度
            progressTimer?.start()
        }

        if (!originPlayer.isPlaying) {
            originPlayer.start()
            //开始同步播放进度
            progressTimer?.start()
        }
        // Every start goes back to the denoised track being audible, whatever the compare button
        // did before.
        setCompareMode(false)
        playButton?.isSelected = true
        playWaveView()
    }

    /**
     * Both players are paused, the timer is stopped and the button is marked as not playing;
     * calling it while paused only clears the button and pauses the waveforms.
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

    //compare 为 true 时只听原声，否则只听降噪后的声音
    fun setCompareMode(compare: Boolean) {
        if (compare) {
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
     * The waveform methods lock on the activity, so a main thread call and a posted load result
     * cannot interleave their pause, clear and play steps.
     */
    @Synchronized
    fun playWaveView() {
        Logger.d("BaseCompareActivity", "playWaveView() called;")
        if (!waveInitialized) {
            Logger.d("BaseCompareActivity", "playWaveView() 没初始化完成，return")
            return
        }
        if (!originWaveView!!.isPlaying()) {
            originWaveView!!.play()
        }
        if (!denoiseWaveView!!.isPlaying()) {
            denoiseWaveView!!.play()
        }
    }

    @Synchronized
    fun pauseWaveView() {
        Logger.d("BaseCompareActivity", "pauseWaveView() called;")
        if (!waveInitialized) {
            Logger.d("BaseCompareActivity", "pauseWaveView() 没初始化完成，return")
            return
        }
        if (originWaveView!!.isPlaying()) {
            originWaveView!!.pause()
        }
        if (denoiseWaveView!!.isPlaying()) {
            denoiseWaveView!!.pause()
        }
    }

    /**
     * Pauses first, installs the frames, marks the waveforms as initialized and moves them to the
     * original player's current position; it resumes them only if that player is already playing.
     */
    @Synchronized
    fun resetWaveFrames(frameArray: FrameArray, position: Long, waveView: AudioWavePlayView) {
        Logger.d("BaseCompareActivity", "resetWaveFrames() called;")
        pauseWaveView()
        waveView.clear()
        waveView.setFrames(frameArray, position)
        waveInitialized = true
        // This call comes after waveInitialized is set, because setWaveViewPosition returns at
        // once while the flag is false.
        setWaveViewPosition(getPlayerPosition(originPlayer))
        // isPlaying can throw when the player is in an invalid state; that case is treated as not
        // playing, and the waveforms are left paused.
        try {
            val playing = originPlayer.isPlaying
            if (!playing) {
                return
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return
        }
        Logger.d(
            "BaseCompareActivity",
            "amplituda.processAudio 初始化完成，已经开始播放了，进行播放"
        )
        playWaveView()
    }

    open fun saveEditedAudio() {
        // Nothing is saved while there is no denoised file, and a second tap during a save is
        // ignored.
        if (TextUtils.isEmpty(denoisePath)) {
            return
        }
        if (isSaving) {
            return
        }
        isSaving = true
        val message: String = UIUtils.getString(R.string.handing_not_exit2)
        val dialog = ProgressDialog(this, message)
        dialog.callback = ExitCheckCallback(dialog, 8)
        dialog.show()
        val originPathName1 = originPathName!!
        // The copy is written next to the original under a name built with the "-edit" suffix, so
        // the original file is left unchanged.
        val destVideoPathName = IOUtils.appendSuffix(originPathName1, "-edit")
        try {
            val src = File(denoisePath)
            val dest = File(destVideoPathName)
            val ok = IOUtils.copyFile(src, dest, false)
            // The code treats 0 from copyFile as success; any other value shows the save error
            // toast.
            if (ok == 0) {
                val info = VideoDataUtils.getAudioInfo(destVideoPathName)
                // If the copy cannot be read back as audio, no toast is shown, and the dialog is
                // dismissed by the check below.
                if (info != null) {
                    AudioFileUtil.copyTranscript(this, denoisePath, destVideoPathName)
                    dialog.dismiss()
                    onSaveFinished(info)
                }
            } else {
                XBToast.makeToast(
                    this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.save_error)
                ).show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XBToast.makeToast(
                this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.save_error)
            ).show()
        }
        // The check on isFinishing skips this dismiss once onSaveFinished has called finish,
        // because the dialog was already dismissed before that call.
        if (!this.isFinishing && !this.isDestroyed && dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        isSaving = false
    }

    fun onSaveFinished(videoInfo: VideoInfo) {
        // In result mode the new path goes back to the caller through setResult; otherwise a
        // success toast is shown and FinishActivity is opened. In both cases this activity then
        // finishes.
        if (returnResultMode) {
            val intent = Intent().apply {
                putExtra("edit_audio_type", "type_clip")
                putExtra("edit_audio_new_path_name", videoInfo.filePath)
            }
            if (null == parent) {
                setResult(RESULT_OK, intent)
            } else {
                parent.setResult(RESULT_OK, intent)
            }
            setResult(RESULT_OK, intent)
        } else {
            XBToast.makeToast(this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.save_success)).show()
            val intent = FinishActivity.createIntent(this, videoInfo)
            startActivity(intent)
        }
        finish()
    }

    //原声跟 降噪声音都跳转到 position 进度
    fun seekPlayers(position: Int) {
        try {
            denoisePlayer.seekTo(position)
            originPlayer.seekTo(position)
            progressSeekBar?.progress = position
            startTimeView?.text = DateUtils.formatDuration(position)
            //重置并设置新的进度显示
            setWaveViewPosition(position.toLong())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    //校验波形进度与播放进度，差值过大时重新同步
    fun offsetPosition(position: Long) {
        // The checks are skipped until the waveforms have frames, while the user drags the seek
        // bar, and for 500 ms after the last check.
        if (!waveInitialized) {
            Logger.d("BaseCompareActivity", "offsetPosition() 没初始化完成，return")
            return
        }
        if (isSeeking) {
            //为拖动 seekBar过程中，手动暂停的，不用校验
            Logger.d("BaseCompareActivity", "offsetPosition() 为拖动 seekBar过程中，手动暂停的，不用校验 return")
            return
        }
        if (System.currentTimeMillis() - lastOffsetTime < 500) {
            //500毫秒内不重复校验
            return
        }
        lastOffsetTime = System.currentTimeMillis()
        // The waveforms count as in sync only if the original waveform is playing, is within 500
        // of the player, and the denoised waveform is in the same playing state and within 500 of
        // it; for example, a waveform at 3200 with the player at 3900 differs by 700 and is
        // resynced.
        if (originWaveView!!.isPlaying()) {
            val differentMillis = abs(originWaveView!!.getCurrentPosition() - position)
            if (differentMillis <= 500) {
                if (originWaveView!!.isPlaying() == denoiseWaveView!!.isPlaying()) {
                    val curPosition = originWaveView!!.getCurrentPosition()
                    val differentMillis2 = abs(denoiseWaveView!!.getCurrentPosition() - curPosition)
                    if (differentMillis2 <= 500) {
                        //判定为一致，return
                        return
                    }
                }
            }
        }
        val curPosition = originWaveView!!.getCurrentPosition()
        Logger.d(
            "BaseCompareActivity",
            "offsetPosition() 波形图没有播放，或时间位置差大于阈值，进行播放 curPosition = $position，" +
                    " waveView = $curPosition"
        )
        // A resync pauses both waveforms, moves them to the player's position and resumes them
        // only if the original player is playing.
        pauseWaveView()
        setWaveViewPosition(position)
        try {
            val playing = originPlayer.isPlaying
            if (!playing) {
                return
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return
        }
        playWaveView()
    }

    /**
     * Both waveforms always get the same position, and before the first frames are installed the
     * call does nothing.
     */
    @Synchronized
    fun setWaveViewPosition(position: Long) {
        Logger.d("BaseCompareActivity", "setWaveViewPosition() called;")
        if (!waveInitialized) {
            Logger.d("BaseCompareActivity", "setWaveViewPosition() 没初始化完成，return")
            return
        }
        originWaveView!!.setCurrentPosition(position)
        denoiseWaveView!!.setCurrentPosition(position)
    }

    /**
     * Switching files reruns all of prepareAudio, so both players are reset and prepared again
     * from the start, and both waveforms are reloaded.
     */
    fun changeDenoisePath(pathName: String) {
        this.denoisePath = pathName
        prepareAudio()
    }
}
