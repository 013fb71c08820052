/*
 * Drives two extraction flows end to end. In the first, the audio track of a generated MP4 is
 * saved as MP3 from SelectVideoHandleActivity. In the second, a share link typed into
 * LinkExtractionDialog is resolved through a local page server and LinkExtractionServer to the
 * audio file that the page names. Each test ends at awaitFinishScreen, and the file it returns is
 * checked for its name, format and length, or for its exact bytes. The two servers sit in nullable
 * fields so that servers() can stop whichever one was started, even after a failed assertion.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.ToolsJobSupport.awaitFinishScreen
import com.garlerix.screen.record.ui.ToolsJobSupport.durationMs
import com.garlerix.screen.record.ui.ToolsJobSupport.ffmpeg
import com.garlerix.screen.record.ui.ToolsJobSupport.tone
import com.garlerix.screen.record.ui.dialog.ImportAudioDialog
import com.garlerix.screen.record.ui.dialog.LinkExtractionDialog
import com.garlerix.sound.record.R
import com.sun.net.httpserver.HttpServer
import example.promptservice.LinkExtractionServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.net.InetAddress
import java.net.InetSocketAddress

/** Jobs 33 and 34: audio taken out of a video file, and out of a shared link's page. */
@RunWith(RobolectricTestRunner::class)
class ExtractionJobTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards; every generated clip
     * and encoded file lives in it.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * This stays null in the video test, so the ?. calls in servers() skip it there.
     */
    private var site: HttpServer? = null
    private var extractor: LinkExtractionServer? = null

    @Before
    fun app() {
        ToolsJobSupport.consented()
        // Every player the screens create reports a 2000 ms duration and no preparation delay,
        // which matches the 2 s clip built in the video test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    }

    @After
    fun servers() {
        // stop(0) closes the page server without waiting for exchanges that are still open.
        site?.stop(0)
        extractor?.stop()
        // This removes the extractor address set in the link test, so it does not reach later
        // tests in the same JVM.
        System.clearProperty("promptservice.base_url")
    }

    @Test
    fun videoGivesItsAudioAsMp3() {
        val video = File(tmp.root, "clip.mp4")
        // lavfi's colour source has no end, so -shortest stops the file with the 2 s tone; the
        // final ±150 ms duration check relies on that length.
        ffmpeg("-f", "lavfi", "-i", "color=c=black:s=160x120:r=10", "-i", tone(File(tmp.root, "a.wav"), 2.0).path,
            "-c:v", "mpeg4", "-c:a", "aac", "-shortest", video.path)
        // The screen takes its video from this static field, so it must be set before the activity
        // is built.
        SelectVideoHandleActivity.videoInfo = VideoInfo().apply { filePath = video.path }
        val activity = Robolectric.buildActivity(SelectVideoHandleActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.tv_ok).performClick()

        val saved = awaitFinishScreen(activity)
        // The output keeps the source's base name with an mp3 extension: clip.mp4 becomes
        // clip.mp3.
        assertEquals("clip.mp3", saved.name)
        val info = XBFfmpegSDK.getMediaInfo(saved.path)
        assertEquals(AudioFormat.MP3, XBFfmpegSDK.getAudioFormat(saved.path))
        assertFalse(info.hasVideo)
        assertEquals(2000.0, durationMs(saved).toDouble(), 150.0)
    }

    @Test
    fun sharedLinkPageGivesAnAudioFile() {
        val song = File(tmp.root, "served.mp3")
        // This is a 1 s tone encoded to MP3 by ffmpeg; the saved file must reproduce these exact
        // bytes.
        ffmpeg("-i", tone(File(tmp.root, "s.wav"), 1.0).path, song.path)
        // a page as a share link opens it, with its audio in the markup
        site = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/share/42") { exchange ->
                val page = "<html><head><title>Song</title></head><body><audio src=\"/media/song.mp3\"></audio></body></html>"
                // The length passed is the byte count of the page, not its character count, so the
                // declared length matches what is written.
                exchange.sendResponseHeaders(200, page.toByteArray().size.toLong())
                exchange.responseBody.use { it.write(page.toByteArray()) }
            }
            createContext("/media/song.mp3") { exchange ->
                exchange.responseHeaders.set("Content-Type", "audio/mpeg")
                exchange.sendResponseHeaders(200, song.length())
                exchange.responseBody.use { it.write(song.readBytes()) }
            }
            start()
        }
        // The extractor's address is stored in the system property before any dialog is opened.
        extractor = LinkExtractionServer.start()
        System.setProperty("promptservice.base_url", extractor!!.baseUrl())
        // A plain Activity hosts the dialogs, so the flow does not go through the picker screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The callbacks do nothing; the result is read from the finish screen instead.
        val listener = object : PickerFileActivity.IPickerListener {
            override fun onPicked(toolsType: String, list: ArrayList<VideoInfo>) {}
            override fun onImported(toolsType: String, path: String) {}
            override fun onCancelled() {}
        }
        // Clicking rl_link on the shown import dialog opens the link dialog, which getLatestDialog
        // then returns.
        ImportAudioDialog(host, listener, "audio_import", false).apply { show() }
            .findViewById<View>(R.id.rl_link).performClick()
        val linkDialog = ShadowDialog.getLatestDialog() as LinkExtractionDialog
        val port = site!!.address.port
        // The URL is embedded in surrounding text, so the dialog has to find the link inside it;
        // host and port come from the bound socket.
        linkDialog.findViewById<EditText>(R.id.et_input).setText("听听这首 http://${site!!.address.address.hostAddress}:$port/share/42 复制打开")

        linkDialog.findViewById<View>(R.id.btn_extract).performClick()

        val saved = awaitFinishScreen(host)
        // Byte equality shows that the served MP3 was saved unchanged rather than re-encoded.
        assertEquals("Song-edit.mp3", saved.name)
        assertArrayEquals(song.readBytes(), saved.readBytes())
    }
}
