/*
 * Builds the about screen from activity_about_us: onCreate looks up each view, hides rows by
 * region and build type, and attaches the numbered AboutUsActivity$N listeners, each holding this
 * activity to reach its public view fields. Overseas builds hide the feedback row and the ICP
 * text. Only debug builds show the ad-type radio group and the forbid-ad and force-VIP switches,
 * which start from the same stored values their listeners later toggle. Views are looked up only
 * here, so every view field is null before onCreate runs.
 */
package com.garlerix.screen.record.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.IGlobalSDKApi;
import com.dream.era.global.api.manager.DependManager;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.ad.ADCodeUtils;
import com.garlerix.screen.record.settings.UMSettingsManager;
import com.garlerix.sound.record.R;

/**
 * 显示一个关于我们列表的Activity
 */
@Deprecated
public class AboutUsActivity extends BaseActivity {

    /**
     * Read by AboutUsActivity$5, which copies its text; onCreate fills it with the qq_group label
     * plus the feedback QQ.
     */
    public TextView qqGroupText;
    public TextView emailText;
    public RelativeLayout feedbackRow;
    public RelativeLayout contactUsRow;

    public RelativeLayout privacyPolicyRow;
    public RelativeLayout serviceAgreementRow;

    public LinearLayout debugContainer;

    public RelativeLayout forbidAdRow;
    /**
     * Its selected state stands for the stored debug_forbid_ad flag, and AboutUsActivity$8 flips
     * it.
     */
    public ImageView forbidAdSwitch;

    public RelativeLayout forceVipRow;
    public ImageView forceVipSwitch;

    public RelativeLayout adTypeRow;
    public RadioGroup adTypeGroup;

    public TextView icpNoText;

    /**
     * Starting value that AboutUsActivity$2 gives its ad type before a branch replaces it.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        qqGroupText = findViewById(R.id.tv_feedback);
        emailText = findViewById(R.id.tv_contact_us);

        feedbackRow = findViewById(R.id.rl_feedback);
        contactUsRow = findViewById(R.id.rl_contact_us);

        if (AppUtils.isOverseas()) {
            feedbackRow.setVisibility(View.GONE);
        }

        privacyPolicyRow = findViewById(R.id.rl_privacy);
        serviceAgreementRow = findViewById(R.id.rl_service);

        debugContainer = findViewById(R.id.ll_debug_container);

        forbidAdRow = findViewById(R.id.rl_forbid_ad);
        forbidAdSwitch = findViewById(R.id.iv_sw_forbid_ad);

        forceVipRow = findViewById(R.id.rl_force_vip);
        forceVipSwitch = findViewById(R.id.iv_sw_force_vip);

        adTypeRow = findViewById(R.id.rl_ad_type);
        adTypeGroup = findViewById(R.id.rg_ad_type);

        icpNoText = findViewById(R.id.tv_app_icp_no);
        if (AppUtils.isOverseas()) {
            icpNoText.setVisibility(View.GONE);
        }
        icpNoText.setOnClickListener(new AboutUsActivity$1(this));

        if (AppUtils.isDebug()) {
            Logger.d("AboutUsActivity", "init() debug模式，展示广告模式设置");
            adTypeRow.setVisibility(View.VISIBLE);
            // The listener is attached before check runs, so check can fire it; the listener
            // stores only if the mapped type differs from ADCodeUtils.debugAdType.
            adTypeGroup.setOnCheckedChangeListener(new AboutUsActivity$2(this));
            int position = ADCodeUtils.getDebugAdType();
            int id = R.id.rb_ad_test;
            // Reverse of the listener's mapping: a stored 3 checks rb_ad_huawei_test, and the
            // listener maps that id back to 3, so the choice round-trips.
            if (position == 0) {
                id = R.id.rb_ad_test;
            } else if (position == 1) {
                id = R.id.rb_ad_common_online;
            } else if (position == 2) {
                id = R.id.rb_ad_huawei_online;
            } else {
                id = R.id.rb_ad_huawei_test;
            }
            adTypeGroup.check(id);
        } else {
            adTypeRow.setVisibility(View.GONE);
        }

        // debug模式下才展示
        if (AppUtils.isDebug()) {
            debugContainer.setVisibility(View.VISIBLE);
        }else{
            debugContainer.setVisibility(View.GONE);
        }

        // DEBUG模式才展示
        if (AppUtils.isDebug()) {
            forbidAdRow.setVisibility(View.VISIBLE);
            // Starts from the same key and false default that AboutUsActivity$8 toggles, so the
            // switch matches storage when the screen opens.
            forbidAdSwitch.setSelected(SharePrefHelper.getInstance().getBoolean("debug_forbid_ad", false));
            forbidAdSwitch.setOnClickListener(new AboutUsActivity$8(this));
        } else {
            forbidAdRow.setVisibility(View.GONE);
        }
        // DEBUG模式才展示
        if (AppUtils.isDebug()) {
            forceVipRow.setVisibility(View.VISIBLE);
            IGlobalSDKApi globalSDKApi = DependManager.getGlobalSDKApi();
            // A missing global SDK API reads as not VIP, the same rule AboutUsActivity$9 uses.
            boolean vipByDebug = globalSDKApi != null ? globalSDKApi.isVipByDebug() : false;
            forceVipSwitch.setSelected(vipByDebug);
            forceVipSwitch.setOnClickListener(new AboutUsActivity$9(this));
        } else {
            forceVipRow.setVisibility(View.GONE);
        }

        // Label and number are joined with no separator, and AboutUsActivity$5 copies this
        // combined text.
        qqGroupText.setText(UIUtils.getString(R.string.qq_group) + UMSettingsManager.getInstance().getFeedbackQq());

        privacyPolicyRow.setOnClickListener(new AboutUsActivity$3(this));
        serviceAgreementRow.setOnClickListener(new AboutUsActivity$4(this));

        // Listeners are set even on rows hidden for overseas builds; a GONE view cannot be tapped,
        // so they stay idle.
        feedbackRow.setOnClickListener(new AboutUsActivity$5(this));

        contactUsRow.setOnClickListener(new AboutUsActivity$6(this));

        ImageView backIcon = findViewById(R.id.iv_back);
        backIcon.setOnClickListener(new AboutUsActivity$7(this));
    }

}
