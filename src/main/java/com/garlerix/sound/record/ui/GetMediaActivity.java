/*
 * Asks the system for screen capture permission from a 1x1 window at the top-left corner and
 * passes the grant to XBMediaService. onCreate measures the real display and requests the capture
 * intent with request code 1000. onActivityResult sends the result intent, size and density to the
 * service, records the outcome on ScrRecorderManager, and schedules a recording or a screenshot.
 * The activity finishes after every result.
 */
package com.garlerix.sound.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garlerix.sound.record.recorder.service.XBMediaService;

import screen.ScrRecorderManager;

public class GetMediaActivity extends Activity {

    /**
     * 屏幕宽度
     */
    public int screenWidth;
    /**
     * 屏幕高度
     */
    public int screenHeight;
    /**
     * 屏幕密度
     */
    public int screenDensity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code skips straight to finish().
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Intent service = new Intent(GetMediaActivity.this, XBMediaService.class);
                service.putExtra("resultCode", resultCode);
                service.putExtra("resultData", data);
                service.putExtra("mScreenWidth", screenWidth);
                service.putExtra("mScreenHeight", screenHeight);
                service.putExtra("mScreenDensity", screenDensity);
                service.putExtra("command_type", 1);
                service.putExtra("recorder_status", 99);

                // From API 26 on, a background app must start the service with
                // startForegroundService; older releases use startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.startForegroundService(service);
                } else {
                    startService(service);
                }
                ScrRecorderManager manager = ScrRecorderManager.ScrRecorderHolder.INSTANCE;
                manager.requestingPermission = false;
                manager.permissionGranted = true;
                // The intent type is read into a final local before finish(), so the delayed task
                // does not depend on this activity. The task runs 800 ms later on this thread's
                // looper, and any type other than the two known ones does nothing.
                final String intentType = getIntent().getStringExtra("key_intent_type");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ("intent_screen_recorder".equals(intentType)) {
                            ScrRecorderManager.ScrRecorderHolder.INSTANCE.startScreenRecorder();
                        } else if ("intent_screen_shot".equals(intentType)) {
                            ScrRecorderManager.ScrRecorderHolder.INSTANCE.takeScreenShot();
                        }
                    }
                }, 800);

            } else {
                // A denial or cancel clears the requesting flag and marks the permission as not
                // granted.
                ScrRecorderManager manager = ScrRecorderManager.ScrRecorderHolder.INSTANCE;
                manager.requestingPermission = false;
                manager.permissionGranted = false;
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // A 1x1 window keeps the activity effectively invisible while the system permission dialog
        // shows over it.
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        Configuration mConfiguration = this.getApplicationContext().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Width and height are swapped in landscape so the stored values stay in portrait order: a
        // real size of 2340x1080 in landscape is stored as width 1080 and height 2340.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        } else {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        screenDensity = metrics.densityDpi;
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1000);
    }
}
