/*
 * Fills the app's WAV folder with three tones, marks two of them as trashed in ClearCacheManager,
 * and backdates one of those by eight days. It then opens ClearCacheActivity. Once loading ends,
 * only the fresh entry may be listed, and the stale file must be deleted and unmarked. Clicking
 * the clear button and confirming its dialog must then delete the remaining trashed file, keep the
 * unmarked one and empty the list.
 */
package com.garlerix.screen.record.ui;

import static com.garlerix.screen.record.ui.ListJobsSupport.await;
import static com.garlerix.screen.record.ui.ToolsJobSupport.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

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

/** Job 28: the recycle bin lists trashed recordings, purges those older than 7 days, clears all. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    @After
    public void close() {
        ListJobsSupport.close();
    }

    @Test
    public void listsTrashPurgesAfterSevenDaysAndClearsAll() throws Exception {
        ListJobsSupport.freshStart();
        File wavDir = AudioFileUtil.getWavDir(RuntimeEnvironment.getApplication());
        File fresh = tone(new File(wavDir, "fresh.wav"), 0.3);
        File stale = tone(new File(wavDir, "stale.wav"), 0.3);
        // kept.wav is never added to the trash map, so clearing all must leave it on disk.
        tone(new File(wavDir, "kept.wav"), 0.3);
        ClearCacheManager.addPath(fresh.getAbsolutePath());
        // The next put replaces stale's entry with a time 8 × 24 × 3600000 = 691200000 ms in the
        // past, one day beyond the seven-day limit.
        ClearCacheManager.addPath(stale.getAbsolutePath());
        // Trashed eight days ago.
        ClearCacheManager.cachePathMap.put(stale.getAbsolutePath(), (double) (System.currentTimeMillis() - 8 * 24 * 3600_000L));

        ClearCacheActivity bin = ListJobsSupport.start(ClearCacheActivity.class, null);
        RecyclerView list = bin.findViewById(R.id.rv_list);
        // The wait requires loading to have finished as well as the count to be 1, so the purge
        // has run before the file checks below.
        await(() -> !bin.loading && list.getAdapter().getItemCount() == 1);
        assertEquals("fresh", bin.videoList.get(0).title);
        assertFalse(stale.exists());
        assertFalse(ClearCacheManager.containsPath(stale.getAbsolutePath()));

        bin.findViewById(R.id.tv_clear).performClick();
        // The clear button only opens a confirmation dialog; deletion happens when its ok button
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertFalse(fresh.exists());
        assertTrue(new File(wavDir, "kept.wav").exists());
        // No wait comes before this check, so the list must already be empty when the confirm
        // click returns.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
