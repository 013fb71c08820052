/*
 * Drives the AudioRecordManager singleton under Robolectric, with ShadowAudioRecord fed by a
 * generated tone, and logs the listener's start, pause, cancel and stop calls in order. Each test
 * starts through instance.start2 with an AudioRecordConfig whose outputPath lies in a temporary
 * folder. It then waits on recordTime or on the logged events, and inspects the finished file with
 * XBFfmpegSDK.getMediaInfo. The shadow's source is cleared after every test so that a later test
 * does not read this one's tone.
 */
package com.dream.era.media.recorder

import android.media.AudioFormat
import android.os.Looper
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.recorder.listener.IAudioRecordListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import kotlin.math.PI
import kotlin.math.sin

/**
 * The recording engine (job 7) as XBCodecHelper drives it: start, pause, resume and stop give one
 * WAV of the recorded (not paused) time (RecordingJobTest pauses an MP3); cancel leaves no file.
 * The microphone is a 440 Hz tone in real time.
 */
@RunWith(RobolectricTestRunner::class)
class AudioRecordManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Listener calls append here in the order they arrive; the tests compare that order.
     */
    private val events = ArrayList<String>()
    private var error: String? = null

    private val listener = object : IAudioRecordListener {
        override fun onStart() { events.add("start") }
        override fun onStop() { events.add("stop") }
        override fun onPause() { events.add("pause") }
        override fun onCancel() { events.add("cancel") }
        // Only the last encode error is kept; each test expects it to stay null.
        override fun onEncodeError(code: Int, msg: String) { error = "$code $msg" }
        override fun onAudioData(pcmData: ByteArray, aacData: ByteArray, size: Int, ms: Long) {}
    }

    @After
    fun clearSource() = ShadowAudioRecord.clearSource()

    @Test
    fun pausedWavGivesOneFileOfTheRecordedTime() {
        ShadowAudioRecord.setSource(toneSource(44100))
        // WAV, stereo, at 44100 Hz; the finished file must report 2 channels and 44100 Hz.
        val config = AudioRecordConfig(AudioRecordConfig.RecordFormat.WAV, AudioFormat.CHANNEL_IN_STEREO, 44100, 1, 0)
        config.outputPath = File(tmp.root, "rec.wav").path

        AudioRecordManager.instance.start2(config, listener)
        // At least 1 s is recorded before the pause.
        waitFor { AudioRecordManager.recordTime >= 1000 }
        AudioRecordManager.pause2()
        waitFor { events.contains("pause") }
        // Half a second paused. That time must not reach the file, which is why the length is
        // compared with recordTime and not with wall time.
        Thread.sleep(500)
        AudioRecordManager.instance.resumeRecord()
        // recordTime continues from its paused value and reaches 2000 after about one more second
        // of recording.
        waitFor { AudioRecordManager.recordTime >= 2000 }
        AudioRecordManager.stop2()
        waitFor { events.contains("stop") }

        assertNull(error)
        // Resuming reports onStart again, so the order is start, pause, start, stop.
        assertEquals(listOf("start", "pause", "start", "stop"), events)
        val info = XBFfmpegSDK.getMediaInfo(config.outputPath)
        assertEquals(2, info.channels)
        assertEquals(44100, info.sampleRate)
        // About 2 s recorded, with 300 ms of tolerance; the half second of pause is excluded.
        assertEquals(AudioRecordManager.recordTime.toDouble(), info.durationMs.toDouble(), 300.0)
        // the PCM segments are merged away
        assertEquals(listOf("rec.wav"), tmp.root.list()!!.filter { it.contains("rec.wav") })
    }

    @Test
    fun cancelRemovesTheRecording() {
        ShadowAudioRecord.setSource(toneSource(44100))
        val config = AudioRecordConfig(AudioRecordConfig.RecordFormat.MP3, AudioFormat.CHANNEL_IN_MONO, 44100, 1, 0)
        config.outputPath = File(tmp.root, "cancel.mp3").path
        AudioRecordManager.instance.start2(config, listener)
        // 300 ms of recording, so there is data to throw away.
        waitFor { AudioRecordManager.recordTime >= 300 }
        AudioRecordManager.instance.cancel2()
        waitFor { events.contains("cancel") }
        assertFalse(File(config.outputPath).exists())
        // Not only the output: no segment or temporary file may be left in the folder either.
        assertTrue(tmp.root.list()!!.isEmpty())
    }

    @Test
    fun quickPauseAndResumeCanStillBeStopped() {
        ShadowAudioRecord.setSource(toneSource(44100))
        val config = AudioRecordConfig(AudioRecordConfig.RecordFormat.WAV, AudioFormat.CHANNEL_IN_MONO, 44100, 1, 0)
        config.outputPath = File(tmp.root, "quick.wav").path
        AudioRecordManager.instance.start2(config, listener)
        waitFor { AudioRecordManager.recordTime >= 300 }
        // resumed before the paused segment's recorder has reported its stop
        AudioRecordManager.pause2()
        AudioRecordManager.instance.resumeRecord()
        Thread.sleep(500)
        AudioRecordManager.stop2()
        waitFor { events.contains("stop") }
        assertNull(error)
        assertTrue(File(config.outputPath).exists())
    }

    /** A microphone giving a tone, as fast as real time. */
    private fun toneSource(rate: Int) = object : ShadowAudioRecord.AudioRecordSource {
        var n = 0L
        override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
            for (i in 0 until sizeInShorts) {
                // A 440 Hz sine at amplitude 8000 within the 16-bit range. n counts samples across
                // reads, so the phase continues from one read to the next.
                audioData[offsetInShorts + i] = (8000 * sin(2 * PI * 440 * n++ / rate)).toInt().toShort()
            }
            // Sleeps sizeInShorts over rate seconds; for example, 4410 shorts at 44100 take 100
            // ms, so reads arrive at about real speed.
            Thread.sleep(sizeInShorts * 1000L / rate)
            return sizeInShorts
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        // Twenty seconds. The final assertion prints the events and the error, so a stuck test
        // shows how far it got.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out; events = $events, error = $error", condition())
    }
}
