/*
 * Opens MainActivity on its Settings tab under Robolectric, clicks each settings entry and checks
 * what follows. The entries cover a restart into a chosen language, the login page from the
 * account card, the notification service switch and the storage root. They also cover battery
 * exemption requests, the feedback, FAQ and about pages, sharing, and the hidden app-info text.
 * The @Before method resets recorder and SDK state, builds the activity, keeps the
 * SettingFragment's view and drains activities started so far, so each test sees only the intents
 * its own clicks cause. The @After method puts the system locale back and sets the stored language
 * index to 0.
 */
package com.garlerix.screen.record.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dream.era.common.language.MultiLanguages;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.global.cn.network.RetrofitClient;
import com.dream.era.global.cn.ui.WXLoginActivity;
import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.app.ContextManager;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.feature.issue.CommonIssueActivity;
import com.garlerix.screen.record.feature.storage.StorageBean;
import com.garlerix.screen.record.feature.storage.StorageSettingsDialog;
import com.garlerix.screen.record.feature.storage.StorageSwitchCallback;
import com.garlerix.screen.record.recorder.manager.ScrRecorderController;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.recorder.service.XBMediaService;
import com.garlerix.screen.record.ui.AboutUsActivity2;
import com.garlerix.screen.record.ui.SplashActivity;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.screen.record.utils.StorageUtil;
import com.garlerix.screen.record.webview.WebViewActivity;
import com.garlerix.sound.record.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Locale;

/**
 * Jobs 57-65: each entry of the Settings tab (and its account card), clicked in the running main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEntriesJobTest {

    private Application app;
    private MainActivity main;
    /**
     * Root view of the SettingFragment found in setUp; click() looks views up in it by id.
     */
    private View settings;
    private final LocaleList locales = LocaleList.getDefault();

    @Before
    public void openSettingsTab() {
        app = ApplicationProvider.getApplicationContext();
        // Past the privacy dialog, as every launch after the first; the app server is not reachable.
        System.setProperty(RetrofitClient.KEY_BASE_URL, "http://127.0.0.1:9/");
        ContextManager.INSTANCE.setInitialized(false);
        ScrRecorderController.getInstance().enabled = false;
        ((XBApplication) ApplicationProvider.getApplicationContext()).initSdk();
        // The notification switch starts off, so the service starts only from its click.
        ScrSettingDataHelper.getInstance().setNotifyEnabled(false);
        // ScrRecorderManager is a singleton reached through getInstance, so both of its
        // initialised flags are cleared here rather than left from an earlier test.
        ScrRecorderManager.getInstance().mInitialized = false;
        ScrRecorderManager.getInstance().mServiceNotifyInitialized = false;
        // The key_tab_position extra set to TAB_SETTINGS selects the Settings tab at start.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), MainActivity.class.getName())
                .putExtra("key_tab_position", "TAB_SETTINGS");
        // setup() runs create, start, resume and visible, so the fragment's view exists once the
        // looper has idled.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        // Keeps the view of the last SettingFragment found; settings stays null if none is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                settings = f.getView();
            }
        }
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    @After
    public void followSystemLanguage() {
        // main is null only when setUp failed before the activity was built, and in that case the
        // locale call is skipped.
        if (main != null) {
            // Sets the activity's app locale back to the first system locale captured in the
            // field.
            MultiLanguages.setLocale(main, locales.get(0));
        }
        ScrSettingDataHelper.getInstance().language = 0;
        LocaleList.setDefault(locales);
    }

    /**
     * Runs every main looper task that is due now without moving the clock; delayed tasks stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each click is followed by idle(), so posted work such as dialogs and activity starts is done
     * before the test looks.
     */
    private void click(int id) {
        settings.findViewById(id).performClick();
        idle();
    }

    /**
     * Finds a row of a list dialog by the text of its tv_name child, scanning ll_group's direct
     * children in order. The first match wins, and if no row matches an AssertionError naming the
     * text is thrown.
     */
    private static View optionNamed(Dialog dialog, String name) {
        ViewGroup group = dialog.findViewById(R.id.ll_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            View option = group.getChildAt(i);
            if (name.equals(((TextView) option.findViewById(R.id.tv_name)).getText().toString())) {
                return option;
            }
        }
        throw new AssertionError("no option " + name);
    }

    @Test
    public void languageRestartsIntoTheChosenLocale() {
        click(R.id.rl_language);
        optionNamed(ShadowDialog.getLatestDialog(), "简体中文").performClick();
        idle();
        // The label changes at once, but no activity has started yet because the restart is
        // delayed.
        assertEquals("简体中文", ((TextView) settings.findViewById(R.id.tv_language_tips)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Three seconds later the app restarts from its launcher screen, which opens in Chinese.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // The restart is read from the application's shadow, not the activity's, because it is
        // started through the application context.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the relaunch start a fresh task with the old activities
        // removed.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(20, ScrSettingDataHelper.getInstance().language);
        // Only create() is run on the splash activity; the assertions need its resources'
        // configuration and the dialog the test expects to be shown by then.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, restart).create().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, splash.getResources().getConfiguration().getLocales().get(0));
        // Its first screen, the privacy notice, reads in Chinese.
        assertEquals("使用本应用前，请阅读《隐私政策》和《服务协议》。我们只使用麦克风和存储来录制和保存音频，您的录音只保存在您的手机上。点击“同意”继续。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips)).getText().toString());
    }

    @Test
    public void accountCardTapOpensTheLoginPageWhenLoggedOut() {
        View card = settings.findViewById(R.id.fl_account_item);
        // A finger's tap in the middle of the card, which the card's children must let through.
        long now = SystemClock.uptimeMillis();
        float x = card.getWidth() / 2f;
        float y = card.getHeight() / 2f;
        // A down and an up at the same point 50 ms apart make a click through normal touch
        // dispatch, unlike performClick, so a child that consumed the touch would keep the login
        // page from opening.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(WXLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void notificationSwitchStartsTheRecorderServiceAndAsksBeforeTurningOff() {
        while (shadowOf(app).getNextStartedService() != null) ;
        // The loop above emptied the application's started-service queue, so the next service read
        // here comes from this click.
        click(R.id.iv_sw_notify);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(XBMediaService.class.getName(), service.getComponent().getClassName());
        // The switch records its state in the settings helper besides starting XBMediaService.
        assertTrue(ScrSettingDataHelper.getInstance().isNotifyEnabled);

        // Turning the switch off asks first: the second click opens a confirmation dialog, and the
        // flag and the selected state change only after its tv_ok is clicked.
        click(R.id.iv_sw_notify);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle();
        assertFalse(ScrSettingDataHelper.getInstance().isNotifyEnabled);
        assertFalse(settings.findViewById(R.id.iv_sw_notify).isSelected());
    }

    @Test
    public void storageLocationMovesTheNextRecording() {
        click(R.id.rl_storage_path);
        StorageSettingsDialog dialog = (StorageSettingsDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_list);
        // A RecyclerView creates no child rows until it is measured and laid out, so it is given
        // 1000 by 2000 px here so that getChildAt can return row 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Only the phone's own storage here; the card row is listed disabled.
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is taken as internal storage; choosing it closes the dialog and updates
        // tv_storage_info.
        list.getChildAt(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.internal_storage), ((TextView) settings.findViewById(R.id.tv_storage_info)).getText().toString());

        // A mounted card, confirmed as its row asks.
        File card = ShadowEnvironment.addExternalDir("sdcard1");
        // ShadowEnvironment registers the new directory as external storage and marks it mounted,
        // the state StoragePathsTest shows is needed before a card root is used.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        click(R.id.rl_storage_path);
        dialog = (StorageSettingsDialog) ShadowDialog.getLatestDialog();
        String external = app.getString(R.string.extend_sd);
        // The card choice is confirmed by calling onConfirm on a StorageSwitchCallback built with
        // the card's StorageBean and the open dialog, without clicking its row.
        new StorageSwitchCallback(new StorageBean(external, card.getPath(), 0, 0, false, false, true), dialog).onConfirm();
        idle();
        assertEquals(external, ((TextView) settings.findViewById(R.id.tv_storage_info)).getText().toString());
        // StorageUtil.getCurrentStorage now returns the card path, and the wav folder below is
        // built from that root.
        assertEquals(card.getPath(), StorageUtil.getCurrentStorage(app).getPath());
        // The recorder names its next file in AudioFileUtil's wav folder under this root.
        assertEquals(new File(card.getPath() + AudioFileUtil.WAV_DIR), AudioFileUtil.getWavDir(app));
    }

    @Test
    public void batteryRowAsksForTheExemptionAndHidesOnceGranted() {
        click(R.id.rl_battery_opt);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        // The request names the app through a package: data uri, the form that
        // ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS expects.
        assertEquals("package:" + app.getPackageName(), ask.getDataString());

        // Once the PowerManager shadow reports the app as exempt, the same row opens the system's
        // battery optimisation list by explicit class name instead.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        click(R.id.rl_battery_opt);
        assertEquals("com.android.settings.Settings$HighPowerApplicationsActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackOpensTheWebPageWithTheAppInfo() {
        click(R.id.rl_feedback);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The started intent is passed to a real WebViewActivity build, so its title and the url
        // its WebView was given can be read.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(app.getString(R.string.feedback), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The WebView shadow's getLastLoadedUrl reads back the url passed to loadUrl without
        // loading the page.
        String url = shadowOf((WebView) web.findViewById(R.id.wv_container)).getLastLoadedUrl();
        // The url must be the feedback base followed by a query string, and clientInfo must be one
        // of its parameters.
        assertTrue(url, url.startsWith(app.getString(R.string.url_feedback) + "?"));
        assertTrue(url, url.contains("clientInfo="));
    }

    @Test
    public void faqListsItsQuestionsAndUnfoldsAnAnswer() {
        click(R.id.rl_common_issue);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonIssueActivity.class.getName(), intent.getComponent().getClassName());
        CommonIssueActivity faq = Robolectric.buildActivity(CommonIssueActivity.class, intent).setup().visible().get();
        idle();
        RecyclerView list = faq.findViewById(R.id.rv_list);
        // "All": four section headers and their twelve questions.
        assertEquals(16, list.getAdapter().getItemCount());
        View first = list.getChildAt(1);
        TextView answer = first.findViewById(R.id.tv_tips);
        // Answers start folded; a click on the question's rl_title makes its tv_tips visible.
        assertEquals(View.GONE, answer.getVisibility());
        first.findViewById(R.id.rl_title).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(app.getString(R.string.issue_audio_call_title), ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aboutUsShowsTheFeedbackGroupAndNoDebugRows() {
        click(R.id.rl_about_us);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutUsActivity2.class.getName(), intent.getComponent().getClassName());
        AboutUsActivity2 about = Robolectric.buildActivity(AboutUsActivity2.class, intent).setup().get();
        assertEquals(app.getString(R.string.qq_group) + "123456789", ((TextView) about.findViewById(R.id.tv_feedback)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.ll_debug_container).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.rl_force_vip).getVisibility());

        // The privacy row is read from the about activity's own shadow because that activity
        // starts the web page.
        about.findViewById(R.id.rl_privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
    }

    @Test
    public void shareTheAppOpensAChooserAndCopiesTheText() {
        click(R.id.rl_share_app);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent under EXTRA_INTENT, as Intent.createChooser
        // builds it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds the store link with the app's package id, and the same text must
        // also be on the clipboard.
        assertTrue(text, text.contains("market://details?id=" + app.getPackageName()));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sixQuickTapsRevealTheAppInfoAndLongPressCopiesIt() {
        TextView info = settings.findViewById(R.id.tv_app_info);
        // Five taps show the version code and name on two lines; the sixth tap adds lines with the
        // channel and the VIP state.
        for (int i = 0; i < 5; i++) {
            info.performClick();
        }
        assertEquals("versionCode: " + AppUtils.getVersionCode() + "\nversionName: " + AppUtils.getVersionName(), info.getText().toString());
        info.performClick();
        String text = info.getText().toString();
        assertTrue(text, text.contains("channel: " + AppUtils.getChannel()) && text.contains("isVip: false"));

        // A long press copies the shown text to the clipboard with surrounding whitespace trimmed.
        info.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text.trim(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
