/*
 * WeChat login screen with the app logo, an agreement line holding tappable privacy-policy and
 * service-agreement links, a consent checkbox and a login button. The button logs in directly, or
 * first asks for consent through a dialog. startWxLogin then sends a WeChat auth request, guarded
 * by loginLoading and a two-second reset, and WXLoginActivity$8 handles the reply. showToast lets
 * those callbacks show a toast from any thread.
 */
package com.dream.era.global.cn.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.wxapi.WeiXinManager;

/**
 * 微信登录页面。
 */

public class WXLoginActivity extends BaseActivity {
    public TextView readPrefixView;

    public TextView readLinkView;
    public TextView loginButton;

    public ImageView readCheckView;

    public ImageView logoView;


    /**
     * Consent flag, set by the two toggles or by the dialog's confirm and read by the login
     * button; it starts false, so the first tap asks for consent unless the box was ticked.
     */
    public boolean agreedPrivacy = false;
    /**
     * True while a login attempt is outstanding; it is written by startWxLogin, the login listener
     * and the delayed reset task.
     */
    public volatile boolean loginLoading;

    public final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_login);
        LinearLayout readView = findViewById(R.id.ll_read);
        readCheckView = findViewById(R.id.iv_read);
        logoView = findViewById(R.id.iv_logo);
        readPrefixView = findViewById(R.id.tv_read_1);
        readLinkView = findViewById(R.id.tv_read_2);
        loginButton = findViewById(R.id.tv_ok);
        // The logo keeps the layout's default image unless the app config supplies a drawable.
        Drawable logo = null;
        if (GlobalCnConfigManager.config != null && GlobalCnConfigManager.config.appConfig != null) {
            logo = GlobalCnConfigManager.config.appConfig.getLogoDrawable();
        }
        if (logo != null) {
            logoView.setImageDrawable(logo);
        }
        TextView closeView = findViewById(R.id.tv_close);
        closeView.setOnClickListener(view -> {
            finish();
        });

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String text = UIUtils.getString(R.string.login_read2);
        // Finds each link label inside the full agreement text. A label that is not found starts
        // at index 0, and an empty label counts as length 1, so each span has a non-empty range.
        // For example, a label found at 7 with length 4 spans 7 to 11.
        int s1 = text.indexOf(UIUtils.getString(R.string.cn_privacy_policy));
        if (s1 < 0) s1 = 0;
        int privacyLength = UIUtils.getString(R.string.cn_privacy_policy).length();
        if (privacyLength == 0) privacyLength = 1;
        int e1 = s1 + privacyLength;
        int s2 = text.indexOf(UIUtils.getString(R.string.cn_service_agreement));
        if (s2 < 0) s2 = 0;
        int serviceLength = UIUtils.getString(R.string.cn_service_agreement).length();
        if (serviceLength == 0) serviceLength = 1;
        int e2 = s2 + serviceLength;
        ssb.append(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the link spans from growing when text is inserted at
        // their edges.
        ssb.setSpan(new WXLoginActivity$2(this), s1, e1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new WXLoginActivity$3(this), s2, e2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        readLinkView.setText(ssb);
        // Colours from the privacy label's start to the service label's end, so both links and the
        // text between them share the colour when the privacy label comes first.
        ssb.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.primary_2)), s1, e2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for taps to reach the ClickableSpan onClick methods; the
        // text is set again so the view picks up the colour span added after the first setText.
        readLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        readLinkView.setText(ssb);

        readCheckView.setOnClickListener(new WXLoginActivity$4(this));

        readPrefixView.setOnClickListener(new WXLoginActivity$5(this));

        loginButton.setOnClickListener(new WXLoginActivity$6(this));

    }

    /**
     * 启动微信登录
     */
    public static void startWxLogin(WXLoginActivity cxt) {
        // Allows only one attempt at a time: returns while loginLoading is set, otherwise sets it,
        // schedules the reset, and then either reports a missing WeChat app to the listener or
        // registers the listener and sends the auth request.
        Logger.d("WXLoginInActivity", "同意了隐私协议，执行微信登录");
        if (cxt.loginLoading) {
            Logger.d("WXLoginInActivity", "登录执行中，return");
            return;
        }
        cxt.loginLoading = true;
        // Caps the lock at 2000 ms, so a tap 2.5 seconds after the first can start a new request
        // even if the first has not been answered.
        cxt.handler.postDelayed(new WXLoginActivity$7(cxt), 2000L);
        WeiXinManager manager = WeiXinManager.getInstance();
        WXLoginActivity$8 listener = new WXLoginActivity$8(cxt);
        if (!AppUtils.isWeChatInstalled(GlobalCnConfigManager.application)) {
            listener.onNotInstalled();
        } else {
            // Stored on the WeiXinManager singleton before the request is sent; a later attempt
            // overwrites it with its own listener.
            manager.loginListener = listener;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "xiaobailuping_wx_login";
            manager.api.sendReq(req);
        }
    }


    /**
     * Shows a short XBToast from any thread, posting it to the main-looper handler when called off
     * the UI thread, so callers need not know which thread they are on.
     */
    public static void showToast(WXLoginActivity cxt, String message) {
        if (UIUtils.isMainThread()) {
            XBToast.makeToast(cxt, Toast.LENGTH_SHORT, message).show();
        } else {
            cxt.handler.post(
                    () -> XBToast.makeToast(cxt, Toast.LENGTH_SHORT, message).show()
            );
        }
    }
}
