/*
 * Captures 16-bit samples from an AudioRecord on a background thread and writes them directly to
 * outputFile, posting each chunk's bytes, FFT and volume to the main thread for the listener.
 * init() only stores the sources, file and config. start() either hands a two-source setup to
 * DispatchRunnable or runs the single-source loop in doSingleRecording3(). stop() only clears the
 * shared volatile recording flag, and then the loop closes the file, stops and releases the source
 * and calls onStop() itself. No encoder is involved, and nothing in this class writes a WAV
 * header.
 */
package com.dream.era.media.recorder

import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import androidx.constraintlayout.helper.widget.DispatchRunnable
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.FileUtils
import com.dream.era.media.fftlib.ByteUtils
import com.dream.era.media.fftlib.FftFactory
import com.dream.era.media.recorder.listener.IAudioEncodeListener
import com.dream.era.media.recorder.mp3.IMp3EncoderListener
import com.dream.era.media.utils.AudioUtils
import com.dream.era.common.utils.Logger
import java.io.File
import java.io.FileOutputStream

class WavRecorder : IEncodeRecorder, IMp3EncoderListener {
    /**
     * Checked by the capture loop on each pass and cleared by stop() or release() from other
     * threads.
     */
    @Volatile var recording = false
    @Volatile var initialized = false

    var leftRecord: AudioRecord? = null
    var rightRecord: AudioRecord? = null
    var bufferSize = 0
    var config: AudioRecordConfig? = null
    var listener: IAudioEncodeListener? = null
    val mainHandler = Handler(Looper.getMainLooper())
    val fftFactory = FftFactory()
    /**
     * Opened only when capture starts, not in init().
     */
    var outputFile: File? = null

    @Volatile var startTime: Long = 0

    companion object {
        private const val TAG = "WavRecorder"
    }

    /**
     * Stores its arguments, with tight becoming rightRecord, and marks the recorder initialized; a
     * second call changes nothing.
     */
    fun init(
        wavFile: File?,
        left: AudioRecord?,
        tight: AudioRecord?,
        bufSize: Int,
        cfg: AudioRecordConfig?,
        listener: IAudioEncodeListener?
    ) {
        Logger.d(TAG, "init() called;")
        if (initialized) return

        this.outputFile = wavFile
        this.leftRecord = left
        this.rightRecord = tight
        this.config = cfg
        this.bufferSize = bufSize
        this.listener = listener
        initialized = true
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
        // Runs off the caller's thread because doSingleRecording3() blocks until stopped.
        ThreadPlus.execute {
            // Mic and internal audio together (left = mic, right = internal): the mixed capture loop
            if (rightRecord != null) {
                DispatchRunnable(3, this).run()
                return@execute
            }

            // A null config or any count other than 2 gives mono, and the volume defaults to 100.
            val actualChannels = if (config?.channelCount == 2)
                2
            else
                1
            doSingleRecording3(leftRecord!!, config?.leftVolume ?: 100, actualChannels)
        }
    }

    @Synchronized
    fun doSingleRecording3(record: AudioRecord, volume: Int, channelCount: Int) {
        if (recording) {
            Logger.d(TAG, "doSingleRecording() 已经在录制中，return");
            return
        }

        // Declared outside the try so the catch can close the stream if a later step throws.
        var openStream: FileOutputStream? = null
        try {
            Logger.d(TAG, "doSingleRecording() called; 开始录制; volume = $volume");

            record.startRecording();

            if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                release()
                onMp3Error(120, "mic_start_error")
                return
            }

            // For example, bufferSize 4096 in stereo reads 2048 shorts per pass.
            val samplesPerChannelBuffer = bufferSize / channelCount
            val samples = ShortArray(samplesPerChannelBuffer)
            // A null outputFile makes this constructor throw, which the catch reports as error
            // 120.
            val outputStream = FileOutputStream(outputFile?.absoluteFile)
            openStream = outputStream

            listener?.onStart()
            startTime = System.currentTimeMillis()
            recording = true

            AudioRecordUtils.micSilenceStartMs = 0L
            AudioRecordUtils.innerSilenceStartMs = 0L

            while (recording) {
                var readSize = record.read(samples, 0, samplesPerChannelBuffer)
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

                // After this block readSize counts shorts across all channels, and the write below
                // sends two bytes per short: 2048 mono shorts give 4096 bytes, and a stereo read
                // of 2048 gives 8192.
                val finalSamples: ShortArray
                if (channelCount == 2) {
                    finalSamples = AudioRecordUtils.duplicateSamples(samples)
                    readSize *= 2
                } else {
                    finalSamples = samples // Mono
                }

                // 写入文件
                outputStream.write(FileUtils.shortsToBytes(finalSamples), 0, readSize * 2)
                outputStream.flush()

                // 在主线程通知实时数据
                val data = ByteUtils.toBytes(finalSamples)
                Logger.d(TAG, "notifyData() called;")
                mainHandler.post {
                    val fftData = fftFactory.toFft(data)
                    listener?.onAudioData(data, fftData, AudioUtils.calculateVolume(fftData), System.currentTimeMillis() - startTime)
                }
            }
            // Teardown happens here in order: the file is closed, the source is stopped and
            // released, then onStop() is called on this thread.
            outputStream.close()
            Logger.d(TAG, "doSingleRecording() 录制状态改变，停止录制")
            record.stop()
            release()
            listener?.onStop()

        } catch (t: Throwable) {
            t.printStackTrace()
            // A failure while closing is swallowed so that error 120 is still reported.
            runCatching { openStream?.close() }
            release()
            onMp3Error(120, "other except: " + t.localizedMessage)
        }
    }

    /**
     * Notifies the listener first, then releases the sources.
     */
    override fun onMp3Error(code: Int, msg: String) {
        Logger.d(TAG, "onError() called; code = " + code + " , msg = " + msg)
        this.listener?.onEncodeError(code, msg)
        this.release()
    }

    /**
     * Clears the flag, then releases each source in its own try so one failure does not skip the
     * other.
     */
    override fun release() {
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
     * The loop finishes its current read, then closes the file and calls onStop().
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
