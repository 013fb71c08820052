/*
 * Builds the about screen: it binds its views, shows two debug-only rows when AppConfig.isDebug()
 * is true, reads a feedback group number from the settings config JSON, and wires rows that open
 * web pages, a reward page when supported, and a close button. The ad type row keeps
 * AdTypeConfig.adType and the stored debug_ad_type preference in step with a radio group. The
 * forbid-ad row shows a switch icon from the stored debug_forbid_ad flag and hands clicks to
 * ForbidAdClickListener.
 */
package com.garlerix.sound.record.ui;

import action.ForbidAdClickListener;

import ad.AdTypeConfig;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garlerix.sound.record.webview.WebViewActivity;

import listener.SimpleClickListener;

import log.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.SharedPrefsHelper;

import resource.DrawableUtils;

import reward.RewardVManager;

import settings.SettingsManager;

import utils.AppConfig;
import utils.Analytics;
import utils.Logger;
import utils.PreferenceHelper;

public class AboutUsActivity extends AppCompatActivity {

    public RelativeLayout privacyPolicyLayout;
    public RelativeLayout rewardLayout;
    public RelativeLayout serviceAgreementLayout;

    public RelativeLayout debugForbidAdLayout;
    public ImageView debugForbidAdIcon;

    public RelativeLayout debugAdTypeLayout;
    public RadioGroup debugAdTypeGroup;

    public TextView qqGroupText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427356);

        qqGroupText = findViewById(2131231530);
        TextView titleText = findViewById(2131231479);
        RelativeLayout officialUrlLayout = findViewById(2131231235);
        RelativeLayout qqGroupLayout = findViewById(2131231229);
        privacyPolicyLayout = findViewById(2131231254);
        rewardLayout = findViewById(2131231270);
        serviceAgreementLayout = findViewById(2131231260);

        debugForbidAdLayout = findViewById(2131231242);
        debugForbidAdIcon = findViewById(2131231015);

        debugAdTypeLayout = findViewById(2131231211);
        debugAdTypeGroup = findViewById(2131231203);

        if (AppConfig.isDebug()) {
            Logger.debug("AboutUsActivity", "init() debug模式，展示广告模式设置");

            debugAdTypeLayout.setVisibility(View.VISIBLE);
            debugAdTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Maps the checked radio id to an ad type code: one id gives 1, another gives
                    // 0, and any other id, including the third button, gives 2.
                    int code;
                    switch (checkedId) {
                        case 2131231195:
                            code = 1;
                            break;
                        case 2131231197:
                            code = 0;
                            break;
                        default:
                            code = 2;
                            break;
                    }
                    // Only a real change is written, so re-checking the current button causes no
                    // preference write. The write is also skipped when the helper has no
                    // SharedPreferences, which leaves the change in memory only.
                    if (AdTypeConfig.adType != code) {
                        AdTypeConfig.adType = code;
                        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
                        int adType = AdTypeConfig.adType;
                        SharedPreferences preferences = preferenceHelper.preferences;
                        if (preferences != null) {
                            SharedPrefsHelper.putInt(preferences, "debug_ad_type", adType);
                        }
                    }
                }
            });

            // The listener is already attached, so the check() below also runs it. Starting values
            // 0 and 1 select their own buttons, and anything else selects the button that maps
            // back to 2: a value of 5 checks the default button, and the listener then sets adType
            // to 2 if it differs.
            int sType = AdTypeConfig.getAdType();
            switch (sType) {
                case 0:
                    debugAdTypeGroup.check(2131231197);
                    break;
                case 1:
                    debugAdTypeGroup.check(2131231195);
                    break;
                default:
                    debugAdTypeGroup.check(2131231196);
                    break;
            }

        } else {
            debugAdTypeLayout.setVisibility(View.GONE);
        }

        if (AppConfig.isDebug()) {
            debugForbidAdLayout.setVisibility(View.VISIBLE);
            // The switch icon reflects the stored debug_forbid_ad flag, read with false passed as
            // the default.
            debugForbidAdIcon.setImageResource(DrawableUtils.getSwitchIcon(PreferenceHelper.getInstance().getBoolean("debug_forbid_ad", Boolean.FALSE)));
            debugForbidAdIcon.setOnClickListener(new ForbidAdClickListener(this));

        } else {
            debugForbidAdLayout.setVisibility(View.GONE);
        }

        // 获取QQ群号
        String config = SettingsManager.Holder.INSTANCE.getConfig();
        // The helper's boolean result decides whether the config counts as empty. The number falls
        // back to 123456789 when the config is empty, when the JSON fails to parse (logged and
        // ignored), or when the feedback_qq_qun key is absent.
        boolean emptyConfig = LogHelper.logAndIsEmpty("getFeedbackQQ() called; config : ", config, "SettingsManager", config);
        String qqGroup = "123456789";
        if (!emptyConfig) {
            try {
                qqGroup = new JSONObject(config).optString("feedback_qq_qun", "123456789");
            } catch (JSONException e) {
                Logger.error("SettingsManager", e.getLocalizedMessage(), e);
            }
        }
        qqGroupText.setText("QQ群：" + qqGroup);

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(WebViewActivity.createWebViewIntent(AboutUsActivity.this, "https://www.company.example/app/privacy_policy_sound_app.htm", "隐私政策"));
            }

        });

        // The reward row is shown and clickable only when RewardVManager reports support;
        // otherwise GONE removes it from the layout.
        boolean supportRewardV = RewardVManager.Holder.INSTANCE.isSupportRewardV();
        if (supportRewardV) {
            rewardLayout.setVisibility(View.VISIBLE);
            rewardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the page also records a reward_v analytics event tagged with this
                    // screen.
                    startActivity(WebViewActivity.createWebViewIntent(AboutUsActivity.this, WebViewActivity.getRewardVUrl2(), "打赏加V认证", true));
                    Analytics.trackEvent("reward_v", "AboutUsActivity", -1);
                }
            });
        } else {
            rewardLayout.setVisibility(View.GONE);
        }

        serviceAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebViewActivity.createWebViewIntent(AboutUsActivity.this, "https://www.company.example/app/service_agreement_sound_app.htm", "服务协议"));
            }
        });

        ImageView closeBtn = findViewById(2130942 + 2131228000);
        closeBtn.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onViewClick(View v) {
                finish();
            }

        });
    }

}
