package com.garlerix.screen.record.ui

import android.view.View
import android.widget.SeekBar
import com.garlerix.screen.record.ui.ToolsJobSupport.awaitFinishScreen
import com.garlerix.screen.record.ui.ToolsJobSupport.rms
import com.garlerix.screen.record.ui.ToolsJobSupport.samples
import com.garlerix.screen.record.ui.ToolsJobSupport.tone
import com.garlerix.screen.record.ui.ToolsJobSupport.waitFor
import com.garlerix.screen.record.ui.dialog.ChangeVoiceConfirmDialog
import com.garlerix.screen.record.ui.dialog.VolumeGainDialog2
import com.garlerix.sound.record.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * Jobs 37-39 on the A/B compare screens: denoise, voice change and volume, from the tile's start
 * through the processed preview to the saved "-edit" copy on the result screen.
 */
@RunWith(RobolectricTestRunner::class)
class CompareEditorsJobTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun app() {
        ToolsJobSupport.consented()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    /** As the tools tab starts the compare screens: the source set, no processed file yet. */
    private fun <T : BaseCompareActivity> start(type: Class<T>, source: File): T {
        BaseCompareActivity.originPathName = source.path
        BaseCompareActivity.denoisePathName = ""
        return Robolectric.buildActivity(type).setup().get()
    }

    /** Waits for the processed preview, then saves it. */
    private fun saveProcessed(activity: BaseCompareActivity): File {
        waitFor("the processed file") { !activity.denoisePath.isNullOrEmpty() }
        activity.findViewById<View>(R.id.iv_save).performClick()
        return awaitFinishScreen(activity)
    }

    @Test
    fun denoiseLowersNoiseEnergy() {
        val noisy = tone(File(tmp.root, "noisy.wav"), 3.0, amplitude = 0.0, noise = 0.1)
        val activity = start(CompareDenoiseActivity::class.java, noisy)

        val saved = saveProcessed(activity)

        assertEquals("noisy-edit.wav", saved.name)
        assertTrue(rms(samples(saved)) < rms(samples(noisy)) / 3)
    }

    @Test
    fun voiceChangeRaisesThePitch() {
        val source = tone(File(tmp.root, "voice.wav"), 2.0, freq = 440.0)
        val activity = start(CompareVoiceChangeActivity::class.java, source)
        // the voice dialog opens with the screen; its default voice raises the pitch 6 semitones
        val dialog = ShadowDialog.getLatestDialog() as ChangeVoiceConfirmDialog
        dialog.findViewById<View>(R.id.tv_ok).performClick()

        val out = samples(saveProcessed(activity))

        val crossings = (1 until out.size).count { (out[it - 1] < 0) != (out[it] < 0) }
        assertEquals(440.0 * Math.pow(2.0, 0.5), crossings / 2.0 * 44100 / out.size, 15.0)
    }

    @Test
    fun volumeGainRaisesTheLevel() {
        val source = tone(File(tmp.root, "quiet.wav"), 2.0, amplitude = 0.1)
        val activity = start(CompareVolumeActivity::class.java, source)
        // the gain dialog opens with the screen: +6 dB doubles the amplitude
        val dialog = ShadowDialog.getLatestDialog() as VolumeGainDialog2
        dialog.findViewById<SeekBar>(R.id.sb_mic_volume).progress = 30 + 6
        dialog.findViewById<View>(R.id.tv_confirm).performClick()

        val saved = saveProcessed(activity)

        assertEquals(2.0, rms(samples(saved)) / rms(samples(source)), 0.1)
    }
}
