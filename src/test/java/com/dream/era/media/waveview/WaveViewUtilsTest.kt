/*
 * Writes a WAV of one loud second followed by one silent second and asks WaveViewUtils for 40 ms
 * amplitude frames over 2000 ms. It checks that frames from the loud half are high and frames from
 * the silent half are zero. The result comes back through a listener, so the test polls and runs
 * posted main-looper work.
 */
package com.dream.era.media.waveview

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.garlerix.screen.record.ui.ToolsJobSupport.wav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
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
        // Samples before index 44100 carry a sine of amplitude 20000; the rest are 0.
        val samples = ShortArray(2 * rate) { if (it < rate) (20000 * sin(2 * PI * 440 * it / rate)).toInt().toShort() else 0 }
        val audio = wav(File(tmp.root, "tone.wav"), samples, rate)

        var frames: List<Float>? = null
        var error: String? = null
        WaveViewUtils.loadFrameArray2(ApplicationProvider.getApplicationContext(), audio.path, 2000, 40, object : ILoadFrameListener {
            override fun onLoadSuccess(filePath: String, frameArray: FrameArray) {
                frames = frameArray.frames
            }

            override fun onLoadError(code: Int, msg: String) {
                error = msg
            }
        })
        val end = System.currentTimeMillis() + 20_000
        // Waits at most 20 s; idling the main looper on each pass lets callbacks posted there run.
        while (frames == null && error == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(null, error)
        val f = frames!!
        // 2000 ms / 40 ms gives 50 frames, with two either way allowed.
        assertEquals(50.0, f.size.toDouble(), 2.0)
        // Frames 2 to 22 lie inside the loud first second (frames 0 to 24); the frames nearest the
        // edges are left unchecked.
        assertTrue(f.subList(2, 23).all { it > 50 })
        assertTrue(f.subList(27, f.size).all { it == 0f })
    }
}
