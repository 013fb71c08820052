package com.garlerix.screen.record.ui

import android.app.Activity
import android.os.Looper
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.garlerix.screen.record.app.ContextManager
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Random
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt

/** Test tones and WAVs, ffmpeg read-back and waits shared by the job tests. */
object ToolsJobSupport {

    /** The app as it runs after the privacy consent: its SDKs set up (XBApplication does this then). */
    fun consented() = ContextManager.init(RuntimeEnvironment.getApplication())

    /** A 16-bit PCM WAV of a sine at freq (Hz), optionally with white noise, the same in each channel. */
    @JvmStatic
    @JvmOverloads
    fun tone(file: File, seconds: Double, freq: Double = 440.0, rate: Int = 44100, amplitude: Double = 0.3,
             noise: Double = 0.0, channels: Int = 1): File {
        val random = Random(7)
        val samples = ShortArray((seconds * rate).toInt() * channels) {
            val v = amplitude * sin(2 * PI * freq * (it / channels) / rate) + noise * (random.nextDouble() * 2 - 1)
            (v.coerceIn(-1.0, 1.0) * 32767).toInt().toShort()
        }
        return wav(file, samples, rate, channels)
    }

    /** A 16-bit PCM WAV of these samples (interleaved when there are several channels). */
    @JvmStatic
    @JvmOverloads
    fun wav(file: File, samples: ShortArray, rate: Int, channels: Int = 1): File {
        val data = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        samples.forEach { data.putShort(it) }
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + data.capacity()).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(channels.toShort()).putInt(rate).putInt(rate * channels * 2)
            .putShort((channels * 2).toShort()).putShort(16)
            .put("data".toByteArray()).putInt(data.capacity())
        file.parentFile?.mkdirs()
        file.writeBytes(header.array() + data.array())
        return file
    }

    /** Runs ffmpeg with these arguments and fails the test when it fails. */
    fun ffmpeg(vararg args: String) {
        val session = FFmpegKit.executeWithArguments(arrayOf("-y", "-v", "error", *args))
        assertTrue(session.output, ReturnCode.isSuccess(session.returnCode))
    }

    /** The file's audio decoded to mono 16-bit samples at rate. */
    fun samples(file: File, rate: Int = 44100): ShortArray {
        val raw = File(file.parentFile, file.name + ".raw")
        ffmpeg("-i", file.path, "-ac", "1", "-ar", rate.toString(), "-f", "s16le", "-acodec", "pcm_s16le", raw.path)
        val buffer = ByteBuffer.wrap(raw.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        raw.delete()
        return ShortArray(buffer.remaining() / 2) { buffer.short }
    }

    fun rms(samples: ShortArray): Double = sqrt(samples.sumOf { it.toDouble() * it } / samples.size)

    fun durationMs(file: File): Long = XBFfmpegSDK.getMediaInfo(file.path).durationMs

    /** Runs the main looper (and its clock) until condition holds; ffmpeg works on its own thread. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Waits until activity has started FinishActivity and returns the file it shows. */
    fun awaitFinishScreen(activity: Activity): File {
        waitFor("the result screen") {
            generateSequence { shadowOf(activity).nextStartedActivity }
                .any { it.component?.className == FinishActivity::class.java.name }
        }
        return File(FinishActivity.videoInfo.filePath)
    }
}
