/*
 * Handles taps on VIPActivity's submit button, with repeated taps filtered by
 * DebouncingOnClickListener. doClick branches first on login state and then on whether WeChat is
 * installed. A logged-in user with WeChat gets an order started through the activity's
 * requestOrder. A logged-in user without WeChat sees a toast, and a logged-out user sees
 * GuideWXLoginDialog. Every branch reports the click with the selected plan's mTypeName, or an
 * empty string when no plan is selected.
 */
package com.dream.era.global.cn.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.utils.EventUtils;
import com.dream.era.global.cn.vip.VipBean;
import com.garlerix.sound.record.R;

class VIPActivity$2 extends DebouncingOnClickListener {

    /**
     * Activity whose selectedVip and requestOrder this listener reads and calls; it is set once,
     * in the constructor.
     */
    public final VIPActivity activity;

    @Override
    public final void doClick(View v) {
        int i = VIPActivity.DEFAULT_VALUE;
        final VIPActivity activity = this.activity;
        Logger.d("VIPActivity", "onSubmit() called;");
        if (SettingsManager.getInstance().isLoggedIn()) {
            if (AppUtils.isWeChatInstalled(activity)) {
                VipBean vipBean = activity.selectedVip;
                // The last flag passed to the report is true in this branch and in the logged-out
                // branch, and false only when WeChat is missing.
                EventUtils.reportVipActivityClick(null, vipBean != null ? vipBean.mTypeName : "", SettingsManager.getInstance().isLoggedIn(),
                        true);
                // requestOrder makes a synchronous network call, so on the main thread it is
                // wrapped in VIPActivity$5 and handed to ThreadPlus.execute; on any other thread
                // it runs inline.
                if (UIUtils.isMainThread()) {
                    ThreadPlus.execute((new VIPActivity$5(activity)));
                } else {
                    activity.requestOrder();
                }
            } else {
                XBToast.makeToast(activity, 0, UIUtils.getString(R.string.not_installed_wx)).show();
                VipBean vipBean2 = activity.selectedVip;
                EventUtils.reportVipActivityClick(null, vipBean2 != null ? vipBean2.mTypeName : "", SettingsManager.getInstance().isLoggedIn(), false);
            }
        } else {
            Logger.d("VIPActivity", "onSubmit() 未登录，先弹窗引导登录");
            new GuideWXLoginDialog(activity).show();
            VipBean vipBean3 = activity.selectedVip;
            EventUtils.reportVipActivityClick(null, vipBean3 != null ? vipBean3.mTypeName : ""
                    , SettingsManager.getInstance().isLoggedIn(),
                    true);
        }
    }

    public VIPActivity$2(VIPActivity activity) {
        super();
        this.activity = activity;
    }
}
