/*
 * Feeds Mp3EncodeThread three seconds of interleaved stereo PCM in the buffer shape the recorder
 * uses. It then reads the finished file back with XBFfmpegSDK to check codec, channel count, rate
 * and length. The calls must come in this order: start the thread, queue every buffer with
 * addChangeBuffer, then call stopSafe, whose finish callback releases a latch. Encoder errors
 * arrive through the listener and are kept for a final null check.
 */
package com.dream.era.media.recorder.mp3

import android.media.AudioFormat
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.recorder.AudioRecordConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin

/**
 * MP3 encoding of recorded PCM (recording job 7): stereo buffers queued while recording become a
 * playable stereo MP3 (RecordingJobTest records the basic card's mono MP3).
 */
@RunWith(RobolectricTestRunner::class)
class Mp3EncodeThreadTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun queuedStereoPcmBecomesAnMp3OfTheSameLength() {
        val channels = 2
        val rate = 44100
        val config = AudioRecordConfig(AudioRecordConfig.RecordFormat.MP3, AudioFormat.CHANNEL_IN_STEREO, rate, 1, 0)
        val out = File(tmp.root, "rec.mp3")
        var error: String? = null
        // Room for 4096 frames of two channels, so 8192 shorts per buffer.
        val bufferSize = 4096 * channels
        val thread = Mp3EncodeThread(out, bufferSize, config, object : IMp3EncoderListener {
            override fun onMp3Error(code: Int, msg: String) {
                error = msg
            }
        })
        thread.start()
        // 3 s of a 440 Hz tone in buffers as the recorder sends them, interleaved
        var written = 0
        while (written < 3 * rate) {
            // 3 s at 44100 Hz is 132300 frames: 32 full buffers of 4096 frames, then a last one of
            // 1228 frames whose unused tail stays zero.
            val frames = minOf(4096, 3 * rate - written)
            val data = ShortArray(bufferSize)
            for (i in 0 until frames) {
                val s = (8000 * sin(2 * PI * 440 * (written + i) / rate)).toInt().toShort()
                for (c in 0 until channels) data[i * channels + c] = s
            }
            // The second argument says how many shorts of the array hold samples (frames times
            // channels), so 8192 for a full buffer and 2456 for the last one.
            thread.addChangeBuffer(Mp3EncodeThread.ChangeBuffer(data, frames * channels))
            written += frames
        }
        val finished = CountDownLatch(1)
        thread.stopSafe(object : Mp3EncodeThread.EncodeFinishListener {
            override fun onFinish() = finished.countDown()
        })
        // The latch is released only by onFinish, and the test waits for it at most 30 s.
        assertTrue(finished.await(30, TimeUnit.SECONDS))
        assertNull(error)

        val info = XBFfmpegSDK.getMediaInfo(out.path)
        assertEquals("mp3", info.codecName)
        assertEquals(channels, info.channels)
        assertEquals(rate, info.sampleRate)
        // The length may differ from 3000 ms by up to 100 ms either way.
        assertEquals(3000.0, info.durationMs.toDouble(), 100.0)
    }
}
