/*
 * Opens the main activity on the audio tab after resetting the rating manager's counters, then
 * drains any activities that were started during launch. The rating and guide tests drive the two
 * triggers the code reacts to. One is a recording reported as finished to the recorder controller;
 * the other is a RESULT_OK return from the player through the audio list's launcher. The tests
 * then check what was started or shown. The rating manager is a singleton whose expiry the tests
 * overwrite, so the after-hook restores the value captured when the test instance was built. The
 * sister-app test finds its tile by title and lays the list out by hand.
 */
package com.garlerix.screen.record.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.global.cn.network.RetrofitClient;
import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.app.ContextManager;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.feature.praise.PraiseDialogManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderController;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.ui.PlayAudioActivity;
import com.garlerix.screen.record.ui.fragment.MyVideoFragment;
import com.garlerix.screen.record.ui.fragment.ToolsFragment;
import com.garlerix.sound.record.R;
import com.umeng.cconfig.UMRemoteConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Jobs 51, 66 and 67: the dialogs that send the user elsewhere - the rating dialog after finished
 * recordings, the new-app survey guide, and the sister-app tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportDialogsJobTest {

    /**
     * One day in milliseconds, used to put the config expiry a day after or before now.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private MainActivity main;
    /**
     * Captured when the test instance is built, before any test body changes it, and written back
     * after each test.
     */
    private final long expiredTimeMs = PraiseDialogManager.getInstance().mExpiredTimeMs;

    @Before
    public void openMain() {
        // Past the privacy dialog, as every launch after the first; the app server is not reachable.
        System.setProperty(RetrofitClient.KEY_BASE_URL, "http://127.0.0.1:9/");
        ContextManager.INSTANCE.setInitialized(false);
        ScrRecorderController.getInstance().enabled = false;
        ((XBApplication) ApplicationProvider.getApplicationContext()).initSdk();
        PraiseDialogManager praise = PraiseDialogManager.getInstance();
        // Zero finishes, no cancel time and no done time, so each test starts the rating rules
        // from the same point.
        praise.mCurFinishCount = 0;
        praise.mCancelTimeMs = 0;
        praise.mDoneTimeMs = 0;
        // The explicit class name and tab extra open the audio tab, whose MyVideoFragment supplies
        // the launcher used by backFromPlayer.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.garlerix.sound.record", MainActivity.class.getName())
                .putExtra("key_tab_position", "TAB_AUDIO");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs posted work, then drains every queued start, so later null checks see only what the
        // test itself triggers.
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    @After
    public void restoreTheConfigExpiry() {
        PraiseDialogManager.getInstance().mExpiredTimeMs = expiredTimeMs;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of that type, or fails the test when none is attached.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Comes back from the player with RESULT_OK, as the audio list's launcher receives it. */
    private void backFromPlayer() {
        // Launching through the fragment's own launcher and then answering that very intent with
        // RESULT_OK runs the launcher's result callback, as after real playback; idling runs
        // whatever that callback posted.
        Intent play = new Intent(main, PlayAudioActivity.class);
        fragment(MyVideoFragment.class).getActivityLauncher().launch(play);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
    }

    private void finishRecording() throws Exception {
        // An empty file is enough; the controller is handed the FINISH status with it and an empty
        // JSON object.
        File recording = new File(main.getCacheDir(), "finished.mp3");
        recording.createNewFile();
        ScrRecorderController.getInstance().onStatusChanged(ScrRecorderStatus.FINISH, recording, new JSONObject());
        idle();
    }

    @Test
    public void ratingDialogShowsAfterTheFinishCountAndLaterPostponesIt() throws Exception {
        PraiseDialogManager praise = PraiseDialogManager.getInstance();
        // The code's own config asks after one finished recording.
        assertEquals(1, praise.mFinishCountLimit);
        // A config still running (the built-in one ran to 2026-04-29).
        praise.mExpiredTimeMs = System.currentTimeMillis() + DAY_MS;

        // Before any finished recording, a return from the player must start nothing.
        backFromPlayer();
        assertNull(shadowOf(main).getNextStartedActivity());

        finishRecording();
        // One finish brings the stored count to 1, which equals the limit checked above.
        assertEquals(1, SharePrefHelper.getInstance().getInt(0, "xb_cur_finish_count"));
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) ;
        backFromPlayer();
        // With the limit reached, the next return from the player starts the rating dialog
        // activity.
        Intent rating = shadowOf(main).getNextStartedActivity();
        assertEquals(PraiseActivityDialog.class.getName(), rating.getComponent().getClassName());

        // Closing the dialog finishes it, stores a cancel time and writes the count back as 0; the
        // default of -1 shows that the 0 was really written.
        PraiseActivityDialog dialog = Robolectric.buildActivity(PraiseActivityDialog.class, rating).setup().get();
        dialog.findViewById(R.id.market_feedback_dialog_close).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(SharePrefHelper.getInstance().getLong(0L, "xb_cancel_time_ms") > 0);
        assertEquals(0, SharePrefHelper.getInstance().getInt(-1, "xb_cur_finish_count"));
        // After the cancel, a further return starts nothing again.
        backFromPlayer();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void expiredConfigAsksNoMoreAndTheSurveyGuideShowsOnce() throws Exception {
        PraiseDialogManager praise = PraiseDialogManager.getInstance();
        // An expiry one day in the past.
        praise.mExpiredTimeMs = System.currentTimeMillis() - DAY_MS;
        finishRecording();
        // The survey guide for another app, as the remote config would give it.
        UMRemoteConfig.getInstance().getConfigValue("praise_dialog_config");
        // The private values map is read by reflection and the guide entry is put into it
        // directly; the finally block removes it again for other tests.
        Field values = UMRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> config = (Map<String, String>) values.get(UMRemoteConfig.getInstance());
        config.put("guide_new_config", "{\"title\":\"New app\",\"tips\":\"Try it\",\"pkg_name\":\"com.example.survey\"}");
        try {
            while (shadowOf(main.getApplication()).getNextStartedActivity() != null) ;
            backFromPlayer();
            // With the config expired, no rating activity starts; the guide dialog is shown
            // instead.
            assertNull(shadowOf(main).getNextStartedActivity());
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide instanceof GuideNewDialog);
            assertEquals("Try it", ((TextView) guide.findViewById(R.id.tv_tips)).getText().toString());
            guide.findViewById(R.id.tv_ok).performClick();
            // OK starts a store page built from the entry's pkg_name, started from the
            // application.
            Intent market = shadowOf(main.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.example.survey", market.getDataString());
            guide.dismiss();

            // The shown-dialog count is taken after the first guide; another return must not add a
            // dialog, so the guide appears only once.
            int shown = ShadowDialog.getShownDialogs().size();
            backFromPlayer();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        } finally {
            config.remove("guide_new_config");
        }
    }

    @Test
    public void sisterAppTileAsksThenOpensItsStorePage() {
        ToolsFragment tools = fragment(ToolsFragment.class);
        RecyclerView list = tools.getView().findViewById(R.id.rv_list);
        String title = main.getString(R.string.xb_prompter);
        int position = -1;
        // Keeps the last matching index. If no title matches, position stays -1 and the
        // view-holder lookup below fails.
        for (int i = 0; i < ToolsFragment.toolsList.size(); i++) {
            if (title.equals(ToolsFragment.toolsList.get(i).getTitle())) {
                position = i;
            }
        }
        list.scrollToPosition(position);
        // Measuring and laying out by hand makes the list bind a holder for the scrolled-to
        // position; otherwise the lookup returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View tile = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_container);
        tile.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_prompter_app_title),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // OK opens the store page of the fixed prompter package.
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.dream.era.tools.prompter", store.getDataString());
    }
}
