/*
 * Runs one recording at a time as a series of segment files. Each start or resume opens
 * AudioRecord inputs for the microphone, for MediaProjection playback capture, or for both, and
 * hands them to an Mp3Recorder or WavRecorder that writes the next segment. While recording,
 * pause, stop and cancel only set the state and stop the recorder; the recorder's onStop then goes
 * through segmentListener into onSegmentStop, which acts on that state, so the state must be
 * assigned before stopRecorder. All state lives in the companion object and is guarded by the
 * monitor of instance, which the @Synchronized methods and the static pause2 and stop2 all lock.
 * Stop merges the segments into outputPath and deletes them; any error resets to IDLE and reports
 * to the listener on the main thread.
 */
package com.dream.era.media.recorder

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.dream.era.common.manager.CommonManager
import com.dream.era.common.utils.Logger
import com.dream.era.media.recorder.listener.IAudioEncodeListener
import com.dream.era.media.recorder.listener.IAudioRecordListener
import com.dream.era.media.recorder.wav.WavUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * 录音管理：按 AudioRecordConfig 建立麦克风/内录的 AudioRecord，交给 Mp3Recorder 或 WavRecorder 录制。
 * 每次开始或继续录制写一个分段文件，暂停时结束当前分段；停止时把分段合并为 outputPath。
 */
class AudioRecordManager {

    /**
     * 静音检测回调：100 麦克风无声音，200 内录无声音
     */
    interface IRecordMuteListener {
        /**
         * Receives 100 or 200 from notifyMute on the main thread; it is set only when the listener
         * given to start2 also implements this interface.
         */
        fun onMute2(state: Int)
    }

    /**
     * 开始录制
     */
    @Synchronized
    fun start2(config: AudioRecordConfig, listener: IAudioRecordListener) {
        Logger.d(TAG, "start() called; state = $state, config = $config")
        // A start while a recording is running or paused is ignored; any other state, including
        // FINISH or IDLE after an error, begins a new recording.
        if (state == RecordHelper.RecordState.RECORDING || state == RecordHelper.RecordState.PAUSE) {
            Logger.d(TAG, "start() 录制中，return")
            return
        }
        audioConfig = config
        recordListener = listener
        muteListener = listener as? IRecordMuteListener
        // A new recording starts from an empty segment list and zero time, so segment indexes
        // restart at 0.
        segments.clear()
        recordTime = 0L
        // When config.enabled is set and SCO cannot be started, error 120 is reported before any
        // segment file exists.
        if (config.enabled && !startBluetoothSco()) {
            onError(120, "bluetooth_link_error_sco_unavailable")
            return
        }
        startSegment()
    }

    /**
     * 继续录制：写下一个分段
     */
    @Synchronized
    fun resumeRecord() {
        // Only a paused recording resumes; the new segment continues counting from recordTime.
        if (state != RecordHelper.RecordState.PAUSE) {
            return
        }
        startSegment()
    }

    /**
     * 取消录制：结束当前分段并删除所有录制文件
     */
    @Synchronized
    fun cancel2() {
        Logger.d(TAG, "cancel() called; state = $state")
        if (state != RecordHelper.RecordState.RECORDING && state != RecordHelper.RecordState.PAUSE) {
            return
        }
        // Whether a recorder is running must be read before the state is overwritten.
        val recording = state == RecordHelper.RecordState.RECORDING
        state = RecordHelper.RecordState.CANCEL
        // A running recorder is stopped, and cleanup waits for its onStop, which reaches
        // onSegmentStop with CANCEL; a paused recording has no recorder, so cleanup happens at
        // once.
        if (recording) {
            stopRecorder()
        } else {
            finishCancel()
        }
    }

    private fun startSegment() {
        val config = audioConfig ?: return
        // The index is the count of earlier segments: 0 for the first, 1 after one pause and
        // resume.
        val index = segments.size
        val output = File(config.outputPath)
        // MP3 segments are MP3 files; WAV segments are raw PCM until the merge adds the header
        val segment = if (config.format == AudioRecordConfig.RecordFormat.MP3) {
            // For an output named rec.mp3, the first segment is .rec.mp3.0.mp3 in the same
            // directory.
            File(output.parentFile, ".${output.name}.$index.mp3")
        } else {
            File(output.parentFile, ".${output.name}.$index.pcm")
        }
        output.parentFile?.mkdirs()
        // The file is listed before recording starts, so onError or cancel deletes it even when
        // setup fails below.
        segments.add(segment)
        state = RecordHelper.RecordState.RECORDING
        // This segment's recorder reports time from 0, so its times are offset by the time already
        // recorded.
        segmentStartRecordTime = recordTime
        var inner: AudioRecord? = null
        var mic: AudioRecord? = null
        try {
            // audioSource 1 leaves out playback capture and 2 leaves out the microphone; any other
            // value asks for both, though createInnerRecord may still return null.
            inner = if (config.audioSource != 1) createInnerRecord(config) else null
            mic = if (config.audioSource != 2) createMicRecord(config, inner != null) else null
            // The microphone goes first when present; capture is the second input only when both
            // exist, and is the sole first input otherwise.
            val left = mic ?: inner
            val right = if (mic != null) inner else null
            // Reached when audioSource is 2 and no capture is possible; onError also deletes the
            // segment just listed.
            if (left == null) {
                onError(110, "audioRecord is null")
                return
            }
            if (mic != null) {
                // The three config flags are applied to the microphone's audio session only.
                aecHelper.initEffects(mic.audioSessionId, config.noiseSuppression, config.acousticEcho, config.automaticGain)
            }
            // Samples per read across all channels, e.g. 4410 × 2 = 8820 for stereo at 44100 Hz.
            val bufSize = bufferSize(config) * config.channelCount
            if (config.format == AudioRecordConfig.RecordFormat.MP3) {
                val recorder = Mp3Recorder()
                recorder.init(segment, left, right, bufSize, config, segmentListener)
                mp3Recorder = recorder
                recorder.start()
            } else {
                val recorder = WavRecorder()
                recorder.init(segment, left, right, bufSize, config, segmentListener)
                wavRecorder = recorder
                recorder.start()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // Releases whichever AudioRecord was built before the throw; error 101 then resets the
            // state and deletes the segments.
            mic?.release()
            inner?.release()
            onError(101, "create AudioRecord error: " + t.localizedMessage)
        }
    }

    private fun stopRecorder() {
        // Clearing both references is what lets onSegmentStop see that no segment is running any
        // more.
        mp3Recorder?.stop()
        wavRecorder?.stop()
        mp3Recorder = null
        wavRecorder = null
    }

    /**
     * Called when the running segment has ended, by pause, stop or cancel.
     */
    @Synchronized
    private fun onSegmentStop() {
        // a newer segment is already running: this stop belongs to an earlier one
        if (mp3Recorder != null || wavRecorder != null) return
        // The state set before stopping decides what follows: PAUSE notifies the listener, STOP
        // merges, CANCEL deletes; in any other state, such as IDLE after an error, nothing
        // happens.
        when (state) {
            RecordHelper.RecordState.PAUSE -> mainHandler.post { recordListener?.onPause() }
            RecordHelper.RecordState.STOP -> finishStop()
            RecordHelper.RecordState.CANCEL -> finishCancel()
            else -> Unit
        }
    }

    /**
     * Bluetooth recording (config.enabled): the headset's microphone through SCO, where the device
     * offers SCO outside calls.
     */
    private fun startBluetoothSco(): Boolean {
        val audioManager = CommonManager.appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // No app context, or no SCO outside calls: returning false makes start2 report error 120.
        if (audioManager == null || !audioManager.isBluetoothScoAvailableOffCall) {
            return false
        }
        audioManager.startBluetoothSco()
        audioManager.isBluetoothScoOn = true
        return true
    }

    private fun stopBluetoothSco() {
        // SCO is undone only when the recording asked for it, matching startBluetoothSco.
        if (audioConfig?.enabled == true) {
            (CommonManager.appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.apply {
                isBluetoothScoOn = false
                stopBluetoothSco()
            }
        }
    }

    private fun finishStop() {
        stopBluetoothSco()
        val config = audioConfig ?: return
        try {
            // The merge must finish before the segments are deleted; if it throws, the state never
            // becomes FINISH and onError resets to IDLE and deletes them.
            mergeSegments(config)
            state = RecordHelper.RecordState.FINISH
            deleteSegments()
            mainHandler.post { recordListener?.onStop() }
        } catch (t: Throwable) {
            t.printStackTrace()
            onError(150, "merge error: " + t.localizedMessage)
        }
    }

    private fun finishCancel() {
        stopBluetoothSco()
        deleteSegments()
        // Cancel ends in IDLE and a completed stop in FINISH; start2 accepts both.
        state = RecordHelper.RecordState.IDLE
        mainHandler.post { recordListener?.onCancel() }
    }

    /**
     * MP3 frames are appended file after file; PCM is appended after one WAV header.
     */
    private fun mergeSegments(config: AudioRecordConfig) {
        FileOutputStream(config.outputPath).use { out ->
            if (config.format != AudioRecordConfig.RecordFormat.MP3) {
                // The header needs the total PCM size before any data is written, e.g. segments of
                // 88200 and 44100 bytes give 132300.
                val size = segments.filter { it.exists() }.sumOf { it.length() }
                out.write(WavUtils.buildHeader(size, config.sampleRate, config.channelCount))
            }
            // Segments are copied in recording order; a segment file that does not exist is
            // skipped.
            for ((index, segment) in segments.withIndex()) {
                if (segment.exists()) {
                    FileInputStream(segment).use {
                        // a later MP3 stream starts with LAME's empty VBR-tag frame: not audio, left out
                        if (index > 0 && config.format == AudioRecordConfig.RecordFormat.MP3) it.skip(tagFrameSize(segment))
                        it.copyTo(out)
                    }
                }
            }
        }
    }

    private fun deleteSegments() {
        for (segment in segments) {
            segment.delete()
        }
        // Clearing the list keeps a later merge or delete from touching this recording's files.
        segments.clear()
    }

    private fun onError(code: Int, msg: String) {
        stopBluetoothSco()
        // IDLE is set before release, so a late onStop from a released recorder passes through
        // onSegmentStop without effect.
        state = RecordHelper.RecordState.IDLE
        mp3Recorder?.release()
        wavRecorder?.release()
        mp3Recorder = null
        wavRecorder = null
        deleteSegments()
        // The code names where the error arose: 101, 110, 120 and 150 come from here, other codes
        // from the recorders.
        mainHandler.post { recordListener?.onEncodeError(code, msg) }
    }

    /**
     * Forwards the running recorder's events; the audio time counts all segments.
     */
    private val segmentListener = object : IAudioEncodeListener {
        override fun onStart() {
            mainHandler.post { recordListener?.onStart() }
        }

        override fun onStop() {
            onSegmentStop()
        }

        override fun onEncodeError(code: Int, msg: String) {
            onError(code, msg)
        }

        override fun onAudioData(pcmData: ByteArray, aacData: ByteArray, size: Int, ms: Long) {
            // Example: the first segment ended at 5000 ms and the current one reports 1200 ms, so
            // recordTime is 6200.
            recordTime = segmentStartRecordTime + ms
            // Audio data is forwarded on the recorder's calling thread, not posted to the main
            // thread.
            recordListener?.onAudioData(pcmData, aacData, size, recordTime)
        }
    }

    companion object {
        private const val TAG = "AudioRecordManager"

        @JvmField
        val instance = AudioRecordManager()

        /**
         * Moves IDLE → RECORDING ⇄ PAUSE → STOP → FINISH, or to CANCEL and then IDLE; errors reset
         * it to IDLE.
         */
        @JvmField
        @Volatile
        var state: RecordHelper.RecordState = RecordHelper.RecordState.IDLE

        @JvmField
        var audioConfig: AudioRecordConfig? = null

        @JvmField
        var muteListener: IRecordMuteListener? = null

        /**
         * 已录制时长（毫秒），不含暂停
         */
        @JvmField
        @Volatile
        var recordTime = 0L

        /**
         * recordTime at the start of the running segment.
         */
        private var segmentStartRecordTime = 0L
        private var recordListener: IAudioRecordListener? = null
        private var mp3Recorder: Mp3Recorder? = null
        private var wavRecorder: WavRecorder? = null
        /**
         * Segment files of the current recording, in order; cleared on finish, cancel or error.
         */
        private val segments = ArrayList<File>()
        private val aecHelper = AECHelper()
        /**
         * Every listener callback except onAudioData is posted through this main-looper handler.
         */
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * 暂停：结束当前分段
         */
        @JvmStatic
        fun pause2() {
            // Locks the same monitor as the @Synchronized instance methods, so a pause cannot
            // interleave with start, resume, cancel or onSegmentStop.
            synchronized(instance) {
                if (state != RecordHelper.RecordState.RECORDING) {
                    return
                }
                // PAUSE is set before stopping, so the recorder's onStop leads onSegmentStop to
                // notify onPause.
                state = RecordHelper.RecordState.PAUSE
                instance.stopRecorder()
            }
        }

        /**
         * 停止：结束当前分段，合并为输出文件后回调 onStop
         */
        @JvmStatic
        fun stop2() {
            synchronized(instance) {
                Logger.d(TAG, "stop() called; state = $state")
                when (state) {
                    RecordHelper.RecordState.RECORDING -> {
                        // Merging waits for the recorder's onStop, so the last segment is
                        // complete.
                        state = RecordHelper.RecordState.STOP
                        instance.stopRecorder()
                    }
                    RecordHelper.RecordState.PAUSE -> {
                        state = RecordHelper.RecordState.STOP
                        // When paused, the last segment is already closed, so the merge runs right
                        // away on the calling thread.
                        instance.finishStop()
                    }
                    else -> Unit
                }
            }
        }

        /**
         * 通知静音状态（100 麦克风、200 内录），在主线程回调 muteListener
         */
        @JvmStatic
        fun notifyMute(state: Int) {
            // Posting to the main looper makes the callback run there whatever thread reports the
            // mute.
            mainHandler.post(MuteStateRunnable(state))
        }

        /**
         * Length of the empty VBR-tag frame (a frame header, then zeros) LAME writes first in an
         * MP3 stream; 0 when the file starts otherwise.
         */
        private fun tagFrameSize(file: File): Long {
            val head = ByteArray(4)
            // Fewer than 4 bytes, or a first byte other than the 0xFF frame sync, means no frame
            // header, so nothing is skipped.
            if (FileInputStream(file).use { it.read(head) } < 4 || head[0] != 0xFF.toByte()) return 0
            // The version bits select the bitrate table and the sample-rate divisor below.
            val version = head[1].toInt() shr 3 and 3 // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            val bitrates = if (version == 3) intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0)
                else intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0)
            // Sample-rate index from bits 3–2 of the third byte, halved for MPEG-2 and quartered
            // for MPEG-2.5, e.g. 44100 becomes 22050 for MPEG-2.
            val rate = intArrayOf(44100, 48000, 32000, 0)[head[2].toInt() shr 2 and 3] shr (if (version == 3) 0 else if (version == 2) 1 else 2)
            // The bitrate index is the top four bits of the third byte; the table gives kbit/s,
            // turned into bit/s here.
            val bitrate = bitrates[head[2].toInt() shr 4 and 15] * 1000
            // Free-format or reserved values give no computable frame length.
            if (rate == 0 || bitrate == 0) return 0
            // Length = 144 (72 for MPEG-2 and 2.5) × bitrate / rate + padding bit; MPEG-1 at 128
            // kbps and 44100 Hz without padding gives 417 bytes.
            val frame = ByteArray((if (version == 3) 144 else 72) * bitrate / rate + (head[2].toInt() shr 1 and 1))
            val read = FileInputStream(file).use { it.read(frame) }
            // The frame is skipped only when it was read in full and every byte after the 4-byte
            // header is zero.
            return if (read == frame.size && frame.drop(4).all { it == 0.toByte() }) frame.size.toLong() else 0
        }

        /**
         * AudioRecord reads per call, in samples: the device minimum, at least 1/10 s.
         */
        private fun bufferSize(config: AudioRecordConfig): Int {
            val min = AudioRecord.getMinBufferSize(config.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            // min is in bytes of 16-bit mono, so it is halved to samples; a 3584-byte minimum at
            // 44100 Hz gives max(1792, 4410) = 4410.
            return maxOf(min / 2, config.sampleRate / 10)
        }

        /**
         * Mono, copied into both channels for stereo; mixed with internal audio, the mic gives the
         * configured channels and the mono internal audio is stretched to them.
         */
        @SuppressLint("MissingPermission")
        private fun createMicRecord(config: AudioRecordConfig, mixed: Boolean): AudioRecord {
            // Buffer bytes = samples × 2 bytes × channels, e.g. 4410 × 2 × 2 = 17640 for mixed
            // stereo.
            return AudioRecord(
                MediaRecorder.AudioSource.MIC, config.sampleRate, if (mixed) config.channelConfig else AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize(config) * 2 * (if (mixed) config.channelCount else 1)
            )
        }

        /**
         * Records what other apps play, through the MediaProjection (Android 10 and later).
         */
        @SuppressLint("MissingPermission")
        private fun createInnerRecord(config: AudioRecordConfig): AudioRecord? {
            val projection = config.projection
            // Without a projection, or below API 29, there is no capture, and the caller records
            // the microphone alone or fails with 110.
            if (projection == null || Build.VERSION.SDK_INT < 29) {
                return null
            }
            // Only playback tagged with media, game or unknown usage is captured.
            val capture = AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build()
            // Capture is mono 16-bit at the configured rate, with a buffer of one read.
            return AudioRecord.Builder()
                .setAudioFormat(
                    AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(config.sampleRate).setChannelMask(AudioFormat.CHANNEL_IN_MONO).build()
                )
                .setBufferSizeInBytes(bufferSize(config) * 2)
                .setAudioPlaybackCaptureConfig(capture)
                .build()
        }
    }
}
