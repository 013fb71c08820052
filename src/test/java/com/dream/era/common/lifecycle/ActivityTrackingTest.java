/*
 * Checks under Robolectric how LifecycleSDK tracks activities. An activity implementing
 * NoViewActivity becomes the top activity and counts as foreground but not visible. A plain
 * activity started over it makes the app visible. Destroying both leaves no foreground and no top
 * activity.
 */
package com.dream.era.common.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * A dialog-like NoViewActivity keeps the app in the foreground but does not make a page visible.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingTest {

    /**
     * The body is empty, so the marker interface alone is what changes how this activity is
     * counted.
     */
    public static class DialogLikeActivity extends Activity implements NoViewActivity {
    }

    @Test
    public void noViewActivityIsForegroundButNotVisible() {
        LifecycleSDK.init(ApplicationProvider.<Application>getApplicationContext());
        ActivityController<DialogLikeActivity> dialog = Robolectric.buildActivity(DialogLikeActivity.class).setup();
        assertSame(dialog.get(), LifecycleSDK.getTopActivity());
        assertTrue(LifecycleSDK.isForeground());
        assertFalse(LifecycleSDK.isVisible());

        // A plain Activity with no marker is enough to turn visibility on while the dialog-like
        // one is still running.
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(LifecycleSDK.isVisible());

        page.pause().stop().destroy();
        dialog.pause().stop().destroy();
        // Both activities are gone by now, so nothing holds the foreground and the top activity is
        // cleared.
        assertFalse(LifecycleSDK.isForeground());
        assertNull(LifecycleSDK.getTopActivity());
    }
}
