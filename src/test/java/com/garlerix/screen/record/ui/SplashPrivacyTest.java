/*
 * Starts SplashActivity as a launcher start would on a first launch and answers its PrivacyDialog
 * both ways. Agreeing must store key_privacy_agree, set ContextManager's initialized flag,
 * register a ScreenStatusReceiver on the application, start MainActivity and finish the splash.
 * The test then builds that MainActivity from the captured intent and counts its tabs. Declining
 * must finish the splash with no consent stored, no SDK start and nothing launched. The @Before
 * clears the flag and sets ScrRecorderController's enabled field to false before each launch.
 */
package com.garlerix.screen.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dream.era.common.SharePrefHelper;
import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.app.ContextManager;
import com.garlerix.screen.record.receiver.ScreenStatusReceiver;
import com.garlerix.screen.record.recorder.manager.ScrRecorderController;
import com.garlerix.screen.record.ui.dialog.PrivacyDialog;
import com.garlerix.sound.record.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 1: the first launch asks for privacy consent; agreeing starts the SDK and opens the main
 * screen, declining leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPrivacyTest {

    @Before
    public void firstLaunch() {
        // The SDK start runs once per process; each test is a fresh first launch.
        ContextManager.INSTANCE.setInitialized(false);
        ScrRecorderController.getInstance().enabled = false;
    }

    private static Intent launcher() {
        // MAIN with the LAUNCHER category is the intent the home screen sends for the app's icon.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void agreeingStoresConsentStartsSdkAndOpensMainWithThreeTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        // While the dialog is up, nothing has been started; the main screen may start only after
        // consent.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.tv_ok).performClick();
        // Idling runs the work the click posted, so its effects are in place before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SharePrefHelper.getInstance().getBoolean("key_privacy_agree", false));
        assertTrue(ContextManager.INSTANCE.getInitialized());
        // Any registered receiver that is a ScreenStatusReceiver satisfies this check.
        assertTrue(shadowOf(splash.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ScreenStatusReceiver));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the captured intent passes on whatever extras the splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
    }

    @Test
    public void decliningLeavesWithoutConsent() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // tv_no is the decline button of the privacy dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isFinishing());
        assertFalse(SharePrefHelper.getInstance().getBoolean("key_privacy_agree", false));
        assertFalse(ContextManager.INSTANCE.getInitialized());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
