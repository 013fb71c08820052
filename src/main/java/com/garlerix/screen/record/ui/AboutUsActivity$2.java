/*
 * Maps the checked radio button in the ad-type group to a debug ad type and persists it through
 * SharePrefHelper with the debug_ad_type key.
 */
package com.garlerix.screen.record.ui;

import android.widget.RadioGroup;

import com.dream.era.common.SharePrefHelper;
import com.garlerix.screen.record.ad.ADCodeUtils;
import com.garlerix.sound.record.R;

class AboutUsActivity$2 implements RadioGroup.OnCheckedChangeListener {
    public final AboutUsActivity activity;

    public AboutUsActivity$2(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        int adType = AboutUsActivity.DEFAULT_VALUE;
        // rb_ad_test gives 0, rb_ad_common_online gives 1, and rb_ad_huawei_online gives 2; any
        // other id, rb_ad_huawei_test among them, gives 3.
        if (i == R.id.rb_ad_test) {
            adType = 0;
        } else if (i == R.id.rb_ad_common_online) {
            adType = 1;
        } else if (i == R.id.rb_ad_huawei_online) {
            adType = 2;
        } else {
            adType = 3;
        }
        // Writes only on a change, so re-checking the current type stores nothing.
        if (ADCodeUtils.debugAdType != adType) {
            ADCodeUtils.debugAdType = adType;
            SharePrefHelper.getInstance().putInt(ADCodeUtils.debugAdType, "debug_ad_type");
        }
    }
}
