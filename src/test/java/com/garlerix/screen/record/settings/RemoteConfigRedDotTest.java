package com.garlerix.screen.record.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.dream.era.common.manager.CommonManager;
import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.api.manager.DependManager;
import com.dream.era.global.cn.network.RetrofitClient;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.global.GlobalAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Red dots of the Settings tab (job 2): their counts come from settings_config, which remote
 * config answers from its defaults XML once the global SDK has started. The manifest's
 * Application is not written yet, so the test starts the SDK the way ContextManager does.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRedDotTest {

    @Test
    public void settingsTabRedDotsComeFromRemoteConfigDefaults() {
        Application app = ApplicationProvider.getApplicationContext();
        XBApplication.appContext = app;
        CommonManager.init(app, null);
        // Nothing listens there: the settings request the SDK starts fails on this machine.
        System.setProperty(RetrofitClient.KEY_BASE_URL, "http://127.0.0.1:9/");
        GlobalConfig config = new GlobalConfig.Builder().config;
        config.appConfig = new GlobalAppConfig();
        DependManager.getGlobalSDKApi().init(app, config);

        RedDotManager manager = RedDotManager.getInstance();
        manager.refreshRedDotData();
        assertEquals(3, manager.newRedDotCount);
        assertTrue(manager.hasRedDot(TabNameEnum.TAB_SETTINGS));
        assertTrue(manager.isAutoStopEnabled());

        // Opening the auto-stop item marks it seen: its dot goes, the other two stay.
        manager.setNewDone(ConfigEnum.CFG_AUTO_STOP);
        assertFalse(manager.isAutoStopEnabled());
        assertEquals(2, manager.newRedDotCount);
    }
}
