/*
 * Opens XBSurfaceActivity on a file that is registered as trashed. The test checks that the file
 * plays, shows its length and shows the delete/recover bar. It then checks that recovering removes
 * the path from ClearCacheManager, keeps the file on disk and finishes the screen. The file holds
 * 1024 zero bytes; its length comes from the media info that ShadowMediaPlayer is given for that
 * path.
 */
package com.garlerix.screen.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.sound.record.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** Job 28: a trashed recording opened from the recycle bin plays, and can be recovered. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinPreviewTest {

    @Test
    public void trashedRecordingPlaysAndRecovers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(AudioFileUtil.getWavDir(app), "trashed.mp4");
        // The contents do not matter, because the shadow player takes its duration from the
        // registered media info rather than from the file.
        Files.write(file.toPath(), new byte[1024]);
        String path = file.getAbsolutePath();
        ClearCacheManager.addPath(path);
        // 65_000 ms is 1 min 5 s, which the total-time view must show as 01:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65_000, 0));

        Intent intent = new Intent(app, XBSurfaceActivity.class).putExtra("video_file_path", path);
        XBSurfaceActivity preview = Robolectric.buildActivity(XBSurfaceActivity.class, intent).setup().get();
        // Idling the main looper lets the posted prepare and start steps run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(preview.videoView.mediaPlayer.isPlaying());
        assertEquals("01:05", preview.totalTimeView.getText().toString());
        assertEquals(View.VISIBLE, preview.deleteRecoverLayout.getVisibility());
        preview.findViewById(R.id.tv_recover).performClick();
        assertFalse(ClearCacheManager.containsPath(path));
        // Recovering only unmarks the path; the file itself stays where it was.
        assertTrue(file.exists());
        assertTrue(preview.isFinishing());
    }
}
