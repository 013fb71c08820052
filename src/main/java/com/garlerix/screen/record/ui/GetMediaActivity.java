/*
 * Obtains screen-capture consent and hands it to the recording service. onCreate shrinks its own
 * window, reads the countdown flag and the display's real size and density, then launches the
 * capture-consent intent under request code 1000. onActivityResult passes a granted result, the
 * screen metrics and fixed command values to XBMediaService, records the permission state on
 * ScrRecorderManager, and schedules a screen recording or a screenshot according to the
 * key_intent_type extra. The activity finishes after any result.
 */
package com.garlerix.screen.record.ui;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.service.XBMediaService;

public class GetMediaActivity extends BaseActivity {
    public boolean ignoreCountdown;
    public int screenWidth, screenHeight, screenDensity;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // The window is anchored at the origin with a 1×1 size, so this activity's own window
        // covers a single pixel while the consent prompt is shown.
        window.setGravity(51);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = 1;
        attributes.height = 1;
        window.setAttributes(attributes);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves ignoreCountdown false; the value is later handed to
            // startScreenRecord2.
            this.ignoreCountdown = intent.getBooleanExtra("start_record_ignore_countdown", false);
        }
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, including areas taken by system bars.
        defaultDisplay.getRealMetrics(displayMetrics);
        Context applicationContext = getApplicationContext();
        int orientation = applicationContext.getResources().getConfiguration().orientation;
        // In orientation 2 width and height are swapped; for example, metrics 2400 wide by 1080
        // high give screenWidth 1080 and screenHeight 2400.
        if (orientation == 2) {
            this.screenWidth = displayMetrics.heightPixels;
            this.screenHeight = displayMetrics.widthPixels;
        } else {
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
        }
        this.screenDensity = displayMetrics.densityDpi;

        startActivityForResult(((MediaProjectionManager) getSystemService("media_projection")).createScreenCaptureIntent(), 1000);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1000) {
            // Only resultCode -1 passes the consent data on; any other code clears the granted
            // flag and sends nothing to the service.
            if (resultCode == -1) {
                Intent serviceIntent = new Intent(this, XBMediaService.class);
                serviceIntent.putExtra("resultCode", resultCode);
                serviceIntent.putExtra("resultData", intent);
                serviceIntent.putExtra("mScreenWidth", screenWidth);
                serviceIntent.putExtra("mScreenHeight", this.screenHeight);
                serviceIntent.putExtra("mScreenDensity", this.screenDensity);
                serviceIntent.putExtra("command_type", 1);
                serviceIntent.putExtra("recorder_status", 99);
                // startForegroundService exists only from API 26, so older versions fall back to
                // startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
                ScrRecorderManager.getInstance().setGrantedPermission2(true);
                final String stringExtra = getIntent().getStringExtra("key_intent_type");
                // Runs 800 ms later on this thread's looper, after finish() below has already run;
                // ignoreCountdown is read from the activity at that time, and any type other than
                // the two listed does nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        String type = stringExtra;
                        if ("intent_screen_recorder".equals(type)) {
                            ScrRecorderManager.getInstance().startScreenRecord2(ScrRecorderManager.getInstance().mCropBorderParams, ignoreCountdown);
                        } else if ("intent_screen_shot".equals(type)) {
                            ScrRecorderManager.getInstance().startScreenShot2();
                        }
                    }
                }, 800);
            } else {
                ScrRecorderManager.getInstance().setGrantedPermission2(false);
            }
        }
        // Called for every result, including other request codes, so the activity closes whenever
        // any result comes back.
        finish();
    }
}
