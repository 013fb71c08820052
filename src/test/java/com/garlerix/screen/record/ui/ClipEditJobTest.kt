/*
 * Exercises the multi-block editor and the divide screen on generated WAV tones in a temporary
 * folder. Each editor test opens the editor on a file and clicks a tool. It then builds the
 * sub-editor from the intent the editor started for a result, and hands that result back by hand
 * through the host's shadow. Outcomes are measured as file durations, each allowed an 80 ms
 * tolerance. A MediaExtractor shadow reports real track formats probed through the ffmpeg SDK, and
 * every media player reports a fixed 2000 ms length.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.View
import android.widget.SeekBar
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.garlerix.screen.record.ui.ToolsJobSupport.awaitFinishScreen
import com.garlerix.screen.record.ui.ToolsJobSupport.durationMs
import com.garlerix.screen.record.ui.ToolsJobSupport.tone
import com.garlerix.screen.record.ui.ToolsJobSupport.waitFor
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Jobs 35 (multi-block editor with its sub-editors) and 36 (divide), from the screens' intents to
 * the files they write.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClipEditJobTest.ProbedMediaExtractor::class])
class ClipEditJobTest {
    /** MediaExtractor reads a file's audio format as on a device (here through ffprobe). */
    @Implements(MediaExtractor::class)
    class ProbedMediaExtractor : ShadowMediaExtractor() {
        /**
         * Builds one raw audio track from the probed sample rate, channel count, duration and bit
         * rate; the duration is multiplied by 1000 because KEY_DURATION is in microseconds, so
         * 4000 ms becomes 4 000 000.
         */
        @Implementation
        override fun setDataSource(path: String) {
            val info = XBFfmpegSDK.getMediaInfo(path)
            val format = MediaFormat.createAudioFormat("audio/raw", info.sampleRate, info.channels)
            format.setLong(MediaFormat.KEY_DURATION, info.durationMs * 1000)
            format.setInteger(MediaFormat.KEY_BIT_RATE, info.bitRate.toInt())
            // The track is registered with an empty byte array, so only its format can be read,
            // not its samples.
            addTrack(DataSource.toDataSource(path), format, ByteArray(0))
            super.setDataSource(path)
        }
    }

    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun players() {
        ToolsJobSupport.consented()
        // Every player created during a test reports a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The !! fails the test at once if the file cannot be read as audio info.
     */
    private fun info(file: File) = VideoDataUtils.getAudioInfo(file.path)!!

    private fun editor(file: File): EditMainActivity = Robolectric
        .buildActivity(EditMainActivity::class.java, EditMainActivity.createIntent(app, info(file))).setup().get()

    /** Hands the finished sub-editor's result back to the editor that started it. */
    private fun returnResult(host: EditMainActivity, request: Intent, sub: Activity) {
        // The wait ends once the sub-editor has called finish, so its result code and result
        // intent are set before they are read.
        waitFor("the sub-editor's result") { sub.isFinishing }
        shadowOf(host).receiveResult(request, shadowOf(sub).resultCode, shadowOf(sub).resultIntent)
    }

    @Test
    fun cutDeletesTheRangeFromTheBlock() {
        val host = editor(tone(File(tmp.root, "clip.wav"), 4.0))
        host.findViewById<View>(R.id.tv_clip).performClick()
        val request = shadowOf(host).nextStartedActivityForResult.intent
        // The sub-editor is built from the very request the host started, so it receives the
        // block's extras.
        val cut = Robolectric.buildActivity(EditAudioActivity22::class.java, request).setup().get()
        // The wave gets its length from the player service, which does not run here.
        cut.waveView!!.totalDurationMs = 4000
        // Cutting 1000 to 2500 ms out of 4000 ms removes 1500 ms, so the block's new file should
        // measure 2500 ms.
        cut.waveView!!.setCutRange(1000, 2500)

        cut.findViewById<View>(R.id.tv_cut_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        returnResult(host, request, cut)

        val block = EditMainActivity.audioBlockList[0]
        assertEquals(2500.0, durationMs(File(block.audioInfo.filePath)).toDouble(), 80.0)
        // The editor's current path must follow the block to its replaced file.
        assertEquals(block.audioInfo.filePath, host.currentPath)
    }

    @Test
    fun speedEditorReplacesTheBlock() {
        val source = tone(File(tmp.root, "speed.wav"), 4.0)
        val host = editor(source)
        host.findViewById<View>(R.id.tv_speed).performClick()
        val request = shadowOf(host).nextStartedActivityForResult.intent
        val speed = Robolectric.buildActivity(ChangeSpeedActivity2::class.java, request).setup().get()
        speed.findViewById<SeekBar>(R.id.sb_speed).progress = 19 // (19 + 1) / 10 = 2.0x

        speed.findViewById<View>(R.id.iv_save).performClick()
        returnResult(host, request, speed)

        val block = EditMainActivity.audioBlockList[0]
        assertNotEquals(source.path, block.audioInfo.filePath)
        // At 2.0x the 4000 ms source becomes 2000 ms, and the block must point at a new file
        // rather than the source.
        assertEquals(2000.0, durationMs(File(block.audioInfo.filePath)).toDouble(), 80.0)
        assertEquals(block.audioInfo.filePath, host.currentPath)
    }

    @Test
    fun saveMergesTheBlocksIntoOneFile() {
        // With no intent, the editor takes its input from these static fields, so both are set
        // before the build: no single file, and a list of two blocks.
        EditMainActivity.pendingVideoInfo = null
        EditMainActivity.pendingVideoList = listOf(
            info(tone(File(tmp.root, "a.wav"), 1.5)), info(tone(File(tmp.root, "b.wav"), 1.0, freq = 660.0)))
        val host = Robolectric.buildActivity(EditMainActivity::class.java).setup().get()

        host.findViewById<View>(R.id.tv_save).performClick()

        val saved = awaitFinishScreen(host)
        // The merged file keeps the first block's name with "-edit" added, and its length is 1500
        // + 1000 = 2500 ms.
        assertEquals("a-edit.wav", saved.name)
        assertEquals(2500.0, durationMs(saved).toDouble(), 80.0)
    }

    @Test
    fun divideSavesTwoPartsThatAddUp() {
        val source = tone(File(tmp.root, "talk.wav"), 3.0)
        val divide = Robolectric
            .buildActivity(DivideAudioActivity::class.java, DivideAudioActivity.createIntent(app, info(source))).setup().get()
        // Setting the current time to 1200 ms puts the split point there, so the first part should
        // be 1200 ms and both parts should still add up to 3000 ms.
        divide.blockLayout!!.curTime = 1200

        divide.findViewById<View>(R.id.tv_divide).performClick()
        waitFor("the split") { divide.blocks.size == 2 }
        divide.findViewById<View>(R.id.tv_save).performClick()
        waitFor("the saved parts") { divide.isFinishing }

        // Only names starting with "talk-part" count, so other files in the shared audio folder
        // are ignored; sorting by name length puts the shortest name first, and that one is
        // expected to be the 1200 ms part.
        val parts = AudioFileUtil.getWavDir(divide).listFiles()!!.filter { it.name.startsWith("talk-part") }
            .sortedBy { it.name.length }
        assertEquals(2, parts.size)
        assertEquals(1200.0, durationMs(parts[0]).toDouble(), 80.0)
        assertEquals(3000.0, parts.sumOf { durationMs(it) }.toDouble(), 80.0)
    }
}
