/*
 * Runs the three speech screens under Robolectric on real audio. espeak-ng speaks English into WAV
 * files, ShadowAudioRecord feeds those samples in as the microphone, and the tests read the
 * recognised text, the transcript and WAV files saved for each recording, and what the shadow TTS
 * engine was asked to speak or write. The file tests go through fileToText, which builds
 * AudioFileToTextActivity, confirms the free-use dialog and waits for recognition to stop. Each
 * test begins with initSdk after the initialized flag is cleared, and the microphone source is
 * cleared after each test so it does not carry over.
 */
package com.garlerix.screen.record.ui

import android.Manifest
import android.speech.tts.TextToSpeech
import android.widget.EditText
import android.widget.TextView
import com.garlerix.screen.record.app.ContextManager
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.ui.ToolsJobSupport.samples
import com.garlerix.screen.record.ui.ToolsJobSupport.tone
import com.garlerix.screen.record.ui.ToolsJobSupport.waitFor
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Jobs 48 (real-time speech to text), 49 (speech to text of a file) and 50 (text to speech), from
 * the screens to the recogniser's text, the saved files and the TTS engine.
 */
@RunWith(RobolectricTestRunner::class)
class SpeechJobsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * This is a getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Past the privacy dialog, as every launch after the first. */
    @Before
    fun consented() {
        // The flag is cleared first so that initSdk repeats its start-up in this test.
        ContextManager.initialized = false
        (app as XBApplication).initSdk()
    }

    @After
    fun microphone() = ShadowAudioRecord.clearSource()

    /** English speech synthesised by espeak-ng into a WAV file. */
    private fun speech(file: File, text: String = "hello world the weather is nice today"): File {
        // espeak-ng runs as an external process with the en-us+m3 voice; the asserted exit code 0
        // means the tests need it installed and on the path.
        assertEquals(0, ProcessBuilder("espeak-ng", "-v", "en-us+m3", "-w", file.path, text).start().waitFor())
        return file
    }

    /** Confirms the non-VIP dialog that offers the free allowance. */
    private fun confirmFreeUse() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()

    /** durationMs: the length the device's media extractor reports (Robolectric's gives none). */
    private fun fileToText(file: File, durationMs: Long = 0): AudioFileToTextActivity {
        // The given duration replaces the one getAudioInfo read, so a test can present 61 s or 120
        // minutes to the screen's limits whatever the real length is.
        val info = VideoDataUtils.getAudioInfo(file.path)!!.apply { this.durationMs = durationMs }
        val activity = Robolectric.buildActivity(AudioFileToTextActivity::class.java,
            AudioFileToTextActivity.createIntent(app, info)).setup().get()
        // This polls until a dialog is showing; the ?. covers the moment before any dialog exists.
        waitFor("the free-use dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        confirmFreeUse()
        // Finished means recognition has stopped and the view holds some text, which may be the
        // empty-text message.
        waitFor("the recogniser") { !activity.recognizing && activity.textView!!.text.isNotEmpty() }
        return activity
    }

    @Test
    fun fileToTextShowsAndSavesTheRecognisedSpeech() {
        val activity = fileToText(speech(File(tmp.root, "talk.wav")))
        val text = activity.textView!!.text.toString()
        // Only lowercase letters, apostrophes and spaces are allowed, so any recognised English
        // passes without the test pinning the exact words.
        assertTrue(text, text.matches(Regex("[a-z' ]+")))
        // The counter shows the character count of the text: 10 characters show as "10".
        assertEquals(text.length.toString(), activity.textSizeText!!.text.toString())
        // getTextFile derives the transcript path from the source path; the file is written later,
        // so its existence is polled for.
        val saved = AudioFileUtil.getTextFile(app, File(tmp.root, "talk.wav").path)
        waitFor("the transcript") { saved.exists() }
        assertEquals(text, saved.readText().trim())
    }

    @Test
    fun fileLongerThanTheFreeTimeIsClippedAndAToneGivesNoText() {
        // The tone is 61 s long at 16 kHz, one second over the free time. Output in the edit temp
        // folder shows a clip was cut, and a pure tone must yield the text_is_empty string.
        val activity = fileToText(tone(File(tmp.root, "long.wav"), 61.0, rate = 16000), 61_000)
        assertEquals(AudioFileUtil.getEditTempDir(app), File(activity.outputPath!!).parentFile)
        assertEquals(app.getString(R.string.text_is_empty), activity.textView!!.text.toString())
    }

    @Test
    fun sourceOverTheDurationLimitIsRecognisedFromItsClip() {
        // A length of 120 × 60000 = 7200000 ms is reported for a few seconds of speech; the screen
        // must still produce words from its clip.
        val activity = fileToText(speech(File(tmp.root, "lecture.wav")), 120 * 60_000L)
        val text = activity.textView!!.text.toString()
        assertTrue(text, text.matches(Regex("[a-z' ]+")))
    }

    @Test
    fun realtimeTextRecordsTheMicrophoneAndSavesTextAndWav() {
        // The speech is resampled to 16000 Hz shorts, the rate at which the fake microphone
        // delivers them.
        val pcm = samples(speech(File(tmp.root, "mic.wav")), 16000)
        var at = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Sleeping size/16 ms paces the reads at real time for 16 kHz: 1600 samples take
                // 100 ms.
                Thread.sleep(size / 16L)
                // Once the speech is used up, the remaining slots are filled with silence, and
                // every call reports the full size as read.
                for (i in 0 until size) data[offset + i] = if (at < pcm.size) pcm[at++] else 0
                return size
            }
        })
        // The permission is granted before the screen is built, so starting the recorder does not
        // ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(RecordingToTextActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.ll_start_recorder).performClick()
        confirmFreeUse()
        val start = System.currentTimeMillis()
        // Recordings shorter than 3 s are not saved.
        waitFor("the recognised text") {
            // at >= pcm.size means all of the speech has been fed in; more than 3500 ms keeps the
            // recording past the 3 s minimum.
            activity.tvText!!.text.isNotEmpty() && at >= pcm.size && System.currentTimeMillis() - start > 3500
        }
        val text = activity.tvText!!.text.toString()
        // The second click on the same control stops recording.
        activity.findViewById<android.view.View>(R.id.ll_start_recorder).performClick()

        waitFor("the text screen") {
            // peekNextStartedActivity leaves the intent in the queue and is polled until it names
            // the text screen.
            shadowOf(activity).peekNextStartedActivity()?.component?.className == AudioFileToTextActivity::class.java.name
        }
        val wav = File(AudioFileToTextActivity.videoInfo!!.filePath)
        assertEquals(AudioFileUtil.getWavDir(app), wav.parentFile)
        assertTrue(wav.name.startsWith("转文字-"))
        val bytes = wav.readBytes()
        // A WAV file begins with RIFF. More than a 44-byte header plus 2 bytes per speech sample
        // is expected, because silence keeps arriving until the stop click.
        assertEquals("RIFF", String(bytes, 0, 4))
        assertTrue(bytes.size > 44 + pcm.size * 2)
        assertEquals(text, AudioFileUtil.getTextFile(app, wav.path).readText().trim())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun textToSpeechSpeaksAndSavesTheTypedText() {
        val activity = Robolectric.buildActivity(TextToSpeechActivity::class.java).setup().get()
        val tts = shadowOf(activity.textToSpeech!!)
        tts.onInitListener.onInit(TextToSpeech.SUCCESS) // the engine has started
        activity.findViewById<EditText>(R.id.et_text).setText("good morning")

        activity.findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals("good morning", tts.lastSpokenText)

        activity.findViewById<TextView>(R.id.tv_save).performClick()
        assertEquals("good morning", tts.lastSynthesizeToFileText)
        val out = tts.lastSynthesizeToFile
        assertEquals(AudioFileUtil.getWavDir(app), out.parentFile)
        // The name must be the text_to_speech string, then digits, then anything, ending in .wav.
        assertTrue(out.name, out.name.matches(Regex(Regex.escape(app.getString(R.string.text_to_speech)) + "\\d+.*\\.wav")))
        // The engine writes the speech and reports the utterance done.
        speech(out, "good morning")
        // Reporting done for the utterance id audio_save must clear the speaking flag and open
        // FinishActivity on the synthesised file.
        tts.utteranceProgressListener.onDone("audio_save")
        assertTrue(!activity.speaking)
        val finish = shadowOf(activity).nextStartedActivity
        assertEquals(FinishActivity::class.java.name, finish.component!!.className)
        assertEquals(out.path, FinishActivity.videoInfo.filePath)
    }
}
