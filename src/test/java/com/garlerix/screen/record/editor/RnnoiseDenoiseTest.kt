package com.garlerix.screen.record.editor

import com.dream.era.media.ffmpeg.model.AudioFormat
import com.dream.era.media.listener.IProcessListener
import com.garlerix.screen.record.ui.ToolsJobSupport.wav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The denoise job's RNNoise level (job 37, level 100) through AudioEditSDK on a WAV the test makes;
 * CompareEditorsJobTest covers the default WebRTC level. Runs under the app's Application (the
 * RNNoise job works in its edit temp dir).
 */
@RunWith(RobolectricTestRunner::class)
class RnnoiseDenoiseTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private var error: String? = null
    private val done = CountDownLatch(1)
    private val listener = object : IProcessListener {
        override fun onError(errorCode: Int, msg: String) {
            error = "$errorCode $msg"
            done.countDown()
        }

        override fun onComplete() = done.countDown()
    }

    @Test
    fun rnnoiseDenoiseLowersNoiseAndKeepsTone() {
        val rate = 48000
        val input = noisyTone(rate)
        val out = File(tmp.root, "out.wav")

        AudioEditSDK.denoiseWithRnnoise(wav(File(tmp.root, "in.wav"), input, rate).path, out.path, AudioFormat.WAV, rate, 1, listener)

        awaitDone()
        assertQuieter(input, readWav(out, rate), rate)
    }

    /** The job runs on a worker thread and ends with the listener. */
    private fun awaitDone() {
        assertTrue(done.await(60, TimeUnit.SECONDS))
        assertEquals(null, error)
    }

    /** 3 s of noise with a 440 Hz tone from 1 s to 2 s. */
    private fun noisyTone(rate: Int): ShortArray {
        val random = Random(1)
        return ShortArray(3 * rate) { i ->
            val tone = if (i in rate until 2 * rate) 8000 * sin(2 * PI * 440 * i / rate) else 0.0
            (tone + random.nextGaussian() * 1000).toInt().toShort()
        }
    }

    /** Less noise where there is only noise, the tone kept at least at half its level. */
    private fun assertQuieter(input: ShortArray, output: ShortArray, rate: Int) {
        assertEquals(input.size, output.size)
        val noiseIn = rms(input, 2 * rate + rate / 5, 3 * rate)
        val noiseOut = rms(output, 2 * rate + rate / 5, 3 * rate)
        assertTrue("noise $noiseIn -> $noiseOut", noiseOut < noiseIn / 3)
        val toneIn = level(input, rate + rate / 5, 2 * rate, 440.0, rate)
        val toneOut = level(output, rate + rate / 5, 2 * rate, 440.0, rate)
        assertTrue("tone $toneIn -> $toneOut", toneOut > toneIn / 2)
    }

    private fun rms(s: ShortArray, from: Int, to: Int): Double =
        sqrt((from until to).sumOf { s[it].toDouble() * s[it] } / (to - from))

    /** Amplitude of one frequency in a stretch of samples (a single DFT bin). */
    private fun level(s: ShortArray, from: Int, to: Int, freq: Double, rate: Int): Double {
        var re = 0.0
        var im = 0.0
        for (i in from until to) {
            re += s[i] * cos(2 * PI * freq * i / rate)
            im += s[i] * sin(2 * PI * freq * i / rate)
        }
        return 2 * sqrt(re * re + im * im) / (to - from)
    }

    /** The samples of a mono 16-bit WAV written with a 44-byte header, checking its rate. */
    private fun readWav(file: File, rate: Int): ShortArray {
        val buf = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(file.readBytes(), 0, 4))
        assertEquals(1, buf.getShort(22).toInt())
        assertEquals(rate, buf.getInt(24))
        buf.position(44)
        return ShortArray(buf.remaining() / 2).also { buf.asShortBuffer().get(it) }
    }
}
