/*
 * Drives the VIP, recharge, login and account screens under Robolectric against a StandInServer on
 * loopback. Its base URL reaches RetrofitClient through a system property set before any test.
 * Each test first replays the privacy agreement through EventBus so the SDKs start. It also counts
 * UpdateSettingsEvent posts on this object. Every activity it builds is recorded so that
 * unregister can destroy it and clear the login. Network replies come from background threads, so
 * waitFor polls a condition while idling the main looper. Lists are measured and laid out by hand
 * before their texts are read.
 */
package com.dream.era.global.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.global.api.GlobalSDK;
import com.dream.era.global.api.api.ISettingsListener;
import com.dream.era.global.api.event.UpdateSettingsEvent;
import com.dream.era.global.api.manager.DependManager;
import com.dream.era.global.api.model.SettingsData;
import com.dream.era.global.cn.network.RetrofitClient;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.ui.AccountDetailActivity;
import com.dream.era.global.cn.ui.GuideWXLoginDialog;
import com.dream.era.global.cn.ui.VIPActivity2;
import com.dream.era.global.cn.ui.VIPGoldActivity;
import com.dream.era.global.cn.ui.WXLoginActivity;
import com.dream.era.global.cn.vip.VipDataManager;
import com.garlerix.screen.record.event.PrivacyEvent;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.wxapi.WXEntryActivity;
import com.garlerix.sound.record.wxapi.WeiXinManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import example.soundservice.StandInServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * VIP and speech-time purchase, WeChat login, account details and the member-state refresh
 * (jobs 52-56) against the local stand-in of the app server, in the app as it runs once the user
 * has agreed to the privacy terms.
 */
@RunWith(RobolectricTestRunner.class)
public class VipLoginMembershipTest {

    /**
     * One server is shared by every test in the class, started once in startStandIn.
     */
    private static StandInServer server;

    private Application app;
    private final AtomicInteger settingsEvents = new AtomicInteger();
    /**
     * Activities built through start or added directly; unregister destroys all of them after each
     * test.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start();
        // Set before any test runs, so the Retrofit client built afterwards is aimed at the
        // loopback server.
        System.setProperty(RetrofitClient.KEY_BASE_URL, server.baseUrl());
    }

    @AfterClass
    public static void stopStandIn() {
        // The property keeps pointing at loopback, so a late request fails here rather than
        // leaving the machine.
        server.stop();
    }

    @Before
    public void startSdk() {
        app = ApplicationProvider.getApplicationContext();
        // Read before the privacy event is posted, so only a run that finds the SDK not yet
        // initialized waits for the start-up refresh.
        boolean starting = !GlobalCnManager.INSTANCE.getInitialized();
        // Registered before PrivacyEvent is posted so that the UpdateSettingsEvent posts caused by
        // start-up are counted.
        EventBus.getDefault().register(this);
        // The user agreed to the privacy terms on the splash screen; the app then starts its SDKs.
        SharePrefHelper.getInstance().putBoolean("key_privacy_agree", true);
        EventBus.getDefault().post(new PrivacyEvent());
        // The first start refreshes the member state; without a token the stand-in answers 400,
        // which clears the login and posts UpdateSettingsEvent twice.
        if (starting) {
            // Waiting for both posts keeps the start-up refresh from clearing a login that a test
            // sets up itself.
            waitFor(() -> settingsEvents.get() >= 2);
        }
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // The pages leave the process-wide EventBus, and no login set by a test outlives it.
        pages.forEach(ActivityController::destroy);
        // Resets any token a test put straight into the WeiXinManager singleton.
        WeiXinManager.getInstance().clearLogin();
    }

    @Subscribe
    public void onUpdateSettingsEvent(UpdateSettingsEvent event) {
        // Only counted; startSdk compares the total with 2.
        settingsEvents.incrementAndGet();
    }

    @Test
    public void vipPageListsPlansFromStandIn() {
        // openVipPage only starts an activity, so the Intent is taken from the application's
        // shadow and used to build the page with its extras.
        GlobalSDK.openVipPage(app, "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        VIPActivity2 activity = start(VIPActivity2.class, intent);

        // Plans arrive over the network, so the list is polled until the last plan name appears.
        // visibleTexts lays the list out on each pass, since an unlaid RecyclerView has no child
        // views to read.
        waitFor(() -> visibleTexts(activity.recyclerView).contains("Lifetime"));
        List<String> texts = visibleTexts(activity.recyclerView);
        assertTrue(texts.toString(), texts.contains("Monthly"));
        assertTrue(texts.toString(), texts.contains("Yearly"));
        // Three items, matching the three plan names seen.
        assertEquals(3, activity.adapter.getItemCount());
    }

    /** After a restart the server's plans equal the stored copy, and the page lists them again. */
    @Test
    public void unchangedPlansAreListedAgainAfterARestart() {
        VipDataManager plans = VipDataManager.getInstance();
        // Waits until the shared VipDataManager holds the three plans from an earlier fetch.
        waitFor(() -> plans.vipList.size() == 3);
        // A new process reads the stored copy back and starts with an empty list.
        plans.vipList.clear();
        // The page opens with an empty in-memory list and must fill it again.
        VIPActivity2 activity = start(VIPActivity2.class, null);

        // Passes only if the page refills its adapter when the fetched plans equal the stored
        // copy, not just when they differ.
        waitFor(() -> activity.adapter.getItemCount() == 3);
    }

    @Test
    public void buyingWithoutLoginAsksToLogIn() {
        VIPActivity2 activity = start(VIPActivity2.class, null);

        // The buy press with no token set must lead to the login guide.
        activity.okButton.performClick();
        // Lets the posted dialog show before it is looked up.
        idleMain();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof GuideWXLoginDialog);
        assertTrue(dialog.isShowing());
        // Confirming the guide must start WXLoginActivity, read from the application's shadow.
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WXLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWithoutWeChatSaysSo() {
        WXLoginActivity activity = start(WXLoginActivity.class, null);

        // The agreement view is ticked before the login press. Each click is followed by idling so
        // that posted work runs.
        activity.readCheckView.performClick();
        idleMain();
        activity.loginButton.performClick();
        idleMain();

        // No WeChat app is installed under Robolectric, so the page shows the install prompt,
        // finishes, and stores no login.
        assertEquals(app.getString(R.string.cn_please_install_wx), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(SettingsManager.getInstance().isLoggedIn());
    }

    /** A second WeChat answer delivered to the open login page is the one handed to the SDK. */
    @Test
    public void newWeChatAnswerIsHandledNotTheFirst() {
        // Keeps the real API to delegate to and to restore in finally.
        IWXAPI wx = WeiXinManager.getInstance().api;
        List<Intent> handled = new ArrayList<>();
        // A dynamic proxy over IWXAPI records each Intent passed to handleIntent and forwards
        // every call. The real handling therefore still runs.
        WeiXinManager.getInstance().api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("handleIntent")) {
                        handled.add((Intent) args[0]);
                    }
                    // args is passed on as given; for a method with no parameters it is null,
                    // which Method.invoke accepts.
                    return method.invoke(wx, args);
                });
        try {
            ActivityController<WXEntryActivity> page = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent(app, WXEntryActivity.class).putExtra("answer", 1)).setup();
            pages.add(page);
            // Delivers a second Intent to the page already created with answer 1.
            page.newIntent(new Intent(app, WXEntryActivity.class).putExtra("answer", 2));

            // The last Intent handed over must carry answer 2, so the page handles the new Intent
            // and not the one it was built with.
            assertEquals(2, handled.get(handled.size() - 1).getIntExtra("answer", 0));
        } finally {
            // Restored in finally so that a failed assertion does not leave the proxy in the
            // shared singleton.
            WeiXinManager.getInstance().api = wx;
        }
    }

    @Test
    public void membershipRefreshLeavesUserNotVip() {
        // Test-only: a cached paid membership under a token the server does not know.
        SettingsData cached = new SettingsData();
        // Setting mBeMember alone makes GlobalSDK.isVip report true, as the next assertion checks
        // first.
        cached.mBeMember = true;
        SettingsManager.getInstance().settingsData = cached;
        WeiXinManager.getInstance().token = "stale-token";
        assertTrue(GlobalSDK.isVip());

        AtomicInteger errorCode = new AtomicInteger();
        // The listener writes -1 on success and the server's code on error. 0 therefore means no
        // answer yet, and waitFor polls for any change.
        SettingsManager.getInstance().refreshSettings(new ISettingsListener() {
            @Override
            public void onSettingsLoaded() {
                errorCode.set(-1);
            }

            @Override
            public void onSettingsError(int code, String message) {
                errorCode.set(code);
            }
        });
        waitFor(() -> errorCode.get() != 0);

        // The unknown token is answered with 403. After it the cached membership, the SDK's login
        // and the token are all cleared, and the token is left as an empty string.
        assertEquals(403, errorCode.get());
        assertFalse(GlobalSDK.isVip());
        assertFalse(DependManager.getGlobalSDKApi().isLogin());
        assertEquals("", WeiXinManager.getInstance().token);
    }

    @Test
    public void goldPageListsRechargeTypesAndBuyingAsksToLogIn() {
        // Opened through the API held by DependManager; the started Intent is again taken from the
        // application's shadow.
        DependManager.getGlobalSDKApi().openVipGoldPage(app, "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        VIPGoldActivity activity = start(VIPGoldActivity.class, intent);

        // Polled like the VIP list, until the recharge text appears.
        waitFor(() -> visibleTexts(activity.getRecyclerView()).contains("20 hours"));
        assertEquals(3, activity.getAdapter().getItemCount());
        // Selects the second card by clicking its rl_card view. findViewHolderForAdapterPosition
        // finds it only because visibleTexts has just laid the list out.
        activity.getRecyclerView().findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.rl_card).performClick();
        activity.getOkText().performClick();
        // Confirms the first dialog that the buy press shows; the next dialog must then be the
        // login guide.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idleMain();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof GuideWXLoginDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void accountDetailsDeleteRefusedThenLogout() {
        // Test-only: a login as the app keeps it after WeChat sign-in (token pref + member data).
        SharePrefHelper.getInstance().putString("key_weixin_token", "test-token");
        WeiXinManager.getInstance().token = "test-token";
        SettingsData user = new SettingsData();
        user.mNickname = "Tester";
        SettingsManager.getInstance().settingsData = user;
        // A bare Activity hosts the account card, and the card click's Intent is read from this
        // activity's shadow.
        Activity settings = start(Activity.class, null);
        // The card's click must open AccountDetailActivity; the same Intent then starts the page
        // twice below.
        DependManager.getGlobalSDKApi().getAccountCard().createCardView(settings).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountDetailActivity.class.getName(), intent.getComponent().getClassName());

        // Delete account: the stand-in refuses cancel_member, so the page says it failed and closes.
        AccountDetailActivity detail = start(AccountDetailActivity.class, intent);
        assertEquals("Tester", ((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString());
        // The delete press asks for confirmation first, and tv_ok in that dialog sends the
        // request.
        detail.findViewById(R.id.tv_clear_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        String failed = app.getString(R.string.account_logout_failed);
        // The refusal comes back on a background thread, so the toast is polled. The expected text
        // is read once, outside the loop.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(detail.isFinishing());
        // A refused delete closes the page but keeps the login.
        assertTrue(SettingsManager.getInstance().isLoggedIn());

        // Logout clears the login.
        detail = start(AccountDetailActivity.class, intent);
        // Logout is checked right after confirming, with no wait, so finishing and clearing the
        // login happen on the main thread within the click.
        detail.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(detail.isFinishing());
        assertFalse(SettingsManager.getInstance().isLoggedIn());
        // Cleared means stored as an empty string: a removed key would give the null default
        // instead.
        assertEquals("", SharePrefHelper.getInstance().getString("key_weixin_token", null));
    }

    /**
     * setup runs the create, start and resume steps; recording the controller lets unregister
     * destroy the page.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        pages.add(page);
        return page.get();
    }

    private static void idleMain() {
        // Runs the tasks queued on the main looper so that posted UI work and callbacks take
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the network runs on background threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall time. The condition is checked before each idle, so one already true
        // costs no wait.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Fails instead of looping forever when a reply never arrives.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleMain();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> visibleTexts(ViewGroup group) {
        // An exact 1080 by 1920 measure and layout makes a RecyclerView create and bind the child
        // views whose texts are then collected.
        group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(group, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A TextView, or a subclass such as Button, is taken as a leaf; only ViewGroups are
        // searched further.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
