/*
 * Runs real ffmpeg work through the XBFfmpegSDK singleton on tone files written by
 * ToolsJobSupport.tone, then measures each output with getMediaInfo. The private run helper
 * installs a new IFfmpegCallback and applies a block that sets inputFile, outputFile and sometimes
 * mediaInfo on the singleton before it calls one operation. It then polls until a callback
 * arrives. Durations are compared with a 30 ms tolerance for WAV outputs and 80 ms for the others.
 */
package com.dream.era.media.ffmpeg

import android.os.Looper
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.ui.ToolsJobSupport.tone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** ffmpeg operations of XBFfmpegSDK (tools jobs 24-47) on tones the test writes. */
@RunWith(RobolectricTestRunner::class)
class XBFfmpegSDKTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun convertsWavToEachKindOfOutput() {
        // The space in the name checks that such paths reach ffmpeg intact. The tone is 2 s of
        // stereo.
        val wav = tone(File(tmp.root, "a b.wav"), 2.0, channels = 2)
        for (format in listOf(AudioFormat.MP3, AudioFormat.M4A, AudioFormat.OGG, AudioFormat.FLAC)) {
            val out = File(tmp.root, "out" + format.getExtension(true))
            val result = run {
                inputFile = wav
                outputFile = out
                audioFormat = format
                convert()
            }
            // convert must hand back, through onSuccess, the very file that was set as output.
            assertEquals(out, result)
            val info = XBFfmpegSDK.getMediaInfo(out.path)
            assertEquals(format, XBFfmpegSDK.getAudioFormat(out.path))
            // Each format must keep both channels and the 2000 ms length.
            assertEquals(2, info.channels)
            assertEquals(2000.0, info.durationMs.toDouble(), 80.0)
        }
    }

    @Test
    fun cutWithSpeedKeepsTheRangeAtTheNewSpeed() {
        val wav = tone(File(tmp.root, "in.wav"), 3.0)
        val out = File(tmp.root, "cut.mp3")
        run {
            inputFile = wav
            outputFile = out
            mediaInfo = XBFfmpegSDK.getMediaInfo(wav.path)
            // The range 500 to 2500 ms is 2000 ms of source; at speed 2 it lasts 1000 ms, as
            // checked below.
            cutAudioWithSpeed(500, 2f, 2500)
        }
        assertEquals(1000.0, XBFfmpegSDK.getMediaInfo(out.path).durationMs.toDouble(), 80.0)
    }

    @Test
    fun cutWithSpeedTakesTheRangeInSourceTime() {
        val wav = tone(File(tmp.root, "in.wav"), 3.0)
        val out = File(tmp.root, "cut.mp3")
        run {
            inputFile = wav
            outputFile = out
            // 0 to 1000 ms of source at double speed gives 500 ms. Had the range been taken in
            // output time, the result would be 1000 ms.
            cutAudioWithSpeed(0, 2f, 1000)
        }
        assertEquals(500.0, XBFfmpegSDK.getMediaInfo(out.path).durationMs.toDouble(), 80.0)
    }

    @Test
    fun deleteModeRemovesTheRangeAndSplitGivesBothHalves() {
        val wav = tone(File(tmp.root, "in.wav"), 3.0)
        val out = File(tmp.root, "del.wav")
        run {
            inputFile = wav
            outputFile = out
            // Delete mode removes 1000 to 2500 ms of the 3000 ms file and keeps 0 to 1000 and 2500
            // to 3000, which is 1500 ms in all.
            cutSaveOrDelete(1000, 2500, 3000, true, tmp.root)
        }
        assertEquals(1500.0, XBFfmpegSDK.getMediaInfo(out.path).durationMs.toDouble(), 30.0)

        val left = File(tmp.root, "in-l.wav")
        val right = File(tmp.root, "in-r.wav")
        run {
            inputFile = wav
            outputFile = right
            // Splitting the 3000 ms tone at 1000 ms writes the first 1000 ms to the left path and
            // the remaining 2000 ms to the right.
            split(1000, left.path, right.path)
        }
        assertEquals(1000.0, XBFfmpegSDK.getMediaInfo(left.path).durationMs.toDouble(), 30.0)
        assertEquals(2000.0, XBFfmpegSDK.getMediaInfo(right.path).durationMs.toDouble(), 30.0)
    }

    @Test
    fun mergesThroughAConcatListAndByResampling() {
        val a = tone(File(tmp.root, "a.wav"), 1.0)
        // The apostrophe in the name exercises the quoting in the concat list.
        val b = tone(File(tmp.root, "b'x.wav"), 2.0)
        val list = File(tmp.root, "list.txt")
        // Each line of the list reads file '<path>'. An apostrophe inside a path is closed,
        // escaped and reopened as '\''.
        list.writeText(listOf(a, b).joinToString("") { "file '" + it.path.replace("'", "'\\''") + "'\n" })
        val merged = File(tmp.root, "merged.wav")
        run {
            inputFile = a
            outputFile = merged
            mergeFromFile(list.path)
        }
        // 1 s and 2 s tones of the same format join to 3000 ms.
        assertEquals(3000.0, XBFfmpegSDK.getMediaInfo(merged.path).durationMs.toDouble(), 30.0)

        // c is 22050 Hz stereo. mergeWithList brings both inputs to the 44100 Hz it is given, and
        // two 1 s tones give 2000 ms.
        val c = tone(File(tmp.root, "c.wav"), 1.0, rate = 22050, channels = 2)
        val merged2 = File(tmp.root, "merged2.mp3")
        run {
            inputFile = a
            outputFile = merged2
            mergeWithList(44100, listOf(a.path, c.path))
        }
        val info = XBFfmpegSDK.getMediaInfo(merged2.path)
        assertEquals(44100, info.sampleRate)
        assertEquals(2000.0, info.durationMs.toDouble(), 80.0)
    }

    @Test
    fun equalizerFilterStringAndFullCommandBothRun() {
        val wav = tone(File(tmp.root, "in.wav"), 1.0)
        val eq = File(tmp.root, "in-eq.wav")
        run {
            inputFile = wav
            outputFile = eq
            // A filter string of two equalizer bands; the output keeps the 1000 ms length.
            execute("equalizer=f=60:t=h:w=3000:g=3,equalizer=f=230:t=h:w=3000:g=-2")
        }
        assertEquals(1000.0, XBFfmpegSDK.getMediaInfo(eq.path).durationMs.toDouble(), 30.0)

        val video = File(tmp.root, "v.mp4")
        // A full argument list: a black 320x180 video from lavfi plus the tone as audio, ended by
        // -shortest when the 1 s tone runs out. The paths are wrapped in double quotes because
        // argumentsToString joins the arguments with spaces.
        val command = arrayOf("-f", "lavfi", "-i", "color=c=black:s=320x180:r=15", "-i", "\"" + wav.path + "\"",
            "-c:v", "mpeg4", "-qscale:v", "3", "-c:a", "aac", "-shortest", "\"" + video.path + "\"")
        run {
            inputFile = wav
            outputFile = video
            execute(com.arthenica.ffmpegkit.FFmpegKitConfig.argumentsToString(command))
        }
        val info = XBFfmpegSDK.getMediaInfo(video.path)
        assertTrue(info.hasVideo)
        // The output must be recognised as a video with an .mp4 suffix.
        assertEquals(".mp4", info.getSuffix(true))
    }

    @Test
    fun failureReachesOnErrorAndUnknownFilesHaveNoFormat() {
        val missing = File(tmp.root, "missing.mp3")
        var code = 0
        // With expectError set, run skips its success checks. onError's totalTime is what reaches
        // the lambda, and it must not be 0.
        val result = run(expectError = { code = it }) {
            inputFile = missing
            outputFile = File(tmp.root, "x.mp3")
            // reverse on a file that does not exist must fail through onError and return no file.
            reverse()
        }
        assertNull(result)
        assertTrue(code != 0)
        val text = File(tmp.root, "t.mp3").apply { writeText("not audio") }
        // A text file named .mp3 has no format, so the extension alone does not decide; a null
        // path also gives null.
        assertNull(XBFfmpegSDK.getAudioFormat(text.path))
        assertNull(XBFfmpegSDK.getAudioFormat(null))
    }

    /** Runs one SDK operation and waits for its callback on the main looper. */
    private fun run(expectError: ((Int) -> Unit)? = null, setup: XBFfmpegSDK.() -> Unit): File? {
        // Written in the callback and read by the loop. Both run on the test thread, because
        // idling the main looper under Robolectric runs the callback there.
        var done = false
        var result: File? = null
        var error: String? = null
        val sdk = XBFfmpegSDK.getInstance()
        // Each call installs a new callback on the singleton, replacing the one set before.
        sdk.callback = object : IFfmpegCallback {
            override fun onSuccess(file: File?) {
                // Success must be delivered on the main looper, not on ffmpeg's worker thread.
                assertTrue(Looper.myLooper() == Looper.getMainLooper())
                result = file
                done = true
            }

            override fun onProgress(progress: Long) {}

            override fun onError(status: String?, progress: Long, totalTime: Int, e: Exception?) {
                error = status
                // totalTime is handed to expectError, and done is set after it so that the
                // lambda's result is in place when the loop exits.
                expectError?.invoke(totalTime)
                done = true
            }
        }
        // Runs the block with the singleton as receiver, so inputFile and the operation name the
        // SDK's own members.
        sdk.setup()
        val end = System.currentTimeMillis() + 60_000
        // Sleeps, then idles: ffmpeg works on other threads and posts its result to the main
        // looper, which only runs when idled. The limit is 60 seconds.
        while (!done && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("no callback", done)
        // Only runs that expect success require no error status and a non-empty output file.
        if (expectError == null) {
            assertNull(error, error)
            assertNotNull(result)
            assertTrue(result!!.length() > 0)
        }
        return result
    }
}
