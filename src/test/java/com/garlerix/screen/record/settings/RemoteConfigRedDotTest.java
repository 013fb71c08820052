package com.garlerix.screen.record.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.dream.era.global.cn.network.RetrofitClient;
import com.garlerix.screen.record.app.ContextManager;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.manager.ScrRecorderController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Red dots of the Settings tab (job 2): their counts come from settings_config, which remote
 * config answers from its defaults XML once the global SDK has started.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRedDotTest {

    @Test
    public void settingsTabRedDotsComeFromRemoteConfigDefaults() {
        // Past the privacy dialog, as every launch after the first; the app server is not reachable.
        System.setProperty(RetrofitClient.KEY_BASE_URL, "http://127.0.0.1:9/");
        ContextManager.INSTANCE.setInitialized(false);
        ScrRecorderController.getInstance().enabled = false;
        ((XBApplication) ApplicationProvider.getApplicationContext()).initSdk();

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
