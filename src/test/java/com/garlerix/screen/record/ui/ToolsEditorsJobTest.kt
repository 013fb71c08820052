/*
 * Drives each audio editor of the tools tab on a generated tone and checks the file returned by
 * awaitFinishScreen: its name, length, format, bit rate, channel count, sample order, or loudness
 * as rms over its samples. Screens receive their input through static fields, through createIntent
 * or newIntent, or through onPicked calls made as the picker would make them. Settings are changed
 * on the real views before the save control is clicked. One test spends the free allowance on
 * RecordCountManager and restores it in finally, and another installs ShadowDeviceEqualizer so the
 * equalizer screen gets bands.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import android.media.audiofx.Equalizer
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.feature.RecordCountManager
import com.garlerix.screen.record.feature.picker.AudioPickerUtils
import com.garlerix.screen.record.feature.picker.PickerDataUtils
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.tools.ToolsHelper
import com.garlerix.screen.record.ui.ToolsJobSupport.awaitFinishScreen
import com.garlerix.screen.record.ui.ToolsJobSupport.durationMs
import com.garlerix.screen.record.ui.ToolsJobSupport.ffmpeg
import com.garlerix.screen.record.ui.ToolsJobSupport.rms
import com.garlerix.screen.record.ui.ToolsJobSupport.samples
import com.garlerix.screen.record.ui.ToolsJobSupport.tone
import com.garlerix.screen.record.ui.ToolsJobSupport.waitFor
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional

/**
 * Jobs 40-47 of the tools tab: speed, reverse, convert, merge, background music, compress,
 * equalizer and parameters, each from its screen's start to the file on the result screen.
 */
@RunWith(RobolectricTestRunner::class)
class ToolsEditorsJobTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun app() {
        ToolsJobSupport.consented()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    }

    /**
     * This is a getter, so it always reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The !! fails the test at once if no info can be read for the file.
     */
    private fun info(file: File) = VideoDataUtils.getAudioInfo(file.path)!!

    /**
     * The picker's Music tab as the app fills it: the clips of assets/background_music, copied
     * whole into the background folder. The copy runs once a process
     * (AudioPickerUtils.assetsCopied), on PickerDataUtils' own start-up load or on this call,
     * whichever comes first; a copy made for an earlier test's folder is made again here.
     */
    private fun musicTab(): List<VideoInfo> {
        // Each asset name is mapped to its byte size; a copy must match these sizes exactly, so a
        // half-written copy keeps the wait going.
        val clips = app.assets.list("background_music")!!
            .associateWith { name -> app.assets.open("background_music/$name").use { it.readBytes().size.toLong() } }
        assertTrue(clips.isNotEmpty())
        // Resetting the flag forces a fresh copy into the folder the current test uses.
        AudioPickerUtils.assetsCopied = false
        var music = emptyList<VideoInfo>()
        waitFor("the background music") {
            // The list is reloaded on each poll, and the last load that matched the assets is the
            // one returned.
            music = PickerDataUtils.loadVideoInfos(UIUtils.getString(R.string.background_music_format), null)
            music.associate { File(it.filePath).let { file -> file.name to file.length() } } == clips
        }
        return music
    }

    @Test
    fun speedTwoHalvesTheDuration() {
        // The screen reads its source from the static sourcePath, so it is set before the activity
        // is built.
        ChangeSpeedActivity.sourcePath = tone(File(tmp.root, "talk.wav"), 4.0).path
        val activity = Robolectric.buildActivity(ChangeSpeedActivity::class.java).setup().get()
        activity.findViewById<SeekBar>(R.id.sb_speed).progress = 19 // (19 + 1) / 10 = 2.0x

        activity.findViewById<View>(R.id.iv_save).performClick()

        val saved = awaitFinishScreen(activity)
        // The saved name adds -edit and keeps the source extension.
        assertEquals("talk-edit.wav", saved.name)
        // 4 s played at 2.0x must come out at 2000 ms, within 80 ms either way.
        assertEquals(2000.0, durationMs(saved).toDouble(), 80.0)
    }

    @Test
    fun reverseWritesTheSamplesBackwards() {
        val source = tone(File(tmp.root, "rev.wav"), 1.0, freq = 330.0)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        // reverseVoice is called directly on a plain activity, so no reverse screen is involved.
        ToolsHelper.reverseVoice(host, source.path, null)

        val saved = awaitFinishScreen(host)
        val input = samples(source)
        val output = samples(saved)
        assertEquals(input.size, output.size)
        // Output sample i must equal input sample n-1-i within 1, which allows for rounding in the
        // round trip.
        assertTrue(input.indices.all { Math.abs(output[it] - input[input.size - 1 - it]) <= 1 })
        // This rules out output identical to the input, which could still pass the mirror check
        // for a symmetric signal.
        assertNotEquals(input.toList(), output.toList())
    }

    @Test
    fun convertWritesTheChosenFormat() {
        val source = tone(File(tmp.root, "conv.wav"), 1.0)
        val activity = Robolectric.buildActivity(ConvertFormatActivity::class.java,
            ConvertFormatActivity.createIntent(app, info(source)))
            .setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        // MP3's index in AudioFormat.ALL is its row in the format list.
        val mp3 = AudioFormat.ALL.indexOf(AudioFormat.MP3)
        // Rows exist only after layout, so the test polls for the view holder before clicking it.
        waitFor("the format list") { list.findViewHolderForAdapterPosition(mp3) != null }
        list.findViewHolderForAdapterPosition(mp3)!!.itemView.findViewById<View>(R.id.tv_format).performClick()

        activity.findViewById<View>(R.id.tv_confirm).performClick()

        val saved = awaitFinishScreen(activity)
        // Conversion swaps the extension without adding -edit: conv.wav becomes conv.mp3.
        assertEquals("conv.mp3", saved.name)
        assertEquals(AudioFormat.MP3, XBFfmpegSDK.getAudioFormat(saved.path))
    }

    @Test
    fun mergedDurationIsTheSum() {
        MergeAudioActivity.currentVideoInfo = info(tone(File(tmp.root, "first.wav"), 1.0))
        val activity = Robolectric.buildActivity(MergeAudioActivity::class.java).setup().get()
        // "+" after the first block opens the picker; the picked file comes back through onPicked
        activity.onPlusClicked(1)
        // The second clip is 2 s at 660 Hz; 1 s + 2 s gives the 3000 ms checked below, and the
        // name comes from the first clip plus -merge.
        activity.onPicked("audio_merge", arrayListOf(info(tone(File(tmp.root, "second.wav"), 2.0, freq = 660.0))))

        activity.findViewById<View>(R.id.iv_save).performClick()

        val saved = awaitFinishScreen(activity)
        assertEquals("first-merge.wav", saved.name)
        assertEquals(3000.0, durationMs(saved).toDouble(), 80.0)
    }

    @Test
    fun backgroundMusicIsMixedIn() {
        // Amplitude 0.2 leaves room for the mixed-in music to raise the level.
        val source = tone(File(tmp.root, "voice.wav"), 2.0, freq = 440.0, amplitude = 0.2)
        val activity = backgroundMusicScreen(source)
        // one of the app's own clips, as the picker's Music tab lists it
        val melody = musicTab().single { File(it.filePath).name == "simple_melody.mp3" }
        activity.onPicked("audio_background_music", arrayListOf(melody))

        activity.findViewById<View>(R.id.iv_save).performClick()

        val saved = awaitFinishScreen(activity)
        // The mix keeps the voice's 2 s length rather than the melody's.
        assertEquals(2000.0, durationMs(saved).toDouble(), 100.0)
        // An rms more than 1.25 times the voice's shows that the music was actually added.
        assertTrue(rms(samples(saved)) > 1.25 * rms(samples(source)))
    }

    @Test
    fun fadedBackgroundIsSilentAtBothEnds() {
        val source = tone(File(tmp.root, "speech.wav"), 4.0, freq = 440.0, amplitude = 0.2)
        val activity = backgroundMusicScreen(source)
        activity.onPicked("audio_background_music",
            arrayListOf(info(tone(File(tmp.root, "hum.wav"), 4.0, freq = 660.0, amplitude = 0.2))))
        // This click turns on fading for the background track.
        activity.findViewById<View>(R.id.rl_background_fade).performClick()

        activity.findViewById<View>(R.id.iv_save).performClick()

        val saved = samples(awaitFinishScreen(activity))
        val voice = rms(samples(source).copyOfRange(0, 2205))
        // Both the first and the last 2205 samples must match the voice alone within 5%, so the
        // background is silent at both ends.
        assertEquals(voice, rms(saved.copyOfRange(0, 2205)), 0.05 * voice)
        assertEquals(voice, rms(saved.copyOfRange(saved.size - 2205, saved.size)), 0.05 * voice)
        // In the 4410-sample window from 86000 on, the faded-in music must lift the level above
        // 1.25 times the voice.
        assertTrue(rms(saved.copyOfRange(86000, 90410)) > 1.25 * voice)
    }

    private fun backgroundMusicScreen(source: File) = Robolectric.buildActivity(AudioBackgroundMusicActivity::class.java,
        AudioBackgroundMusicActivity.newIntent(app, source.path)).setup().get()

    @Test
    fun compressLowersTheBitRate() {
        val wav = tone(File(tmp.root, "big.wav"), 2.0)
        val source = File(tmp.root, "big.mp3")
        // The source is an MP3 at 192 kb/s, so the compressed file must come in under 96 kb/s.
        ffmpeg("-i", wav.path, "-ab", "192k", source.path)
        AudioCompressActivity.audioPath = source.path
        val activity = Robolectric.buildActivity(AudioCompressActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.tv_save).performClick()

        val saved = awaitFinishScreen(activity)
        assertTrue(saved.name.endsWith(".mp3"))
        assertTrue(XBFfmpegSDK.getMediaInfo(saved.path).bitRate < XBFfmpegSDK.getMediaInfo(source.path).bitRate / 2)
    }

    @Test
    fun usedUpFreeSavesBlockTheSave() {
        // today's one free use is spent and the user is no member
        val counts = RecordCountManager.getInstance()
        counts.mLevelDays.add(-1)
        counts.mLevelMaxCounts.add(1)
        val spent = counts.mLastCount
        counts.mLastCount = 1
        // The finally block clears both lists and restores mLastCount, so later tests see the
        // counter as it was.
        try {
            AudioCompressActivity.audioPath = tone(File(tmp.root, "free.wav"), 1.0).path
            val activity = Robolectric.buildActivity(AudioCompressActivity::class.java).setup().get()

            activity.findViewById<View>(R.id.tv_save).performClick()

            // After idling, no activity has started and the only file beginning with free is the
            // source, so nothing was saved beside it.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(activity).nextStartedActivity)
            assertEquals(listOf("free.wav"), tmp.root.list()!!.filter { it.startsWith("free") })
        } finally {
            counts.mLevelDays.clear()
            counts.mLevelMaxCounts.clear()
            counts.mLastCount = spent
        }
    }

    /** A device equalizer: 5 bands at 60 Hz..14 kHz, levels -15..+15 dB, all flat at first. */
    @Implements(Equalizer::class)
    class ShadowDeviceEqualizer : ShadowEqualizer() {
        override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
            // The duplicate reads in native order without moving the caller's buffer; the first
            // int is the parameter id and the second is the band index.
            val param = parameter.duplicate().order(ByteOrder.nativeOrder())
            val value = when (param.getInt(0)) {
                Equalizer.PARAM_LEVEL_RANGE -> ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                    .putShort(-1500).putShort(1500)
                Equalizer.PARAM_CENTER_FREQ -> ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                    .putInt(intArrayOf(60_000, 230_000, 910_000, 3_600_000, 14_000_000)[param.getInt(4)])
                // The level is a 2-byte 0 mB for every band, so all bands start flat.
                Equalizer.PARAM_BAND_LEVEL -> ByteBuffer.allocate(2).putShort(0)
                else -> return super.getDefaultParameter(parameter)
            }
            // The backing array is wrapped in a new buffer, so the caller reads from position 0.
            return Optional.of(ByteBuffer.wrap(value.array()))
        }
    }

    @Test
    @Config(shadows = [ShadowDeviceEqualizer::class])
    fun equalizerBandsChangeTheLevel() {
        val source = tone(File(tmp.root, "eq.wav"), 2.0, freq = 1000.0, amplitude = 0.1)
        AudioEQActivity.audioPath = source.path
        val activity = Robolectric.buildActivity(AudioEQActivity::class.java).setup().get()
        // the bands appear once the player is prepared; every band at its top gain
        val bands = activity.findViewById<LinearLayout>(R.id.ll_container)
        // More than one child means the bands have been added once the player was prepared.
        waitFor("the equalizer bands") { bands.childCount > 1 }
        for (i in 0 until bands.childCount) {
            // The ?.let skips children without a level seek bar.
            bands.getChildAt(i).findViewById<SeekBar>(R.id.sb_level)?.let { it.progress = it.max }
        }

        activity.findViewById<View>(R.id.tv_save).performClick()

        val saved = awaitFinishScreen(activity)
        // More than twice the rms means over 6 dB of gain from the raised bands.
        assertTrue(rms(samples(saved)) > 2 * rms(samples(source)))
    }

    @Test
    fun adjustParamsWritesTheChosenChannels() {
        val source = tone(File(tmp.root, "mono.wav"), 1.0)
        // the file's own values, as the device reads them: sample rate, channels, bit rate
        val info = info(source).apply { width = 44100; height = 1; cachedSize = 705600 }
        val activity = Robolectric.buildActivity(AdjustParamsActivity::class.java,
            AdjustParamsActivity.createIntent(app, info)).setup().get()
        // This selects two channels for the output.
        activity.findViewById<View>(R.id.tv_double_channel).performClick()

        activity.findViewById<View>(R.id.tv_ok).performClick()

        val saved = awaitFinishScreen(activity)
        assertEquals(2, XBFfmpegSDK.getMediaInfo(saved.path).channels)
        // Only the channel count was changed, so the sample rate stays at 44100.
        assertEquals(44100, XBFfmpegSDK.getMediaInfo(saved.path).sampleRate)
    }
}
