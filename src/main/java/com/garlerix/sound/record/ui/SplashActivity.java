/*
 * Startup screen that chooses between the privacy dialog and the main screen. onCreate first
 * closes a duplicate launcher start, then registers with the event bus. If consent is already
 * stored it calls enterMain at once; otherwise it shows PrivacyDialog. A PrivacyEvent delivered on
 * the main thread reaches onPrivacyEvent, which also calls enterMain, and onDestroy unregisters
 * from the bus.
 */
package com.garlerix.sound.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerix.sound.record.MainActivity;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.event.PrivacyEvent;

import g.BaseActivity;

import h6.PrivacyAgreeListener;

import k6.PrivacyDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import p6.Logger;

import v7.EventBusHelper;

import w3.PrivacyHelper;

public class SplashActivity extends BaseActivity {
    public final static int DEFAULT_VALUE = 0;
    public TextView skipText;

    public SplashActivity() {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A MAIN/LAUNCHER intent that arrives when this activity is not the root of its task means
        // the app's task already exists, so the splash closes instead of starting MainActivity
        // again on top of it.
        if (!isTaskRoot() && null != intent && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            finish();
            return;
        }
        setContentView(R.layout.splash_activity);
        // Registration happens before the dialog is shown so that onPrivacyEvent can receive the
        // consent event.
        EventBusHelper.getDefault().register(this);
        // 初始化数据，这里尽量不要做阻塞
        if (PrivacyHelper.isAgreed()) {
            Logger.d("SplashActivity", "initData() 隐私弹窗已经同意，执行doInitData()");
            enterMain();
        } else {
            new PrivacyDialog(this, new PrivacyAgreeListener(this)).show();
        }
    }

    /**
     * Starts MainActivity in a new task and finishes the splash, so back navigation cannot return
     * here. The skip text is hidden but given the same navigation.
     */
    public final void enterMain() {
        ViewGroup container = findViewById(R.id.splash_ad_container);
        skipText = findViewById(R.id.splash_skip);
        skipText.setVisibility(View.GONE);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接进入主界面
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        // 进入首页
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.getDefault().unregister(this);
    }

    /**
     * 点击了同意按钮
     *
     * @param event PrivacyEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyEvent(PrivacyEvent event) {
        Logger.d("SplashActivity", "onPrivacyEvent() called;");
        enterMain();
    }

}
