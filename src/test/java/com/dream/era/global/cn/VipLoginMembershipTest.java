package com.dream.era.global.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.dream.era.global.cn.ui.GuideWXLoginDialog;
import com.dream.era.global.cn.ui.VIPActivity2;
import com.dream.era.global.cn.ui.WXLoginActivity;
import com.garlerix.screen.record.event.PrivacyEvent;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.wxapi.WeiXinManager;

import example.soundservice.StandInServer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * VIP purchase, WeChat login and the member-state refresh (jobs 52, 54, 56) against the local
 * stand-in of the app server, in the app as it runs once the user has agreed to the privacy terms.
 */
@RunWith(RobolectricTestRunner.class)
public class VipLoginMembershipTest {

    private static StandInServer server;

    private Application app;
    private final AtomicInteger settingsEvents = new AtomicInteger();

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start();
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
        boolean starting = !GlobalCnManager.INSTANCE.getInitialized();
        EventBus.getDefault().register(this);
        // The user agreed to the privacy terms on the splash screen; the app then starts its SDKs.
        SharePrefHelper.getInstance().putBoolean("key_privacy_agree", true);
        EventBus.getDefault().post(new PrivacyEvent());
        // The first start refreshes the member state; without a token the stand-in answers 400,
        // which clears the login and posts UpdateSettingsEvent twice.
        if (starting) {
            waitFor(() -> settingsEvents.get() >= 2);
        }
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUpdateSettingsEvent(UpdateSettingsEvent event) {
        settingsEvents.incrementAndGet();
    }

    @Test
    public void vipPageListsPlansFromStandIn() {
        GlobalSDK.openVipPage(app, "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        VIPActivity2 activity = Robolectric.buildActivity(VIPActivity2.class, intent).setup().get();

        waitFor(() -> visibleTexts(activity.recyclerView).contains("Lifetime"));
        List<String> texts = visibleTexts(activity.recyclerView);
        assertTrue(texts.toString(), texts.contains("Monthly"));
        assertTrue(texts.toString(), texts.contains("Yearly"));
        assertEquals(3, activity.adapter.getItemCount());
    }

    @Test
    public void buyingWithoutLoginAsksToLogIn() {
        VIPActivity2 activity = Robolectric.buildActivity(VIPActivity2.class).setup().get();

        activity.okButton.performClick();
        idleMain();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof GuideWXLoginDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WXLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWithoutWeChatSaysSo() {
        WXLoginActivity activity = Robolectric.buildActivity(WXLoginActivity.class).setup().get();

        activity.readCheckView.performClick();
        idleMain();
        activity.loginButton.performClick();
        idleMain();

        assertEquals(app.getString(R.string.cn_please_install_wx), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(SettingsManager.getInstance().isLoggedIn());
    }

    @Test
    public void membershipRefreshLeavesUserNotVip() {
        // Test-only: a cached paid membership under a token the server does not know.
        SettingsData cached = new SettingsData();
        cached.mBeMember = true;
        SettingsManager.getInstance().settingsData = cached;
        WeiXinManager.getInstance().token = "stale-token";
        assertTrue(GlobalSDK.isVip());

        AtomicInteger errorCode = new AtomicInteger();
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

        assertEquals(403, errorCode.get());
        assertFalse(GlobalSDK.isVip());
        assertFalse(DependManager.getGlobalSDKApi().isLogin());
        assertEquals("", WeiXinManager.getInstance().token);
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the network runs on background threads. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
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
        group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(group, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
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
