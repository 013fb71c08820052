/*
 * Captures 16-bit samples from an AudioRecord on a background thread and feeds them to an
 * Mp3EncodeThread, while posting each chunk's bytes, FFT and volume to the main thread for the
 * listener. init() must run before start(). init() builds the encoder, and start() either hands a
 * two-source setup to DispatchRunnable or runs the single-source loop in doSingleRecording().
 * stop() only clears the volatile recording flag that the loop polls. The loop then stops the
 * AudioRecord and asks the encoder to finish, and RecorderFinishListener releases everything and
 * reports onStop().
 */
package com.dream.era.media.recorder

import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import androidx.constraintlayout.helper.widget.DispatchRunnable
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.media.fftlib.ByteUtils
import com.dream.era.media.fftlib.FftFactory
import com.dream.era.media.recorder.listener.IAudioEncodeListener
import com.dream.era.media.recorder.mp3.IMp3EncoderListener
import com.dream.era.media.utils.AudioUtils
import com.dream.era.media.recorder.mp3.Mp3EncodeThread
import com.dream.era.common.utils.Logger
import java.io.File

class Mp3Recorder : IEncodeRecorder, IMp3EncoderListener {
    /**
     * Volatile because stop() and release() clear it from other threads while the capture loop
     * checks it on each pass.
     */
    @Volatile
    var recording = false
    /**
     * Becomes true only once the encoder thread is built; a later init() returns early, and
     * nothing in this class resets it.
     */
    @Volatile
    var initialized = false

    var leftRecord: AudioRecord? = null
    var rightRecord: AudioRecord? = null
    var bufferSize = 0
    var config: AudioRecordConfig? = null
    var encodeThread: Mp3EncodeThread? = null
    var listener: IAudioEncodeListener? = null
    val mainHandler = Handler(Looper.getMainLooper())
    val fftFactory = FftFactory()

    @Volatile var startTime: Long = 0

    companion object {
        private const val TAG = "Mp3Recorder"
    }

    /**
     * If building the encoder throws, release() and onMp3Error(101) run and initialized stays
     * false, so init() can be tried again.
     */
    fun init(
        outputFile: File?,
        left: AudioRecord?,
        right: AudioRecord?,
        bufSize: Int,
        cfg: AudioRecordConfig?,
        listener: IAudioEncodeListener?
    ) {
        Logger.d(TAG, "init() called;")
        if (initialized) return

        this.leftRecord = left
        this.rightRecord = right
        this.config = cfg
        this.bufferSize = bufSize
        this.listener = listener
        try {
            this.encodeThread = Mp3EncodeThread(outputFile, bufSize, cfg, this)
            this.initialized = true
        } catch (t: Throwable) {
            t.printStackTrace()
            release()
            onMp3Error(101, "init Mp3EncodeThread error")
        }
    }

    fun start() {
        Logger.d(TAG, "start() called;")
        if (!initialized) {
            Logger.d(TAG, "start() 没有初始化，return")
            return
        }
        if (recording) {
            Logger.d(TAG, "start() 录制中，return")
            return
        }
        // Runs off the caller's thread because doSingleRecording() blocks until recording stops.
        ThreadPlus.execute {
            // Mic and internal audio together (left = mic, right = internal): the mixed capture loop
            if (rightRecord != null) {
                DispatchRunnable(2, this).run()
                return@execute
            }
            val actualChannels = if (config?.channelCount == 2) 2 else 1

            // A null config or any channel count other than 2 gives mono, and the volume defaults
            // to 100 when config or leftVolume is null.
            doSingleRecording(leftRecord!!, config?.leftVolume ?: 100, actualChannels)
        }
    }

    @Synchronized
    fun doSingleRecording(record: AudioRecord, volume: Int, channelCount: Int) {
        if (recording) {
            Logger.d(TAG, "doSingleRecording() 已经在录制中，return")
            return;
        }
        try {

            Logger.d(TAG, "doSingleRecording() called; 开始录制; volume = $volume");

            encodeThread?.start()
            record.startRecording()
            // If the source never enters the recording state, resources are released and error 120
            // is reported before the loop starts.
            if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                release()
                onMp3Error(120, "mic_start_error")
                return
            }

            // Reads one channel's worth, e.g. bufferSize 4096 with 2 channels reads 2048 shorts
            // per pass.
            val samplesPerChannelBuffer = bufferSize / channelCount
            val readBuffer = ShortArray(samplesPerChannelBuffer)
            listener?.onStart()
            startTime = System.currentTimeMillis()
            recording = true

            AudioRecordUtils.micSilenceStartMs = 0L
            AudioRecordUtils.innerSilenceStartMs = 0L

            while (recording) {
                var readSize = record.read(readBuffer, 0, samplesPerChannelBuffer)
                // A negative code is thrown into the catch below and reported as error 120; a zero
                // read is skipped.
                if (readSize < 0) {
                    throw IllegalStateException("AudioRecord read error: $readSize")
                }
                if (readSize == 0) continue
                // A short read is trimmed so the mute check, scaling and encoder see only the
                // samples actually read.
                val samples = if (readSize == samplesPerChannelBuffer) readBuffer else readBuffer.copyOf(readSize)
                // 通知 ui 音量值
                val vol: Int
                if (record.audioSource == MediaRecorder.AudioSource.MIC) {
                    vol = AudioRecordUtils.checkMicMute2(samples)
                } else {
                    vol = AudioRecordUtils.checkInnerMute2(samples)
                }
                if (vol > 0) AudioRecordManager.notifyMute(vol)

                // 调节音量
                AudioRecordUtils.scaleVolume(samples, volume)

                // In the mono case finalSamples can be readBuffer itself, which the next read
                // overwrites, so the encoder is given a copy.
                val finalSamples: ShortArray
                if (channelCount == 2) {
                    finalSamples = AudioRecordUtils.duplicateSamples(samples)
                    // Keeps the count handed to the encoder in step with two-channel data: a read
                    // of 2048 becomes 4096.
                    readSize *= 2
                } else {
                    finalSamples = samples // Mono
                }

                // 编码
                encodeThread?.addChangeBuffer(Mp3EncodeThread.ChangeBuffer(finalSamples.copyOf(), readSize))

                // 在主线程通知实时数据
                val data = ByteUtils.toBytes(finalSamples)
                Logger.d(TAG, "notifyData() called;")
                // The FFT and volume are computed on the main thread, and the elapsed time is
                // taken when the block runs.
                mainHandler.post {
                    val fftData = fftFactory.toFft(data)
                    listener?.onAudioData(data, fftData, AudioUtils.calculateVolume(fftData), System.currentTimeMillis() - startTime)
                }
            }
            record.stop()
            Logger.d(TAG, "doSingleRecording() 录制状态改变，停止录制")

            // release() and onStop() wait until the encoder reports it has finished.
            encodeThread?.stopSafe(RecorderFinishListener(this, 0))

        } catch (t: Throwable) {
            t.printStackTrace()
            release()
            onMp3Error(120, "other except: " + t.localizedMessage)
        }
    }

    override fun onMp3Error(code: Int, msg: String) {
        Logger.d(TAG, "onError() called; code = " + code + " , msg = " + msg)
        this.listener?.onEncodeError(code, msg)
        this.release()
    }

    /**
     * Stops the encoder with a finish callback that does nothing, then clears the flag and
     * releases both sources, each in its own try so one failure does not skip the rest.
     */
    override fun release() {
        try {
            encodeThread?.stopSafe(TabConfigurator(0))
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        encodeThread = null
        recording = false
        try {
            leftRecord?.release()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        try {
            rightRecord?.release()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * The loop ends after its current read, and onStop() arrives later through the encoder's
     * finish callback.
     */
    override fun stop() {
        Logger.d(TAG, "stop() called;")
        if (recording) {
            Logger.d(TAG, "stop() 这里只修改标记值，循环会停止")
            recording = false
        } else {
            Logger.d(TAG, "stop() 暂停态，已经结束了")
        }
    }
}
