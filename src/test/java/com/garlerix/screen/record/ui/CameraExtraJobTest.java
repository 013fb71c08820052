/*
 * Boots the main screen with consent, camera permission and overlay permission already in place.
 * It then runs the services that launch queued, so the recorder service is really created and
 * started. Next it delivers a new intent carrying the permission=camera extra and confirms the
 * dialog that follows. The check is that the float view manager's camera view reports itself
 * added.
 */
package com.garlerix.screen.record.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager;
import com.garlerix.screen.record.recorder.service.XBMediaService;
import com.garlerix.sound.record.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Job 6: the main screen's "permission=camera" extra, once confirmed, shows the camera float view. */
@RunWith(RobolectricTestRunner.class)
public class CameraExtraJobTest {

    @Test
    public void cameraExtraShowsCameraFloatView() {
        Application app = RuntimeEnvironment.getApplication();
        ListJobsSupport.consent();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder service the main screen starts, delivered as the system would.
        Intent started;
        // Robolectric only records started services without running them; this loop drains that
        // queue and builds and starts only XBMediaService, so any other queued service is dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (XBMediaService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(XBMediaService.class, started).create().startCommand(0, 1);
            }
        }

        // newIntent hands the intent to the activity that is already running instead of building a
        // second main screen.
        main.newIntent(new Intent(app, MainActivity.class).putExtra("permission", "camera"));
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled first so posted work runs; the latest dialog is then the one the
        // extra opened, and its OK button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(XBFloatViewManager.getInstance().cameraFloatView.added);
    }
}
