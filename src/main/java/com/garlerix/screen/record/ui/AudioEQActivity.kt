/*
 * Lets the user play an audio file, whose path comes from the static audioPath, while choosing
 * equalizer presets or moving per-band sliders. onCreate binds the views, pauses PlayerManager,
 * builds the preset list adapter and starts async preparation of a looping MediaPlayer. A 100 ms
 * TimerTaskUtil is started and stopped together with playback. A preset click applies the preset
 * to the shared equalizer, then writes its levels back into the band sliders, which hold each
 * level minus minBandLevel. onDestroy pauses and releases the player.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.ui.adapter.AudioEQModelAdapter
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.sound.record.R
import app.media.prepared.OnPreparedDispatcher

class AudioEQActivity : BaseActivity(), AudioEQModelAdapter.OnItemClickListener {

    /**
     * Index of the highlighted preset row. It starts at 0, is handed to the adapter at creation,
     * and is kept in step with adapter.selectedIndex in onItemClick.
     */
    var selectedPreset = 0
    var adapter: AudioEQModelAdapter? = null
    var bandContainer: LinearLayout? = null
    /**
     * Offset between Equalizer levels and slider progress: progress = level - minBandLevel, so a
     * bar's zero matches the lowest level.
     */
    var minBandLevel = 0
    var maxBandLevel = 0
    /**
     * Shared with EqBandSeekListener. updateEqView and onItemClick dereference it with !!, so it
     * must be assigned before either of them runs.
     */
    var equalizer: Equalizer? = null
    internal var pendingCount = 0

    companion object {
        const val TAG = "AudioEQActivity"
        /**
         * Path of the audio to process, set before this activity starts; a null or empty value
         * makes onCreate finish at once.
         */
        var audioPath: String? = null
    }

    data class EQInfo(var id: Int = 0, var name: String = "")

    internal lateinit var inflater: LayoutInflater
    private var backButton: ImageView? = null
    private var saveButton: TextView? = null
    private var audioNameText: TextView? = null
    internal var playButton: ImageView? = null
    internal var startTimeText: TextView? = null
    internal var totalTimeText: TextView? = null
    internal var progressSeekBar: SeekBar? = null
    internal var timerTask: TimerTaskUtil? = null
    private var modelList: RecyclerView? = null

    /**
     * Created with the activity and released in onDestroy, so it serves this screen's lifetime
     * only.
     */
    internal val mediaPlayer: MediaPlayer = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())

    internal val presets = arrayListOf<EQInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_eq)
        if (TextUtils.isEmpty(audioPath)) {
            finish()
            return
        }

        backButton = findViewById<ImageView?>(R.id.iv_back)
        saveButton = findViewById<TextView?>(R.id.tv_save)
        audioNameText = findViewById<TextView?>(R.id.tv_audio_name)
        playButton = findViewById<ImageView?>(R.id.iv_play)
        startTimeText = findViewById<TextView?>(R.id.tv_start_time)
        totalTimeText = findViewById<TextView?>(R.id.tv_total_time)
        progressSeekBar = findViewById<SeekBar?>(R.id.sb_progress)
        // Pauses the shared player so it does not play over this screen's own playback.
        PlayerManager.pausePlay()

        modelList = findViewById<RecyclerView?>(R.id.rv_model)
        val adapter1 = AudioEQModelAdapter(
            this,
            selectedPreset,
            presets,
            this
        )
        adapter = adapter1
        val recyclerView = modelList
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter1)
        }
        val recyclerView2 = modelList
        if (recyclerView2 != null) {
            recyclerView2.setLayoutManager(
                StaggeredGridLayoutManager(
                    1,
                    StaggeredGridLayoutManager.VERTICAL
                )
            )
        }
        bandContainer = findViewById<LinearLayout?>(R.id.ll_container)
        backButton?.setOnClickListener(AudioEQSaveClickListener(this, 0))
        saveButton?.setOnClickListener(AudioEQSaveClickListener(this, 1))
        findViewById<TextView?>(R.id.tv_ok)?.setOnClickListener(PlayerControlClickListener(0))

        // The !! holds because the empty check above has already returned on null.
        audioNameText?.text = IOUtils.getFileName(audioPath!!, true)

        inflater = LayoutInflater.from(this)

        try {
            // reset puts the player in the idle state, which setDataSource requires.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(audioPath!!)
            mediaPlayer.isLooping = true
            // Listeners are installed before prepareAsync so the prepared callback is in place
            // before preparation can finish; any exception in this block ends the screen.
            initListeners()
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    private fun initListeners() {
        mediaPlayer.setOnPreparedListener(OnPreparedDispatcher(3, this))

        // The time label follows every progress change, including timer-driven ones, but the
        // player seeks only when a drag ends, so a drag issues one seekTo rather than one per
        // step; progress is in milliseconds, as seekTo takes it.
        progressSeekBar?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    startTimeText?.text = DateUtils.formatDuration(seekBar.progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    RecordHelper2.logWithPrefix(
                        "onStartTrackingTouch() called; 开始触发拖动 position = ",
                        seekBar.progress, "AudioEQActivity"
                    )
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val position = seekBar.progress
                    mediaPlayer.seekTo(position)
                    progressSeekBar?.setProgress(position)
                    startTimeText?.text = DateUtils.formatDuration(position)
                }
            }
        )

        // Fires every 100 ms; it is started in playMedia and stopped in pausePlayback.
        this.timerTask = TimerTaskUtil(
            100.toLong(),
            ActivityProgressTimerListener(
                this, 2
            )
        )

        // The button's selected state mirrors playback: unselected means paused, so each tap
        // toggles between play and pause.
        playButton?.setOnClickListener(
            object : DebouncingOnClickListener() {
                override fun doClick(view: View) {
                    if (!view.isSelected) {
                        playMedia()
                    } else {
                        pausePlayback()
                    }
                }
            }
        )
    }

    private fun playMedia() {
        val audioPath = AudioEQActivity.audioPath

        // Guarded so a tap while already playing does not restart the player or the timer.
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.start()
            timerTask?.start()
        }
        playButton?.isSelected = true
    }

    /**
     * Leaves the player alone when it is already paused but still clears the button state;
     * onDestroy relies on this before release.
     */
    fun pausePlayback() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            timerTask?.stop()
        }
        playButton?.isSelected = false
    }


    /**
     * Copies each band's current level into its slider. Band i sits at child i + 1 of
     * bandContainer, so child 0 is not a band row, and bands with no such child or no sb_level bar
     * are skipped. Example: minBandLevel -1500 and level 300 give progress 1800.
     */
    fun updateEqView() {
        var msg = ""

        for (i in 0 until equalizer!!.numberOfBands) {
            val seekBar = bandContainer?.getChildAt(i + 1)?.findViewById<SeekBar?>(
                R.id.sb_level
            ) ?: continue
            val s = i.toShort()
            // If the bar carries an EqBandSeekListener, this write calls setBandLevel back with
            // the same level.
            seekBar.progress = equalizer!!.getBandLevel(s) - minBandLevel
            msg += ", " + equalizer!!.getBandLevel(s).toInt()
        }
        Logger.d("AudioEQActivity", "updateEQView() msg : $msg")
    }

    /**
     * Tapping the row that is already selected does nothing. Otherwise the highlight moves, the
     * preset whose id is in eqInfo.id is applied, and the sliders are refreshed to show its
     * levels.
     */
    override fun onItemClick(eqInfo: EQInfo, position: Int) {
        Logger.d("AudioEQActivity", "onItemClick() called;")
        if (this.selectedPreset != position) {
            this.selectedPreset = position
            this.adapter?.selectedIndex = position
            this.adapter?.notifyDataSetChanged()
            equalizer!!.usePreset(eqInfo.id.toShort());
            updateEqView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pausing first stops the timer along with playback before the player is released; any
        // error here is only printed.
        try {
            pausePlayback()
            mediaPlayer.release()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
