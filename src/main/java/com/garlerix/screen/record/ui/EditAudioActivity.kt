/*
 * Lets the user trim one audio file. onCreate reads the source path from the intent, loads its
 * audio info and sets up two cut seek bars that count whole seconds and bound the range kept in
 * cutStartMs and cutEndMs. A MediaPlayer previews the file, and a third bar tracks playback in
 * milliseconds. Both cut routines read that range, store the output path in cutFilePath and post
 * an EditAudioResultTask to the main looper: cutAudio slices a WAV data area, and
 * cutAudioByExtractor copies raw samples from the first audio track.
 */
package com.garlerix.screen.record.ui

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import app.media.prepared.OnPreparedDispatcher
import app.media.prepared.PlaybackCompletionHandler
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.media.utils.AudioUtils
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.Locale

/**
 * 剪辑音频
 */
@Deprecated("")
class EditAudioActivity : BaseActivity() {

    var playButton: ImageView? = null
    var filePath: String? = null
    /**
     * Set by either cut method to a unique path derived from filePath; EditAudioFinishCallback
     * deletes the file at this path.
     */
    var cutFilePath: String? = null
    /**
     * Created in initMediaPlayer with a 1000 ms period, started when playback starts, and stopped
     * on pause and in onDestroy.
     */
    var progressTimer: TimerTaskUtil? = null
    /**
     * Created with the activity and released in onDestroy, so no call on it is valid after that.
     */
    val mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Both cut methods post their result task here, so result handling runs on the UI thread
     * whichever thread did the cut.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    var videoInfo: VideoInfo? = null

    var startTimeText: TextView? = null
    var totalTimeText: TextView? = null
    /**
     * Unlike the cut bars, its progress is in milliseconds: the cut listeners write cutStartMs or
     * cutEndMs into it directly.
     */
    var playBar: SeekBar? = null

    /**
     * Cut bars count whole seconds, and their progress times 1000 gives the millisecond bound.
     */
    var startSeekBar: SeekBar? = null
    var endSeekBar: SeekBar? = null
    var cutStartTimeText: TextView? = null
    var cutEndTimeText: TextView? = null
    var cutDurationText: TextView? = null

    var okText: TextView? = null
    var backButton: ImageView? = null
    var audioInfoText: TextView? = null

    var progressLayout: RelativeLayout? = null
    var cancelText: TextView? = null


    /**
     * 剪切开始时间 ms.
     */
    var cutStartMs = 0L

    /**
     * 剪切结束时间 ms
     */
    var cutEndMs = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_audio)
        filePath = intent?.getStringExtra(INTENT_KEY_AUDIO_FILE_PATH)
        videoInfo = VideoDataUtils.getAudioInfo(filePath)
        val audio = videoInfo
        // When the path or its audio info is missing, finish() is called but onCreate keeps
        // running. Every view then stays null, the safe calls below change nothing, and cutEndMs
        // becomes 0.
        if (filePath != null && audio != null) {
            startTimeText = findViewById(R.id.tv_start_time)
            totalTimeText = findViewById(R.id.tv_total_time)
            playBar = findViewById(R.id.sb_play_bar)
            playButton = findViewById(R.id.iv_play)
            cutStartTimeText = findViewById(R.id.tv_cut_start_time)
            cutEndTimeText = findViewById(R.id.tv_cut_end_time)
            cutDurationText = findViewById(R.id.tv_cut_duration)
            startSeekBar = findViewById(R.id.sb_start_time)
            endSeekBar = findViewById(R.id.sb_end_time)
            okText = findViewById(R.id.tv_ok)
            backButton = findViewById(R.id.iv_back)
            findViewById<TextView>(R.id.tv_title)
            audioInfoText = findViewById(R.id.tv_audio_info)
            progressLayout = findViewById(R.id.rl_progress)
            cancelText = findViewById(R.id.tv_cancel)
        } else {
            Logger.d(TAG, "init() filePath为空了，finish return")
            finish()
        }

        audioInfoText?.text = VideoDataUtils.formatAudioInfo(audio)
        cutStartMs = 0
        // cutEndMs starts at the exact duration, not at the whole-second bar value. It snaps to a
        // multiple of 1000 only once the end bar is moved.
        cutEndMs = audio?.durationMs ?: 0

        cutStartTimeText?.text = DateUtils.formatDuration(0)
        cutEndTimeText?.text = DateUtils.formatDuration(cutEndMs)
        cutDurationText?.text = DateUtils.formatDuration(cutEndMs - cutStartMs)

        // Integer division drops the partial second, so 65,400 ms gives bars with max 65. Progress
        // is set before the listeners are attached, so these assignments fire no callbacks.
        val startEndMax = ((audio?.durationMs ?: 0) / 1000).toInt()
        startSeekBar?.max = startEndMax
        startSeekBar?.progress = 0
        endSeekBar?.max = startEndMax
        endSeekBar?.progress = startEndMax

        // 设置滑块进度条变化事件
        startSeekBar?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val startTime = (progress * 1000).toLong()
                    cutStartMs = startTime
                    // Keeps the start at least 1000 ms before the end. With cutEndMs 5000 and
                    // progress 5, the start becomes 4000 and the bar is reset to 4. That reset
                    // calls this listener again with 4, which passes the check.
                    if (cutStartMs > (cutEndMs - 1000)) {
                        cutStartMs = cutEndMs - 1000
                        seekBar.progress = (cutStartMs / 1000).toInt()
                    }
                    // The player seeks to the chosen start for preview, and the play bar follows
                    // in milliseconds.
                    mediaPlayer.seekTo(cutStartMs.toInt())
                    playBar?.progress = cutStartMs.toInt()
                    cutStartTimeText?.text = DateUtils.formatDuration(cutStartMs)
                    cutEndTimeText?.text = DateUtils.formatDuration(cutEndMs)
                    cutDurationText?.text = DateUtils.formatDuration(cutEndMs - cutStartMs)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        endSeekBar?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val endTime = (progress * 1000).toLong()
                    cutEndMs = endTime
                    // Mirrors the start rule: with cutStartMs 3000 and progress 2, the end becomes
                    // 4000 and the bar is moved to 4.
                    if (cutEndMs < (cutStartMs + 1000)) {
                        cutEndMs = cutStartMs + 1000
                        seekBar.progress = (cutEndMs / 1000).toInt()
                    }
                    mediaPlayer.seekTo(cutEndMs.toInt())
                    playBar?.progress = cutEndMs.toInt()
                    cutStartTimeText?.text = DateUtils.formatDuration(cutStartMs)
                    cutEndTimeText?.text = DateUtils.formatDuration(cutEndMs)
                    cutDurationText?.text = DateUtils.formatDuration(cutEndMs - cutStartMs)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        // One listener class serves all three buttons, told apart by the index 0, 1 or 2.
        okText?.setOnClickListener(EditAudioClickListener(this, 0))
        backButton?.setOnClickListener(EditAudioClickListener(this, 1))
        cancelText?.setOnClickListener(EditAudioClickListener(this, 2))
        // prepareAsync returns at once, and the player callbacks are attached by initMediaPlayer
        // on the following line. Any failure, including a null path after finish(), is only
        // printed.
        try {
            mediaPlayer.setDataSource(filePath)
            mediaPlayer.prepareAsync()
            initMediaPlayer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        PlayerManager.pausePlay()

    }

    companion object {
        const val INTENT_KEY_AUDIO_FILE_PATH = "audio_file_path"
        private const val TAG = "EditAudioActivity"
        private val defaultIndex = 0
    }

    /**
     * The timer is stopped first, then the player is stopped and released. Errors from either
     * player call are printed, so destruction still completes.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressTimer?.stop()
        try {
            mediaPlayer.stop()
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Attaches the player callbacks, the play bar listener, the progress timer and the play
     * button; it is called once from onCreate after prepareAsync.
     */
    fun initMediaPlayer() {
        mediaPlayer.setOnPreparedListener(OnPreparedDispatcher(9, this))
        mediaPlayer.setOnCompletionListener(PlaybackCompletionHandler(3, this))
        mediaPlayer.setOnErrorListener(PlaybackErrorListener())
        mediaPlayer.setOnSeekCompleteListener(SeekCompleteListener())
        // The label follows every move of the play bar, but the player seeks only when the drag
        // ends, so one drag makes a single seek.
        playBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                startTimeText?.text = DateUtils.formatDuration(seekBar.progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mediaPlayer.seekTo(seekBar.progress)
                startTimeText?.text = DateUtils.formatDuration(seekBar.progress.toLong())
            }
        })

        progressTimer = TimerTaskUtil(1000L, ActivityProgressTimerListener(this, 11))
        playButton?.setOnClickListener(
            object : DebouncingOnClickListener() {
                override fun doClick(v: View) {
                    // The button's selected state stands for playing: an unselected button means
                    // start and a selected one means pause.
                    val isPlaying = !v.isSelected
                    if (isPlaying) {
                        // Checking isPlaying stops a second tap from calling start and starting
                        // the timer again while audio already plays.
                        if (!mediaPlayer.isPlaying) {
                            mediaPlayer.start()
                            progressTimer?.start()
                        }
                        playButton?.isSelected = true
                    } else {
                        pausePlayback()
                    }
                }
            })
    }

    /**
     * Pauses and stops the timer only while audio is playing, but always clears the selected
     * state, so the button shows play even when playback had already stopped.
     */
    fun pausePlayback() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            progressTimer?.stop()
        }
        playButton?.isSelected = false
    }


    /**
     * 直接截取 wav 文件的数据区，并改写文件头中的长度
     */
    fun cutAudio() {
        // The bounds are captured once. The end is cutEndMs minus 1, so a 1000 to 3000 ms range
        // covers 1999 ms.
        cutFilePath = IOUtils.getUniquePath(filePath)
        val srcPath = filePath
        val dstPath = cutFilePath
        val sampleStartTimeMs = cutStartMs
        val sampleEndTimeMs = cutEndMs - 1
        val res = try {
            if (srcPath!!.lowercase(Locale.getDefault()).endsWith(".wav")
                && dstPath!!.lowercase(Locale.getDefault()).endsWith(".wav")
            ) {
                val srcWavFile = File(srcPath)
                if (srcWavFile.exists()) {
                    val audioTimeMillis = AudioUtils.getAudioDuration(srcPath)
                    // Any failed check, such as a wrong extension, a missing file or a range
                    // outside the duration, yields false and writes nothing.
                    if (sampleStartTimeMs >= 0 && sampleEndTimeMs > 0
                        && sampleStartTimeMs < audioTimeMillis && sampleEndTimeMs <= audioTimeMillis
                        && sampleStartTimeMs < sampleEndTimeMs
                    ) {
                        val inFis = FileInputStream(srcWavFile)
                        // Treats the header as a fixed 44 bytes and derives bytes per millisecond
                        // by integer division. Example: a 441,044-byte file lasting 5000 ms has
                        // 441,000 data bytes, or 88 per ms. Cutting 1000 to 2999 then gives
                        // 175,912 bytes, starting 88,000 bytes into the data.
                        val inWavFileSize = srcWavFile.length() - 44 //减去头的大小
                        val unitTimeSize = inWavFileSize / audioTimeMillis //每1ms音频文件的大小。
                        val sampleAreaMemorySize = unitTimeSize * (sampleEndTimeMs - sampleStartTimeMs)
                        val sampleStartPos = unitTimeSize * sampleStartTimeMs //开始位置的大小
                        val sampleAreaSize = sampleAreaMemorySize.toString().toInt()
                        val skipHeadAreaSize = sampleStartPos.toString().toInt()
                        // 文件头中的 RIFF 块长度和 data 块长度，按小端序写入
                        val riffSizeBytes = ByteBuffer.allocate(4).putInt(sampleAreaSize + 36).array()
                        val dataSizeBytes = ByteBuffer.allocate(4).putInt(sampleAreaSize).array()
                        // ByteBuffer writes big-endian by default, so reversing the four bytes
                        // gives the order the header needs.
                        riffSizeBytes.reverse()
                        dataSizeBytes.reverse()
                        val headBuf = ByteArray(44)
                        inFis.read(headBuf, 0, 44) //读取wave文件头
                        // Offsets 4 and 40 hold the RIFF chunk size (data plus 36) and the data
                        // chunk size.
                        for (i in 0 until 4) {
                            headBuf[i + 4] = riffSizeBytes[i]
                            headBuf[i + 40] = dataSizeBytes[i]
                        }
                        // The whole result, header plus slice, is built in memory and then written
                        // in one call.
                        val outBuf = ByteArray(sampleAreaSize + 44)
                        for (i in 0 until 44) {
                            outBuf[i] = headBuf[i]
                        }
                        // 跳过开始位置之前的数据
                        inFis.read(ByteArray(skipHeadAreaSize), 0, skipHeadAreaSize)
                        inFis.read(outBuf, 44, sampleAreaSize)
                        inFis.close()
                        val outFile = File(dstPath)
                        // Any earlier file at the unique path is removed before writing.
                        if (outFile.exists()) {
                            outFile.delete()
                        }
                        val output = FileOutputStream(outFile)
                        output.use {
                            output.write(outBuf)
                            output.flush()
                        }
                        true
                    } else false
                } else false
            } else false
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
        Logger.d(TAG, "doCutAudio() res = $res")
        // The task gets the result with index 0; the extractor route passes 1.
        mainHandler.post(
            EditAudioResultTask(
                res,
                this,
                0
            )
        )
    }

    /**
     * 用 MediaExtractor 按剪切时间段提取音轨数据
     */
    fun cutAudioByExtractor() {
        cutFilePath = IOUtils.getUniquePath(filePath)
        val srcPath = filePath!!
        val dstPath = cutFilePath!!
        val startTimeMs = cutStartMs
        val endTimeMs = cutEndMs
        var bufferedOutputStream: OutputStream? = null
        var mediaExtractor: MediaExtractor? = null
        // run lets the early return@run false exits leave the block with a result, and finally
        // still releases the extractor and closes the stream on those exits.
        val res = run {
            try {
                val extractor = MediaExtractor()
                mediaExtractor = extractor
                //- 设置文件路径
                extractor.setDataSource(srcPath)
                //- 查找音轨
                var audioTrackIndex = -1
                for (i in 0 until extractor.trackCount) {
                    // Picks the first track whose MIME type starts with audio. Without one, the
                    // method reports false and writes nothing.
                    if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)!!.startsWith("audio")) {
                        audioTrackIndex = i
                        break
                    }
                }
                if (audioTrackIndex < 0) {
                    return@run false
                }

                //切换到对应的音轨
                extractor.selectTrack(audioTrackIndex)

                val outputStream = BufferedOutputStream(
                    FileOutputStream(dstPath),
                    200 * 1024
                )
                bufferedOutputStream = outputStream

                val endTimeUs = endTimeMs * 1000
                // Seeking to the previous sync sample means output can begin somewhat before
                // cutStartMs.
                extractor.seekTo(startTimeMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                // 循环写入缓存区的数据，超过结束时间 1 秒或没有数据时停止
                while (true) {
                    // A fresh 200 KiB buffer is used for each sample. readSampleData returns a
                    // negative size once no samples remain, which ends the loop.
                    val mediaBuffer: ByteBuffer = ByteBuffer.allocate(200 * 1024)
                    val sampleSize = extractor.readSampleData(mediaBuffer, 0)
                    val sampleTime = extractor.sampleTime
                    // Samples up to one second past the end are kept. With an end of 10,000 ms, a
                    // sample at 10,999,999 µs is written and one at 11,000,000 µs stops the loop.
                    if (sampleTime > endTimeUs && sampleTime - endTimeUs >= 1000000 || sampleSize <= 0) {
                        break
                    }
                    val bytes = ByteArray(sampleSize)
                    mediaBuffer.get(bytes, 0, sampleSize)
                    // Only sample payloads are written; this method adds no header or container
                    // around them.
                    outputStream.write(bytes)
                    extractor.advance()
                }
                outputStream.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                return@run false
            } finally {
                mediaExtractor?.release()
                try {
                    bufferedOutputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            true
        }
        Logger.d(TAG, "doCutAudio() res = $res")
        mainHandler.post(
            EditAudioResultTask(
                res,
                this,
                1
            )
        )
    }

}
