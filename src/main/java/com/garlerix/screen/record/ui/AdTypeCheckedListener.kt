/*
 * Maps the checked radio button to a debug ad type, then stores it in ADCodeUtils.debugAdType and
 * in shared preferences.
 */
package com.garlerix.screen.record.ui

import android.widget.RadioGroup
import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.ad.ADCodeUtils
import com.garlerix.sound.record.R

class AdTypeCheckedListener(private val activity: AboutUsActivity2) :
        RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Test maps to 0, common online to 1 and Huawei online to 2. Any other id, including -1
        // when the group is cleared, becomes 3.
        val adType: Int = if (checkedId == R.id.rb_ad_test) {
            0
        } else if (checkedId == R.id.rb_ad_common_online) {
            1
        } else if (checkedId == R.id.rb_ad_huawei_online) {
            2
        } else {
            3
        }
        // Nothing is written when the type is unchanged, so checking the same button again stores
        // nothing.
        if (ADCodeUtils.debugAdType != adType) {
            ADCodeUtils.debugAdType = adType
            SharePrefHelper.getInstance().putInt(ADCodeUtils.debugAdType, "debug_ad_type")
        }
    }
}
