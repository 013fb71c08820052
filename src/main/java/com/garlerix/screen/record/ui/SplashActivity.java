/*
 * Entry screen that decides how the app starts. A repeated launcher start finishes at once;
 * otherwise the stored privacy flag either leads straight to initAdOrDoInit or shows a
 * PrivacyDialog whose confirm path reaches the same method. initAdOrDoInit prepares the tv_togo
 * button and then calls goToMain, which opens the main screen with any shared path carried over
 * and finishes the splash. Lifecycle steps log the time elapsed since XBApplication.startTime.
 */
package com.garlerix.screen.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.era.ad.api.SplashAdListener;
import com.dream.era.ad.api.SplashAdLoadCallback;
import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.ui.dialog.PrivacyDialog;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.sound.record.R;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {
    public static final int NO_ARG = 0;
    private static final String TAG = "SplashActivity";

    public TextView toGoView;
    public SplashAdLoadCallback adLoadCallback;
    public SplashAdListener adListener;

    public SplashActivity() {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate is bracketed by two elapsed-time logs, both measured from
        // XBApplication.startTime.
        StringBuilder startBuilder = new StringBuilder("time_duration onCreate() start time: ");
        long startMillis = System.currentTimeMillis();
        RecordHelper2.logElapsedTime(XBApplication.startTime, startMillis, startBuilder, TAG);
        Intent intent = getIntent();

        // A launcher MAIN start while this activity is not its task's root means other activities
        // already sit below it; finishing before setContentView returns the user to that task
        // instead of rerunning the splash.
        if (!isTaskRoot()) {
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                String action = intent.getAction();
                if (Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_splash);

        // Agreement is read with false as the default, so a launch without the stored flag shows
        // the dialog; SplashActivity$2 then continues on confirm or finishes on cancel.
        boolean isAgree = SharePrefHelper.getInstance().getBoolean("key_privacy_agree", Boolean.FALSE);
        if (isAgree) {
            Logger.d(TAG, "initData() 隐私弹窗已经同意，执行doInitData()");
            initAdOrDoInit();
        } else {
            SplashActivity$2 iCallback = new SplashActivity$2(this);
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.callback = iCallback;
            privacyDialog.show();
        }

        StringBuilder endBuilder = new StringBuilder("time_duration onCreate() end time: ");
        long endMillis = System.currentTimeMillis();
        RecordHelper2.logElapsedTime(XBApplication.startTime, endMillis, endBuilder, TAG);
    }

    public final void initAdOrDoInit() {
        ViewGroup adContainer = (ViewGroup) findViewById(R.id.fl_ad_container);
        toGoView = (TextView) findViewById(R.id.tv_togo);
        RelativeLayout logoAreaView = (RelativeLayout) findViewById(R.id.logo_area);

        toGoView.setVisibility(View.GONE);

        // The listener is attached while tv_togo is hidden; the goToMain call below proceeds
        // anyway, so the splash never waits for a tap.
        toGoView.setOnClickListener(new SplashActivity$3(this));

        Logger.d(TAG, "广告不能使用，直接finish页面");
        goToMain();
    }

    public final void goToMain() {
        Intent intent = this.getIntent();
        String pathPre = null;
        if (intent != null) {
            // The share path is forwarded only when non-empty; a null intent or a missing extra
            // yields an empty map.
            pathPre = intent.getStringExtra("from_share_path_name");
        }
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(pathPre)) {
            map.put("from_share_path_name", pathPre);
        }
        ScrUtils.startMainActivity(this, map);
        // Finishing removes the splash from the back stack, so pressing back on the main screen
        // does not return here.
        finish();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Logs how long after XBApplication.startTime the splash is paused.
        StringBuilder builder = new StringBuilder("time_duration onPause() start time: ");
        long currentMillis = System.currentTimeMillis();
        RecordHelper2.logElapsedTime(XBApplication.startTime, currentMillis, builder, TAG);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }
}
