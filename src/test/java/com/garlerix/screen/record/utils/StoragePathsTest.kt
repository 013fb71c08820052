/*
 * Checks where AudioFileUtil puts its folders. With no storage chosen they sit under the app's
 * external Movies files directory, and with StorageUtil.currentStorage set to a card they move
 * under the card only while its state is mounted. StorageUtil.currentStorage is static, so each
 * test clears it before and after to keep a choice from carrying into the next test.
 */
package com.garlerix.screen.record.utils

import android.app.Application
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.dream.era.common.manager.CommonManager
import com.garlerix.screen.record.feature.storage.StorageBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * Recordings, texts and backgrounds live in fixed folders under the chosen storage root; an SD
 * card that is no longer mounted falls back to the internal root.
 */
@RunWith(RobolectricTestRunner::class)
class StoragePathsTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // CommonManager is initialised with the application before any AudioFileUtil call.
        CommonManager.init(app, null)
        StorageUtil.currentStorage = null
    }

    @After
    fun tearDown() {
        StorageUtil.currentStorage = null
    }

    @Test
    fun foldersSitUnderTheInternalRoot() {
        // getExternalFilesDir can return null when storage is unavailable; the !! makes the test
        // fail at once in that case.
        val root = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.absolutePath

        assertEquals(root, AudioFileUtil.getRootPath(app))
        val wavDir = AudioFileUtil.getWavDir(app)
        assertEquals(File(root, "iAudioRecorder/wav"), wavDir)
        // getWavDir also creates the folder, which isDirectory confirms.
        assertTrue(wavDir.isDirectory)
        assertEquals(File(root, "iAudioRecorder/background"), AudioFileUtil.getBackgroundDir(app))
        // The transcript of a recording is named after the whole file name.
        assertEquals(File(root, "iAudioRecorder/text/recognize/talk.mp3.txt"),
            AudioFileUtil.getTextFile(app, "/any/where/talk.mp3"))
    }

    @Test
    fun chosenCardIsUsedWhileMountedOnly() {
        val card = File(app.cacheDir, "sdcard/Movies")
        assertTrue(card.mkdirs())
        StorageUtil.currentStorage = StorageBean("SD", card.absolutePath, 0, 0, internalType = false)

        // While the card is mounted its root replaces the internal one. After MEDIA_REMOVED the
        // same stored choice is ignored and the wav folder returns to the internal root.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED)
        assertEquals(File(card, "iAudioRecorder/wav"), AudioFileUtil.getWavDir(app))

        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_REMOVED)
        val internal = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
        assertEquals(File(internal, "iAudioRecorder/wav"), AudioFileUtil.getWavDir(app))
    }
}
