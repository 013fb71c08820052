package com.dream.era.media.rnnoise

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
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** RNNoise denoise (job 37, level 100): raw 16-bit PCM in, PCM with less noise out. */
@RunWith(RobolectricTestRunner::class)
class RNNoiseDenoiseTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun denoiseLowersNoiseAndKeepsTone() {
        val rate = 48000
        val random = Random(1)
        // 3 s of noise with a 440 Hz tone from 1 s to 2 s
        val input = ShortArray(3 * rate) { i ->
            val tone = if (i in rate until 2 * rate) 8000 * sin(2 * PI * 440 * i / rate) else 0.0
            (tone + random.nextGaussian() * 1000).toInt().toShort()
        }
        val inPcm = File(tmp.root, "in.pcm")
        val outPcm = File(tmp.root, "out.pcm")
        inPcm.writeBytes(ByteBuffer.allocate(input.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { asShortBuffer().put(input) }.array())

        assertEquals(outPcm.path, RNNoiseSDK.denoise(inPcm.path, outPcm.path))

        val output = ShortArray(input.size)
        ByteBuffer.wrap(outPcm.readBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(output)
        assertEquals(input.size * 2L, outPcm.length())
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
}
