/*
 * Settings-refresh listener used after the server reports a paid order; both outcomes show a
 * success tip and differ only in wording.
 */
package com.dream.era.global.cn.ui;

import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.api.ISettingsListener;
import com.garlerix.sound.record.R;

class VIPPayResultActivity$4 implements ISettingsListener {
    public final VIPPayResultActivity activity;

    @Override
    public void onSettingsLoaded() {
        activity.showTips(UIUtils.getString(R.string.cn_pay_success));
    }

    @Override
    public void onSettingsError(int code, String errorMsg) {
        // Payment is already confirmed here, so a failed settings refresh still reports success,
        // using the message that points to the personal center.
        activity.showTips(UIUtils.getString(R.string.cn_pay_success_personal_center));
    }

    public VIPPayResultActivity$4(VIPPayResultActivity activity) {
        this.activity = activity;
    }
}
