/*
 * Calls SystemShareUtils.shareFile on a small file in the app's wav folder and inspects the intent
 * left on the application's shadow. It must be an ACTION_SEND wrapped in ACTION_CHOOSER, carrying
 * a content uri under the app's FileProvider authority in EXTRA_STREAM and a read grant flag. A
 * second test checks that a path with no file makes shareFile return false and start nothing.
 */
package com.garlerix.screen.record.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.test.core.app.ApplicationProvider;

import com.dream.era.common.manager.CommonManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Recordings are shared as content uris of the app's FileProvider, which the receiving app may
 * read; a missing file opens no share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemShareUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        CommonManager.init(app, null);
    }

    @Test
    public void recordingIsSharedThroughTheFileProvider() throws Exception {
        // The file goes under the external Movies files directory at the wav path that
        // StoragePathsTest shows; a FileProvider only builds uris for files inside its configured
        // paths.
        File wavDir = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "iAudioRecorder/wav");
        // mkdirs returns false when the folder already exists, so this assertion also expects a
        // fresh files directory.
        assertTrue(wavDir.mkdirs());
        File recording = new File(wavDir, "talk.mp3");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{1, 2, 3});
        }

        assertTrue(SystemShareUtils.shareFile(app, recording.getAbsolutePath()));

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        assertEquals("content", stream.getScheme());
        assertEquals("com.garlerix.sound.record.fileprovider", stream.getAuthority());
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content uri without
        // holding a storage permission of its own.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The last path segment keeps the file name, so the receiver sees talk.mp3.
        assertEquals("talk.mp3", stream.getLastPathSegment());
    }

    @Test
    public void missingFileOpensNothing() {
        // This path under getFilesDir is never created, so the file does not exist.
        assertFalse(SystemShareUtils.shareFile(app, new File(app.getFilesDir(), "gone.wav").getAbsolutePath()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
