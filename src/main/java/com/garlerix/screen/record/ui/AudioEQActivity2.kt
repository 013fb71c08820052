/*
 * Plays the audio file named by the companion's audioPath in a looping MediaPlayer while the user
 * picks an equalizer preset or drags per-band sliders. It then runs an ffmpeg filter over the
 * blocks in EditMainActivity.audioBlockList and returns the result to the caller. The equalizer
 * and minLevel are shared state: updateEqView converts band levels into slider progress, and
 * BandSeekBarListener converts progress back into levels. processEqBlock handles one block at a
 * time and starts the next from each success callback. audioPath must be set before the screen
 * starts, otherwise onCreate closes it immediately.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.media.prepared.OnPreparedDispatcher
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.ui.adapter.AudioEQModelAdapter
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File

/**
 * Receives preset clicks from modelAdapter through onItemClick.
 */
class AudioEQActivity2 : BaseActivity(), AudioEQModelAdapter.OnItemClickListener {

    internal lateinit var inflater: LayoutInflater
    /**
     * Preset entries displayed by modelAdapter; selectedIndex is a position in this list.
     */
    internal val presetList = ArrayList<AudioEQActivity.EQInfo>()
    internal var modelAdapter: AudioEQModelAdapter? = null
    /**
     * Starts at 0; onItemClick ignores a click on the position that is already selected.
     */
    internal var selectedIndex = 0 // 当前选中的均衡器

    /**
     * Dereferenced with !! by onItemClick and updateEqView, so it must be non-null before either
     * runs; BandSeekBarListener skips the update while it is null.
     */
    var equalizer: Equalizer? = null
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Offset between slider progress and band level: progress = level - minLevel. For example,
     * with minLevel -1500, a level of 300 shows as progress 1800, and BandSeekBarListener adds
     * minLevel back.
     */
    var minLevel = 0
    var spareIndex = 0
    var spareValue = 0

    var bandContainer: LinearLayout? = null
    var progressDialog: ProgressDialog? = null

    private var modelList: RecyclerView? = null
    private var backButton: ImageView? = null
    private var saveButton: ImageView? = null
    internal var playButton: ImageView? = null
    private var audioNameView: TextView? = null
    internal var startTimeView: TextView? = null
    internal var totalTimeView: TextView? = null
    internal var progressSeekBar: SeekBar? = null

    /**
     * Created together with the activity, reset in onCreate and released in onDestroy.
     */
    internal val mediaPlayer = MediaPlayer()
    internal var timerTask: TimerTaskUtil? = null

    // 应用全部功能复选框
    internal var allCheckBox: CheckBox? = null

    companion object {
        const val TAG = "AudioEQActivity2"

        /**
         * Static input for this screen; if it is null or empty, onCreate finishes without building
         * the player.
         */
        var audioPath: String? = null

        @JvmStatic
        fun updateAudioBlock(activity: AudioEQActivity2, position: Int, info: VideoInfo) {
            if (position >= 0) {
                val list = EditMainActivity.audioBlockList
                if (position < list.size) {
                    // Assumes every list entry is an AudioBlockBean; any other type throws
                    // ClassCastException.
                    val bean = list[position] as AudioBlockAdapter.AudioBlockBean
                    bean.audioInfo = info
                    bean.totalTime = info.durationMs
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_eq2)
        if (TextUtils.isEmpty(audioPath)) {
            finish()
            return
        }
        backButton = findViewById(R.id.iv_back)
        saveButton = findViewById(R.id.iv_save)
        // 获取应用全部复选框
        allCheckBox = findViewById(R.id.cb_all)
        audioNameView = findViewById(R.id.tv_audio_name)
        playButton = findViewById(R.id.iv_play)
        startTimeView = findViewById(R.id.tv_start_time)
        totalTimeView = findViewById(R.id.tv_total_time)
        progressSeekBar = findViewById(R.id.sb_progress)

        // 停止音频预览
        PlayerManager.pausePlay()

        modelList = findViewById(R.id.rv_model)
        // The adapter gets the initial highlighted index and this activity as its click listener.
        modelAdapter = AudioEQModelAdapter(this, selectedIndex, presetList, this)
        modelList?.adapter = modelAdapter
        // A single-column staggered grid, which makes the presets a plain vertical list.
        modelList?.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        bandContainer = findViewById(R.id.ll_container)
        // The back and save buttons share one listener class and differ only by the integer
        // argument, 0 or 1.
        backButton?.setOnClickListener(AudioEQ2SaveClickListener(this, 0))
        saveButton?.setOnClickListener(AudioEQ2SaveClickListener(this, 1))
        findViewById<TextView?>(R.id.tv_ok)?.setOnClickListener(
            PlayerControlClickListener(1)
        )
        // audioPath was checked as non-empty above, which is the basis for the !!.
        audioNameView?.text = IOUtils.getFileName(audioPath!!, true);
        inflater = LayoutInflater.from(this)
        // reset() comes before setDataSource, and the listeners are set before prepareAsync so the
        // prepared callback cannot be missed. A failure here closes the screen.
        mediaPlayer.let {
            try {
                it.reset()
                it.setDataSource(audioPath!!)
                // Looping keeps the preview repeating until the user pauses it.
                it.isLooping = true
                initPlayerListeners()
                it.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                finish()
            }
        }
    }

    fun dismissDialog(dialog: ProgressDialog?) {
        // Does nothing while the activity is finishing or destroyed; otherwise it dismisses only a
        // dialog that is showing and logs any exception instead of rethrowing it.
        if (isFinishing() || isDestroyed()) {
        } else if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Pausing first also stops the timer before the player is released; any exception is
            // swallowed so destruction can finish.
            pausePlayback()
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onItemClick(item: AudioEQActivity.EQInfo, position: Int) {
        Logger.d("AudioEQActivity", "onItemClick() called;")
        // Clicking the already-selected preset does not reapply it.
        if (this.selectedIndex == position) return

        // 更新选中项索引
        this.selectedIndex = position
        modelAdapter?.selectedIndex = position
        modelAdapter?.notifyDataSetChanged()

        // The preset id is narrowed to Short and used as the equalizer preset number, and
        // updateEqView then moves the sliders to the new band levels.
        equalizer!!.usePreset(item.id.toShort())
        updateEqView()
    }

    /**
     * Called from onCreate before prepareAsync, so every listener is in place before preparation
     * finishes.
     */
    private fun initPlayerListeners() {
        mediaPlayer.setOnPreparedListener(OnPreparedDispatcher(4, this))
        progressSeekBar?.let {
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // While dragging, only the time label changes; the player seeks once, in
                // onStopTrackingTouch.
                override fun onProgressChanged(seekBar: SeekBar, p1: Int, p2: Boolean) {
                    startTimeView?.text = DateUtils.formatDuration(seekBar.getProgress())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    Logger.d(
                        "AudioEQActivity",
                        "onStartTrackingTouch() called; 开始触发拖动 position = ${seekBar.progress}"
                    )
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val progress = seekBar.progress
                    // The progress value is passed straight to MediaPlayer.seekTo, which takes
                    // milliseconds, so the bar's range is in milliseconds.
                    mediaPlayer.seekTo(progress)
                    progressSeekBar?.progress = progress // 同步ProgressBar
                    startTimeView?.text = DateUtils.formatDuration(progress)
                }
            })
        }

        // The timer starts when playback starts and stops in pausePlayback.
        timerTask = TimerTaskUtil(100,
            ActivityProgressTimerListener(this, 3)
        )
        // 播放按钮点击事件
        playButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // The button's selected state works as the play/pause toggle: unselected means
                // start.
                val next = !v.isSelected()
                if (next) {
                    val path = audioPath
                    val player = mediaPlayer
                    // Starting only when the player is idle keeps the timer from being started
                    // twice.
                    if (!player.isPlaying) {
                        player.start()

                        timerTask?.start()
                    }
                    playButton?.isSelected = true
                } else {
                    pausePlayback()
                }
            }
        })
    }

    /**
     * Pauses the player and stops the timer only while it is playing, but always clears the
     * button's selection so the UI shows the paused state.
     */
    internal fun pausePlayback() {
        val player = mediaPlayer
        if (player.isPlaying) {
            player.pause()

            timerTask?.stop()
        }
        playButton?.isSelected = false
    }

    /**
     * Band i is read from child i + 1 of bandContainer, so child 0 is not a band row. Rows without
     * a view or without sb_level are skipped. For example, with minLevel -1500, a band level of
     * -300 sets progress 1200. msg collects the raw levels for the log line.
     */
    internal fun updateEqView() {
        var view: View? = null
        var seekBar: ProgressBar? = null
        var msg = ""
        for (i in 0 until equalizer!!.numberOfBands) {
            view = bandContainer?.getChildAt (i + 1);
            if (view == null) continue;
            seekBar = view.findViewById<SeekBar>(R.id.sb_level)
            if (seekBar == null) continue;
            seekBar.progress =
                equalizer!!.getBandLevel( i.toShort()) - minLevel;
            msg += ", " + equalizer!!.getBandLevel( i.toShort());
        }
        Logger.d("AudioEQActivity", "updateEQView() msg : " + msg)
    }

    /**
     * Processes audioBlockList starting at position. Each ffmpeg success calls this method again
     * with position + 1, and once position reaches the list size it finishes with isApplyToAll =
     * true. For a list of 2, the calls go 0, 1, 2, and the third call finishes. An error stops the
     * chain and leaves the screen open.
     */
    fun processEqBlock(position: Int, filterCmd: String) {
        val info = EditMainActivity.pendingVideoInfo;
        val list = EditMainActivity.audioBlockList
        if (position >= list.size) {
            Logger.d("AudioEQActivity", "doHandle() position处理完成")
            finishWithResult(true)
            return
        }
        // Uses the same AudioBlockBean cast assumption as updateAudioBlock.
        val filePath = (list[position] as AudioBlockAdapter.AudioBlockBean).audioInfo.filePath
        // 处理后的输出文件
        val parentDir: File? = AudioFileUtil.getEditTempDir(this);
        val fileName = IOUtils.getFileName(filePath, false)
        val prefix = fileName + "-eq"
        val postfix = IOUtils.getFileExtension(filePath, true)
        // The output name is the source base name plus "-eq" plus its extension, in the edit temp
        // dir; IOUtils.getUniquePath then supplies the path that is actually written.
        val output = File(parentDir, "$prefix$postfix")
        val activity = this
        val outputPath = IOUtils.getUniquePath(output.absolutePath)
        // Input, output and callback are set on the instance returned by getInstance, and execute
        // runs with those settings.
        val sdk: XBFfmpegSDK = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(filePath)
        sdk.outputFile = (File(outputPath))
        sdk.callback = object : IFfmpegCallback {
            override fun onSuccess(inputFile: File?) {
                Logger.d("AudioEQActivity", "onSuccess() called; 剪辑成功")
                // The dialog is dismissed after every block, even when the chain continues.
                this@AudioEQActivity2.dismissDialog(this@AudioEQActivity2.progressDialog)
                val info = VideoDataUtils.getAudioInfo(outputPath)
                var nextIndex = position
                // If the output info is null or has zero duration, the block is left unchanged,
                // but the chain still moves to the next block.
                if (info != null && info.durationMs > 0) {
                    Logger.d("AudioEQActivity", "onSuccess() 更新item")
                    updateAudioBlock(activity, position, info)
                }
                processEqBlock(nextIndex + 1, filterCmd)
            }

            override fun onProgress(progress: Long) {
            }

            override fun onError(
                errorMsg: String?,
                progress: Long,
                code: Int,
                e: java.lang.Exception?
            ) {
                // On error, no further blocks are processed and no result is set; the user only
                // sees a toast.
                Logger.d("AudioEQActivity", "onSuccess() called; error = " + e?.localizedMessage)
                XBToast.makeToast(
                    activity,
                    Toast.LENGTH_SHORT,
                    UIUtils.getString(R.string.handle_failed)
                ).show()
                activity.dismissDialog(activity.progressDialog)
            }
        }
        sdk.execute(filterCmd);
    }

    /**
     * Returns type "type_eq" and the apply-to-all flag. When the activity is embedded, the result
     * goes to the parent and also to this activity; the call below sets this activity's result in
     * both cases.
     */
    fun finishWithResult(isApplyToAll: Boolean) {
        dismissDialog(progressDialog);
        val handler = Intent()
        handler.putExtra("edit_audio_type", "type_eq");
        handler.putExtra("edit_audio_is_all", isApplyToAll);
        if (this.getParent() == null) {
            setResult(Activity.RESULT_OK, handler);
        } else {
            this.getParent().setResult(Activity.RESULT_OK, handler);
        }
        setResult(Activity.RESULT_OK, handler);
        finish()
    }
}
