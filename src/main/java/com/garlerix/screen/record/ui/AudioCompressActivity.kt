/*
 * onCreate reads the file from the static audioPath, pauses the app-wide player, prepares a
 * looping MediaPlayer and starts the waveform load. A 100 ms timer, the seek bar listener and the
 * wave-load task keep the seek bar, time labels and AudioWavePlayView in step with that player,
 * and updatePlayPosition is where the wave gets moved. save runs one ffmpeg command on the
 * XBFfmpegSDK instance, guarded by the saving flag, and its callback either opens FinishActivity
 * or shows a failure toast. The player is paused in onStop, and the timer and player are shut down
 * in onDestroy.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import app.media.prepared.OnPreparedDispatcher
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.IProgressCallback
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
import com.garlerix.screen.record.feature.RecordCountManager
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File
import kotlin.math.abs

/**
 * Compresses one audio file: previews it with its waveform, then saves a copy re-encoded to mp3
 * at 24000 Hz and 32 kb/s (the settings of the list's quick compress) beside the source.
 */
class AudioCompressActivity : BaseActivity() {

    /**
     * audioPath is read in onCreate and again in save, so it must still name the same file when
     * the user saves.
     */
    companion object {
        private const val TAG = "AudioCompressActivity"

        /** The file to compress; set before this screen starts. */
        var audioPath: String? = null
    }

    /**
     * One MediaPlayer per screen, created with the activity and released only in onDestroy. The
     * fields marked internal can be reached by the helper listener classes in this module.
     */
    internal val mediaPlayer = MediaPlayer()
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal var playButton: ImageView? = null
    internal var startTimeText: TextView? = null
    internal var totalTimeText: TextView? = null
    internal var progressSeekBar: SeekBar? = null
    private var waveView: AudioWavePlayView? = null
    private var timerTask: TimerTaskUtil? = null

    /**
     * Becomes true once resetWaveFrames has put frames on the view, the placeholder included.
     * Until then updatePlayPosition and pausePlayback leave the wave view alone. It is volatile,
     * so a write is seen by reads on other threads.
     */
    @Volatile
    private var waveReady = false

    /**
     * Set by save and cleared only in dismissDialog, which both ffmpeg callbacks reach.
     */
    @Volatile
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_compress)
        val path = audioPath
        val info = VideoDataUtils.getAudioInfo(path)
        // Without a readable file there is nothing to compress.
        if (TextUtils.isEmpty(path) || info == null) {
            XBToast.makeToast(this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.filer_error_not_handle)).show()
            finish()
            return
        }
        // The shared PlayerManager is paused, so its audio does not play over this preview.
        PlayerManager.pausePlay()

        // Code 0 handles back. Both save views get code 1, so the icon and the text do the same
        // thing.
        findViewById<View>(R.id.iv_back).setOnClickListener(AudioCompressClickListener(this, 0))
        findViewById<View>(R.id.iv_save).setOnClickListener(AudioCompressClickListener(this, 1))
        findViewById<View>(R.id.tv_save).setOnClickListener(AudioCompressClickListener(this, 1))
        findViewById<TextView>(R.id.tv_audio_name).text = IOUtils.getFileName(path, true)
        playButton = findViewById(R.id.iv_play)
        startTimeText = findViewById(R.id.tv_start_time)
        totalTimeText = findViewById(R.id.tv_total_time)
        progressSeekBar = findViewById(R.id.sb_progress)
        waveView = findViewById(R.id.wave_denoise)

        progressSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This runs for every progress change, from timer ticks as well as drags. The
                // player only seeks in onStopTrackingTouch, so a drag does not seek on each step.
                startTimeText?.text = DateUtils.formatDuration(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mediaPlayer.seekTo(seekBar.progress)
                waveView?.setCurrentPosition(seekBar.progress.toLong())
            }
        })
        playButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // The button's selected state doubles as the playing flag: when it is selected, a
                // click pauses.
                if (v.isSelected) pausePlayback() else startPlayback()
            }
        })
        // Ticks every 100 ms: ActivityProgressTimerListener moves the bar and posts
        // updatePlayPosition through DispatchRunnable.
        timerTask = TimerTaskUtil(100L, ActivityProgressTimerListener(this, 1))
        try {
            mediaPlayer.reset()
            mediaPlayer.setDataSource(path)
            // With looping on, the preview starts again at the end instead of stopping.
            mediaPlayer.isLooping = true
            // What runs once preparation finishes is chosen by OnPreparedDispatcher for code 2 and
            // this activity.
            mediaPlayer.setOnPreparedListener(OnPreparedDispatcher(2, this))
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // A source the player cannot open is only logged. The screen stays open and the wave
            // still loads below.
            e.printStackTrace()
        }
        // path cannot be null here, because the check above returns when it is empty.
        loadWave(path!!, info.durationMs)
    }

    /**
     * Shows cached frames at once; otherwise a flat placeholder (one frame per 40 ms) until
     * WaveLoadTask hands over the loaded frames.
     */
    private fun loadWave(path: String, duration: Long) {
        val view = waveView ?: return
        val cached = WaveViewUtils.findFrameArray(path, PlayAudioActivity.frameCache)
        if (cached != null && cached.frames.isNotEmpty()) {
            resetWaveFrames(cached, duration, view)
            return
        }
        // Worked example: a 10 000 ms file gives 10000 / 40 = 250 zero frames. Integer division
        // drops any remainder under 40 ms, so a file shorter than 40 ms gets an empty array.
        resetWaveFrames(FrameArray().apply { addFrames(Array((duration / 40).toInt()) { 0f }) }, duration, view)
        WaveViewUtils.loadFrameArray2(this, path, duration, 40, object : ILoadFrameListener {
            override fun onLoadSuccess(path: String, frameArray: FrameArray) {
                // The loaded frames reach the view on the main thread, through mainHandler and
                // WaveLoadTask code 1.
                mainHandler.post(WaveLoadTask(path, frameArray, this@AudioCompressActivity, duration, view, 1))
            }

            override fun onLoadError(code: Int, msg: String) {
                Logger.d(TAG, "onLoadError() code = $code, msg = $msg")
            }
        })
    }

    /**
     * Synchronized on the activity, so two frame swaps cannot interleave. It runs for the
     * placeholder and again for the loaded frames.
     */
    @Synchronized
    fun resetWaveFrames(frameArray: FrameArray, duration: Long, view: AudioWavePlayView?) {
        view ?: return
        if (view.isPlaying()) view.pause()
        view.clear()
        view.setFrames(frameArray, duration)
        waveReady = true
        // After the swap, the wave jumps to where the player is. runCatching turns a throw from
        // currentPosition, such as one from a player in the wrong state, into position 0.
        updatePlayPosition(runCatching { mediaPlayer.currentPosition.toLong() }.getOrDefault(0L))
    }

    /**
     * Keeps the waveform with the player: it is moved only when it is stopped while the player
     * plays, or more than 500 ms away.
     */
    fun updatePlayPosition(position: Long) {
        val view = waveView
        if (!waveReady || view == null) return
        val playing = runCatching { mediaPlayer.isPlaying }.getOrDefault(false)
        // Worked example: wave and player are both playing, the wave is at 3000 ms and the player
        // at 3400 ms, a 400 ms gap, so nothing happens. At 3600 ms the gap is 600 ms and the wave
        // is moved. If the wave is paused while the player plays, it is moved even when it is
        // close.
        if (view.isPlaying() == playing && abs(view.getCurrentPosition() - position) <= 500) return
        if (view.isPlaying()) view.pause()
        view.setCurrentPosition(position)
        // The wave restarts only when the player is playing. After a seek while paused, the wave
        // just moves to the new position.
        if (playing) view.play()
    }

    fun startPlayback() {
        // start and the timer are only called when the player is not already playing, so a second
        // tap does not start them again.
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.start()
            timerTask?.start()
        }
        playButton?.isSelected = true
        // The wave is synced at once rather than waiting for the first timer tick.
        updatePlayPosition(mediaPlayer.currentPosition.toLong())
    }

    fun pausePlayback() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            timerTask?.stop()
        }
        playButton?.isSelected = false
        waveView?.let { if (waveReady && it.isPlaying()) it.pause() }
    }

    /**
     * Writes "<name>-<compress title>.mp3" beside the source and opens the result screen.
     */
    fun save() {
        // The free-use check comes first, so a user over the limit gets the notice and no dialog,
        // and saving stays false.
        if (RecordCountManager.getInstance().isForceVip2) {
            Logger.d(TAG, "save() 免费次数不够，提示开VIP")
            ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
            return
        }
        // One compression at a time; every callback clears the flag.
        if (saving) return
        saving = true
        pausePlayback()
        // The dialog's callback only repeats the "processing" message as a toast. It does not stop
        // the ffmpeg run.
        val dialog = ProgressDialog(this, UIUtils.getString(R.string.handing_not_exit))
        dialog.callback = IProgressCallback {
            dialog.showToast(UIUtils.getString(R.string.handing_not_exit))
        }
        dialog.show()
        val source = audioPath!!
        val outputPath = IOUtils.buildOutputPath(source, "", "-" + UIUtils.getString(R.string.audio_compress), true, ".mp3")
        // The input, output and callback are fields set on the instance from getInstance, right
        // before execute runs with them.
        val sdk = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(source)
        sdk.outputFile = File(outputPath)
        sdk.callback = object : IFfmpegCallback {
            override fun onSuccess(outputFile: File?) {
                // Success is judged by reading the output back. If it cannot be read as audio, the
                // screen stays open with a failure toast.
                val info = VideoDataUtils.getAudioInfo(outputFile?.absolutePath)
                if (info != null) {
                    AudioFileUtil.copyTranscript(this@AudioCompressActivity, source, outputPath)
                    startActivity(FinishActivity.createIntent(this@AudioCompressActivity, info))
                    finish()
                } else {
                    XBToast.makeToast(this@AudioCompressActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                }
                // On success finish() has already run, so isFinishing is true. dismissDialog then
                // skips the dismiss and only clears saving.
                dismissDialog(dialog)
            }

            override fun onProgress(progress: Long) {}

            override fun onError(msg: String?, progress: Long, code: Int, e: Exception?) {
                Logger.d(TAG, "onError() called; error = ${e?.localizedMessage}")
                XBToast.makeToast(this@AudioCompressActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                dismissDialog(dialog)
            }
        }
        // -y lets ffmpeg overwrite a file already at the output path. Both paths are quoted, so
        // names with spaces stay one argument. The .mp3 extension of the output selects the mp3
        // format.
        sdk.execute("-y -i \"$source\" -ar 24000 -ab 32000 \"$outputPath\"")
    }

    private fun dismissDialog(dialog: ProgressDialog) {
        // The flag is cleared before the checks, so it is cleared even when the activity is
        // finishing or destroyed.
        saving = false
        // The dismiss is tried only while the activity is alive and the dialog is showing. Any
        // throw from it is printed, not passed on.
        if (!isFinishing && !isDestroyed && dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen pauses both the player and the timer.
        pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The timer is stopped and the player released. A throw from either is printed.
            timerTask?.stop()
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
