/*
 * Receives WeChat pay results by passing its intent to WeiXinManager's shared IWXAPI, which calls
 * back onResp or onReq.
 */
package com.garlerix.sound.record.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dream.era.common.utils.Logger;
import com.dream.era.global.cn.ui.BaseActivity;
import com.dream.era.global.cn.ui.VIPPayResultActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.d("WXPayEntryActivity", "onCreate() called;");
        WeiXinManager.getInstance().api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("WXPayEntryActivity", "onNewIntent() called;");
        WeiXinManager.getInstance().api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onResp(BaseResp baseResp) {
        Logger.d("WXPayEntryActivity", "onResp() called");
        // Only type 5 responses are handled, and only they finish the activity. errCode 0 opens
        // VIPPayResultActivity, -4 reports an auth cancel to WeiXinManager, and any other code is
        // logged before the activity closes.
        if (baseResp.getType() == 5) {
            Logger.i(TAG, "onPayFinish,errCode=" + baseResp.errCode);
            int i = baseResp.errCode;
            if (i != -4) {
                if (i == 0) {
                    Logger.d(TAG, "handlePay() 支付成功");
                    startActivity(new Intent(this, VIPPayResultActivity.class));
                }
            } else {
                WeiXinManager.getInstance().onAuthCancel();
            }
            finish();
        }
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        Logger.d("WXPayEntryActivity", "onReq() called");
    }
}
