/*
 * Shows a WeChat login screen that blocks login until the user agrees to the privacy terms, either
 * by ticking the checkbox or by confirming a dialog. onCreate builds an agreement text with two
 * clickable spans, each opening a web page, and wires the checkbox and its label to the shared
 * privacyAgreed flag. The login button calls startWxLogin only once privacyAgreed is true.
 * startWxLogin rejects repeat calls through loginInProgress, schedules LoginTimeoutTask on
 * mainHandler, and hands a WxLoginCallback either to its not-installed path or to WxLoginManager
 * before sending an auth request. showToast lets callers on any thread show a message.
 */
package com.garlerix.sound.record.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.app.XBApplication;
import com.garlerix.sound.record.webview.WebViewActivity;

import g.h_2;

import h6.LoginTimeoutTask;
import h6.ShowToastTask;
import h6.WxLoginCallback;

import j6.DialogCallback;

import k6.PrivacyConfirmDialog;

import p6.AppUtils;
import p6.DeviceUtils;
import p6.Logger;
import p6.ToastUtils;

import q5.ViewClickListener;

import r6.WxLoginManager;

public class WXLoginActivity extends h_2 {
    /**
     * startWxLogin sets this before any request goes out and checks it first, so a second tap
     * while a login is underway returns early; volatile so a write from another thread is seen by
     * the next check.
     */
    public volatile boolean loginInProgress;

    // 是否同意隐私协议
    public boolean privacyAgreed;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; startWxLogin uses
     * it for the timeout and showToast uses it for off-thread messages.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Start and end offsets into the text of R.string.wx_login_agreement, with the end exclusive:
     * {1, 5} covers chars 1 to 4 and {8, 12} covers chars 8 to 11. The resource text must be at
     * least 12 chars long, or setSpan throws.
     */
    public static final int[] privacySpanRange = new int[]{1, 5};
    public static final int[] serviceSpanRange = new int[]{8, 12};

    private final static String PRIVACY_POLICY_URL = "https://www.sound-recorder.example/app/privacy_policy_sound_app.htm";
    private final static String SERVICE_AGREEMENT_URL = "https://www.sound-recorder.example/app/service_agreement_sound_app.htm";

    public ImageView checkBox;
    public TextView agreeText;
    public TextView agreementText;
    public TextView loginButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_login);

        LinearLayout backButton = findViewById(R.id.wx_login_back_button);
        checkBox = findViewById(R.id.checkbox_img);
        agreeText = findViewById(R.id.agree_text);
        agreementText = findViewById(R.id.agreement_text);
        loginButton = findViewById(R.id.login_button);

        TextView closeText = findViewById(R.id.nickname_text);

        closeText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(this.getString(R.string.wx_login_agreement));

        // 隐私政策
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(WebViewActivity.createWebViewIntent(WXLoginActivity.this, PRIVACY_POLICY_URL, "隐私政策"));
            }
        };
        builder.setSpan(clickableSpan, privacySpanRange[0], privacySpanRange[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 服务协议
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(WebViewActivity.createWebViewIntent(WXLoginActivity.this, SERVICE_AGREEMENT_URL, "服务协议"));
            }
        };
        builder.setSpan(clickableSpan2, serviceSpanRange[0], serviceSpanRange[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(builder);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.color_ffcfa144));
        // Tints a single range from the start of the privacy span to the end of the service span,
        // so chars 1 through 11 get the colour, including the three chars 5 to 7 between the two
        // links.
        builder.setSpan(foregroundColorSpan, privacySpanRange[0], serviceSpanRange[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans, so neither
        // policy page could open.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(builder);

        checkBox.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The checkbox and its label share one toggle: flip the selected state, then copy
                // it into privacyAgreed so the flag matches what the user sees.
                checkBox.setSelected(!checkBox.isSelected());
                privacyAgreed = checkBox.isSelected();
            }
        });
        agreeText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                checkBox.setSelected(!checkBox.isSelected());
                privacyAgreed = checkBox.isSelected();
            }
        });

        // 登录按钮
        loginButton.setOnClickListener(new ViewClickListener() {
            // Synchronized on this listener instance, so two calls into it can't interleave; the
            // guard against repeat logins is loginInProgress in startWxLogin.
            @Override
            public synchronized void onViewClick(View view) {
                // Without agreement the dialog asks first. Only onConfirm goes on to login;
                // onCancel leaves the flag and the checkbox unchanged.
                if (privacyAgreed) {
                    startWxLogin(WXLoginActivity.this);
                } else {
                    new PrivacyConfirmDialog(WXLoginActivity.this, new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // 同意隐私政策后才弹出微信登录授权框
                            Logger.d("WXLoginInActivity", "同意隐私政策，并登录");
                            // Setting the flag and the checkbox together sends later button taps
                            // straight to login, without the dialog.
                            privacyAgreed = true;
                            checkBox.setSelected(privacyAgreed);
                            startWxLogin(WXLoginActivity.this);
                        }

                        @Override
                        public void onCancel() {
                            // 拒绝不做任何处理
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Static and given the activity, so the listeners and the dialog callback above can call it.
     * The flag is set before the timeout is posted and before either install branch, and nothing
     * in this method clears it again.
     */
    public static void startWxLogin(WXLoginActivity activity) {
        Logger.d("WXLoginInActivity", "同意了隐私协议，执行微信登录");
        if (activity.loginInProgress) {
            Logger.d("WXLoginInActivity", "登录执行中，return");
            return;
        }
        activity.loginInProgress = true;
        // Posts LoginTimeoutTask to the main thread 2000 ms (1000 * 2) from now, whichever branch
        // below is taken.
        activity.mainHandler.postDelayed(new LoginTimeoutTask(activity), 1000 * 2);
        WxLoginManager manager = WxLoginManager.Holder.INSTANCE;
        // One WxLoginCallback serves both paths. If the WeChat package isn't installed, the
        // callback is told at once and no request is sent. Otherwise it is stored on the shared
        // manager before sendReq, so it is in place for this request's result.
        WxLoginCallback callback = new WxLoginCallback(activity);
        // 未安装微信时直接回调
        if (!AppUtils.isAppInstalled(XBApplication.appContext, "com.tencent.mm")) {
            callback.onWeChatNotInstalled();
        } else {
            manager.loginCallback = callback;
            SendAuth.Req req = new SendAuth.Req();
            // Asks for the snsapi_userinfo scope; the state string goes out with the request as
            // given.
            req.scope = "snsapi_userinfo";
            req.state = "xiaobailuping_wx_login";
            manager.wxApi.sendReq(req);
        }
    }

    /**
     * 显示提示，非主线程时切到主线程显示
     */
    public static void showToast(WXLoginActivity activity, String content) {
        // On the main thread the toast is shown at once; on any other thread the same activity and
        // text go to ShowToastTask, which is posted to mainHandler.
        if (DeviceUtils.isMainThread()) {
            Toast toast = ToastUtils.makeText(activity, content, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            activity.mainHandler.post(new ShowToastTask(activity, content));
        }
    }
}
