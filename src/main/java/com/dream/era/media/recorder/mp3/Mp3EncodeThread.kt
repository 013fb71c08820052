/*
 * Runs MP3 encoding off the recording thread: addChangeBuffer queues PCM buffers, run polls them
 * in order, and encode turns each into little-endian bytes and writes the encoder's output to the
 * file. stopSafe only sets the stopping flag and stores its listener. run then drains the queue,
 * flushes the encoder, closes everything through finish and calls that listener. stopSafe and
 * run's final block share the object lock, so either run reads the stored listener or stopSafe
 * calls it itself.
 */
package com.dream.era.media.recorder.mp3

import com.dream.era.common.utils.Logger
import com.dream.era.media.recorder.AudioRecordConfig
import de.sciss.jump3r.lowlevel.LameEncoder
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * MP3 编码线程：录音线程放入的 PCM（16 位）在这里依次编码并写入 outputFile。
 * stopSafe 之后先编码完队列中剩余的数据，再结束文件并回调 EncodeFinishListener。
 */
class Mp3EncodeThread(
    outputFile: File?,
    bufferSize: Int,
    config: AudioRecordConfig?,
    private val listener: IMp3EncoderListener
) : Thread("Mp3EncodeThread") {

    /**
     * 一段 PCM：data 中的前 readSize 个采样
     */
    class ChangeBuffer(val data: ShortArray, val readSize: Int)

    /**
     * 编码结束
     */
    interface EncodeFinishListener {
        fun onFinish()
    }

    private val queue = LinkedBlockingQueue<ChangeBuffer>()
    private val output = FileOutputStream(outputFile)
    private val encoder: LameEncoder
    private val mp3Buffer: ByteArray

    @Volatile
    private var stopping = false
    @Volatile
    private var finished = false
    private var finishListener: EncodeFinishListener? = null

    init {
        // Without a config the stream is taken as 44100 Hz mono, described as signed 16-bit
        // little-endian to match the byte order encode produces.
        val sampleRate = config?.sampleRate ?: 44100
        val channels = config?.channelCount ?: 1
        val format = javax.sound.sampled.AudioFormat(sampleRate.toFloat(), 16, channels, true, false)
        val mode = if (channels == 2) LameEncoder.CHANNEL_MODE_JOINT_STEREO else LameEncoder.CHANNEL_MODE_MONO
        encoder = LameEncoder(format, 128, mode, LameEncoder.QUALITY_MIDDLE, false)
        mp3Buffer = ByteArray(maxOf(encoder.getMP3BufferSize(), 7200 + bufferSize * 2))
    }

    fun addChangeBuffer(buffer: ChangeBuffer) {
        queue.add(buffer)
    }

    /**
     * Ends the thread once the queued PCM is encoded; listener.onFinish runs after the file is
     * complete (at once when the thread is not running).
     */
    @Synchronized
    fun stopSafe(listener: EncodeFinishListener) {
        if (finished || state == State.NEW) {
            finish()
            listener.onFinish()
            return
        }
        finishListener = listener
        stopping = true
    }

    override fun run() {
        try {
            // The 50 ms poll lets the loop notice stopping when no buffers arrive, and buffers
            // queued before stopSafe are still encoded.
            while (!stopping || queue.isNotEmpty()) {
                val buffer = queue.poll(50, TimeUnit.MILLISECONDS) ?: continue
                encode(buffer)
            }
            val n = encoder.encodeFinish(mp3Buffer)
            if (n > 0) {
                output.write(mp3Buffer, 0, n)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            listener.onMp3Error(130, "mp3 encode error: " + t.localizedMessage)
        }
        // Reached after success or error, so a waiting caller is still notified; the listener is
        // called outside the lock.
        val l: EncodeFinishListener?
        synchronized(this) {
            finish()
            l = finishListener
        }
        Logger.d("Mp3EncodeThread", "run() 编码结束")
        l?.onFinish()
    }

    private fun encode(buffer: ChangeBuffer) {
        // Two bytes per sample, low byte first: 0x1234 gives 0x34 then 0x12; only the first
        // readSize samples are used.
        val pcm = ByteArray(buffer.readSize * 2)
        for (i in 0 until buffer.readSize) {
            val s = buffer.data[i].toInt()
            pcm[i * 2] = s.toByte()
            pcm[i * 2 + 1] = (s shr 8).toByte()
        }
        var offset = 0
        // Each encodeBuffer call gets at most pcmBufferSize bytes.
        val chunk = encoder.pcmBufferSize
        while (offset < pcm.size) {
            val length = minOf(chunk, pcm.size - offset)
            val n = encoder.encodeBuffer(pcm, offset, length, mp3Buffer)
            if (n > 0) {
                output.write(mp3Buffer, 0, n)
            }
            offset += length
        }
    }

    private fun finish() {
        // Repeat calls from stopSafe and run do nothing.
        if (finished) return
        finished = true
        try {
            output.close()
            encoder.close()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
