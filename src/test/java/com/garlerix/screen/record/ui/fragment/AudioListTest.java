/*
 * Drives the Audio tab end to end under Robolectric. The test writes short tones into the app's
 * wav folder and opens the tab through ListJobsSupport. It then filters with the search box,
 * clears the search, adds one recording and registers another with ClearCacheManager before
 * posting an update event, and finally sorts by name through the sort dialog. After each step it
 * waits on listedTitles() or MyVideoFragment.videoList, then advances the main looper's clock, so
 * the next step starts from settled state.
 */
package com.garlerix.screen.record.ui.fragment;

import static com.garlerix.screen.record.ui.ListJobsSupport.await;
import static com.garlerix.screen.record.ui.ListJobsSupport.listedTitles;
import static com.garlerix.screen.record.ui.ListJobsSupport.openAudioTab;
import static com.garlerix.screen.record.ui.ToolsJobSupport.tone;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.screen.record.ui.ListJobsSupport;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.sound.record.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Job 21: the Audio tab lists the recordings of the app's folder, searches, sorts and refreshes them. */
@RunWith(RobolectricTestRunner.class)
public class AudioListTest {

    @After
    public void close() {
        // Runs after each test, including a failed one, and hands all teardown to ListJobsSupport.
        ListJobsSupport.close();
    }

    @Test
    public void listsSearchesAndRefreshesWithoutTheTrash() throws Exception {
        ListJobsSupport.freshStart();
        File wavDir = AudioFileUtil.getWavDir(RuntimeEnvironment.getApplication());
        tone(new File(wavDir, "alpha.wav"), 0.5);
        File beta = tone(new File(wavDir, "beta.wav"), 0.5);
        // Moving beta a minute into the past makes alpha the newer file, so the first listing is
        // expected as alpha, then beta.
        beta.setLastModified(System.currentTimeMillis() - 60_000);

        MainActivity main = openAudioTab("alpha", "beta");

        // Keeps the last MyVideoFragment the activity's fragment manager holds; the search lookup
        // below needs one to be attached.
        MyVideoFragment fragment = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyVideoFragment) {
                fragment = (MyVideoFragment) f;
            }
        }
        EditText search = fragment.getView().findViewById(R.id.et_search);
        search.setText("bet");
        // Typing "bet" leaves beta as the only title that matches.
        await(() -> listedTitles().equals(List.of("beta")));
        // Advancing the clock one second lets delayed work posted by the search run before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fragment.cancelSearch();
        // Cancelling the search brings back both recordings in the fragment's static list.
        await(() -> MyVideoFragment.videoList.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A new recording shows up and one moved to the trash leaves the list on the next update.
        tone(new File(wavDir, "gamma.wav"), 0.5).setLastModified(System.currentTimeMillis() + 60_000);
        ClearCacheManager.addPath(beta.getAbsolutePath());
        // The update event on the default bus starts the reload that must drop beta and add gamma.
        EventBus.getDefault().post(new UpdateVideoEvent());
        // Gamma's time, a minute ahead, puts it before alpha, and beta no longer appears, giving
        // gamma then alpha.
        await(() -> listedTitles().equals(List.of("gamma", "alpha")));
        // This refresh was the first with the spinner: it blocks further loads for 2.2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // "Sort": by name, A to Z.
        main.findViewById(R.id.ll_sort).performClick();
        // getLatestDialog returns the sort dialog that the ll_sort click just opened; the three
        // clicks choose name, ascending order, then confirm.
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.tv_sort_by_name).performClick();
        sort.findViewById(R.id.tv_sort_az).performClick();
        sort.findViewById(R.id.tv_ok).performClick();
        // Sorted by name from A to Z, alpha comes before gamma, which reverses the newest-first
        // order of the step above.
        await(() -> listedTitles().equals(List.of("alpha", "gamma")));
    }
}
