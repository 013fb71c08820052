/*
 * Starts MainActivity with consent already stored and checks what it shows and does. It covers tab
 * titles and paging, the VIP and about-us entries, and the registered dynamic shortcut. It also
 * covers how the key_tab_position and close extras act on a fresh launch and on a new intent. Each
 * test builds its activity through start, which runs setup and then drains the main looper so work
 * posted during creation has run.
 */
package com.garlerix.screen.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dream.era.common.SharePrefHelper;
import com.garlerix.screen.record.event.PrivacyEvent;
import com.garlerix.screen.record.ui.AboutUsActivity2;
import com.garlerix.screen.record.ui.SplashActivity;
import com.garlerix.sound.record.R;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Jobs 2, 3 and 6: the main screen's tabs, VIP button and "more" menu, its dynamic shortcut, and
 * the extras other screens start it with.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void consentGiven() {
        // Each test begins with the privacy flag stored and PrivacyEvent posted, so the activity
        // is built as it is after consent.
        SharePrefHelper.getInstance().putBoolean("key_privacy_agree", true);
        EventBus.getDefault().post(new PrivacyEvent());
    }

    private static MainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Intent mainIntent() {
        // An explicit component under the app's package name, so the launch needs no intent
        // resolution.
        return new Intent(Intent.ACTION_MAIN).setClassName("com.garlerix.sound.record", MainActivity.class.getName());
    }

    @Test
    public void tabsVipButtonAndMoreMenu() {
        MainActivity main = start(mainIntent());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        int[] titles = {R.string.tab_main, R.string.tab_list, R.string.tab_settings};
        // Tabs 0 to 2 must show the main, list and settings titles in that order, read from the
        // tv_name view of each tab's custom view.
        for (int i = 0; i < titles.length; i++) {
            TextView name = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_name);
            assertEquals(main.getString(titles[i]), name.getText().toString());
        }
        ViewPager pager = main.findViewById(R.id.view_pager_msg);
        tabs.getTabAt(1).select();
        // Selecting a tab and paging are linked: tab 1 selected means pager page 1.
        assertEquals(1, pager.getCurrentItem());

        // Not a member: the VIP entry shows and opens the VIP page.
        main.findViewById(R.id.tv_vip).performClick();
        Intent vip = shadowOf(main).getNextStartedActivity();
        assertNotNull(vip);
        // Only a class-name prefix is checked, so any activity whose name starts with it passes.
        assertTrue(vip.getComponent().getClassName().startsWith("com.dream.era.global.cn.ui.VIP"));

        main.findViewById(R.id.iv_more).performClick();
        // The more button opens a popup window; the about-us row inside it starts
        // AboutUsActivity2.
        PopupWindow more = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        more.getContentView().findViewById(R.id.tv_main_about_us).performClick();
        assertEquals(AboutUsActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registersTheShortcutThatRelaunchesTheApp() {
        MainActivity main = start(mainIntent());
        List<ShortcutInfo> shortcuts = main.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // There must be exactly one dynamic shortcut, with id short_msg, pointing at
        // SplashActivity with ACTION_VIEW and the shortcut text in the msg extra.
        assertEquals(1, shortcuts.size());
        ShortcutInfo shortcut = shortcuts.get(0);
        assertEquals("short_msg", shortcut.getId());
        Intent intent = shortcut.getIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(main.getString(R.string.shortcut_msg), intent.getStringExtra("msg"));
    }

    @Test
    public void extrasSelectTheTabAndAskBeforeClosing() {
        MainActivity main = start(mainIntent().putExtra("key_tab_position", "TAB_SETTINGS"));
        ViewPager pager = main.findViewById(R.id.view_pager_msg);
        // TAB_SETTINGS on the launch intent selects page 2.
        assertEquals(2, pager.getCurrentItem());

        // A second activity receives its extras through newIntent rather than at creation;
        // TAB_AUDIO there selects page 1.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        controller.newIntent(mainIntent().putExtra("key_tab_position", "TAB_AUDIO"));
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.view_pager_msg)).getCurrentItem());

        // close set to "1" on a new intent shows the close-confirmation dialog, recognised by its
        // title.
        controller.newIntent(mainIntent().putExtra("close", "1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tv_title);
        assertEquals(main.getString(R.string.main_close_title), title.getText().toString());
    }
}
