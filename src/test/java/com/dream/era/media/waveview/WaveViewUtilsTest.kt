package com.dream.era.media.waveview

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/** Waveform frames of an audio file (player, editors): one amplitude per 40 ms, following the loudness. */
@RunWith(RobolectricTestRunner::class)
class WaveViewUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun framesFollowTheLoudness() {
        // 1 s of a loud tone, then 1 s of silence
        val rate = 44100
        val data = ByteBuffer.allocate(2 * rate * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until 2 * rate) {
            data.putShort(if (i < rate) (20000 * sin(2 * PI * 440 * i / rate)).toInt().toShort() else 0)
        }
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.capacity()).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data.capacity())
        val wav = File(tmp.root, "tone.wav").apply { writeBytes(header.array() + data.array()) }

        var frames: List<Float>? = null
        var error: String? = null
        WaveViewUtils.loadFrameArray2(ApplicationProvider.getApplicationContext(), wav.path, 2000, 40, object : ILoadFrameListener {
            override fun onLoadSuccess(filePath: String, frameArray: FrameArray) {
                frames = frameArray.frames
            }

            override fun onLoadError(code: Int, msg: String) {
                error = msg
            }
        })
        val end = System.currentTimeMillis() + 20_000
        while (frames == null && error == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(null, error)
        val f = frames!!
        assertEquals(50.0, f.size.toDouble(), 2.0)
        assertTrue(f.subList(2, 23).all { it > 50 })
        assertTrue(f.subList(27, f.size).all { it == 0f })
    }
}
