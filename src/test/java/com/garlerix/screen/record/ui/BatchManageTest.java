/*
 * Drives the batch screen end to end on two generated tone files in the app's audio folder. The
 * test opens the Files tab and follows the activity it started into the batch screen. There it
 * selects all, saves to the public Music folder and deletes through the confirmation dialog. The
 * save is checked by comparing file bytes. The delete is checked by ClearCacheManager holding both
 * paths while the source file still exists on disk. ListJobsSupport owns the shared setup, so
 * freshStart comes first and close runs after the test.
 */
package com.garlerix.screen.record.ui;

import static com.garlerix.screen.record.ui.ListJobsSupport.await;
import static com.garlerix.screen.record.ui.ToolsJobSupport.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;

import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.sound.record.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 23: from the Files tab's "Select", select all, save the selection to Music/ARecorder, then move it to the trash. */
@RunWith(RobolectricTestRunner.class)
public class BatchManageTest {

    /**
     * JUnit runs this after each test, passed or failed, so state opened through ListJobsSupport
     * does not carry into the next test.
     */
    @After
    public void close() {
        ListJobsSupport.close();
    }

    @Test
    public void savesAllToMusicThenMovesThemToTheTrash() throws Exception {
        ListJobsSupport.freshStart();
        File wavDir = AudioFileUtil.getWavDir(RuntimeEnvironment.getApplication());
        File one = tone(new File(wavDir, "one.wav"), 0.3);
        File two = tone(new File(wavDir, "two.wav"), 0.4);
        // The two files' modified times now differ by 60 000 ms, so their order is fixed;
        // openAudioTab is given the names two first, then one.
        two.setLastModified(one.lastModified() + 60_000);
        MainActivity main = ListJobsSupport.openAudioTab("two", "one");
        // "Select" on the Files tab opens the batch screen.
        main.findViewById(R.id.ll_batch).performClick();
        // The batch screen is built from the intent the main screen really started, so it gets the
        // extras the Files tab sends.
        VideoManagerActivity manager = ListJobsSupport.start(VideoManagerActivity.class, shadowOf(main).getNextStartedActivity());
        manager.findViewById(R.id.tv_all).performClick();
        manager.findViewById(R.id.tv_save).performClick();
        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "ARecorder");
        // Saving finishes off the test thread, so the wait ends only when two.wav exists and the
        // result view is shown; one.wav is then compared byte for byte with its source.
        await(() -> new File(music, "two.wav").exists() && manager.tvResult.isShown());
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(music, "one.wav").toPath()));

        manager.findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_ok).performClick();
        // After the confirmation, both paths are recorded by ClearCacheManager while one.wav still
        // exists; the batch list empties asynchronously, hence the final wait.
        assertTrue(ClearCacheManager.containsPath(one.getAbsolutePath()));
        assertTrue(ClearCacheManager.containsPath(two.getAbsolutePath()));
        assertTrue(one.exists());
        await(() -> manager.videos.isEmpty());
    }
}
