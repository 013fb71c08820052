/*
 * Receives WeChat SDK callbacks. Both onCreate and onNewIntent pass their intent to the shared
 * IWXAPI from WeiXinManager, whose handleIntent calls back onReq or onResp on this activity.
 * onResp turns a login response into a WeiXinManager callback, which forwards it to any registered
 * login listener, and then closes the activity.
 */
package com.garlerix.sound.record.wxapi;

import app.text.StringLogUtils;

import android.content.Intent;
import android.os.Bundle;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.cn.ui.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.garlerix.sound.record.R;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.d("WXEntryActivity", "onCreate() called;");
        WeiXinManager.getInstance().api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("WXEntryActivity", "onNewIntent() called;");
        WeiXinManager.getInstance().api.handleIntent(intent, this);
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public final void onResp(BaseResp baseResp) {
        Logger.d("WXEntryActivity", "onResp() called");
        // A null response returns without calling finish.
        if (baseResp == null) {
            return;
        }
        int type = baseResp.getType();
        // Types other than 1 are settled here: type 5 with errCode -4 reports an auth cancel, and
        // every other type or code only closes the activity.
        if (type != 1) {
            if (type == 2) {
                finish();
                return;
            } else if (type != 5) {
                finish();
                return;
            } else {
                if (baseResp.errCode == -4) {
                    WeiXinManager.getInstance().onAuthCancel();
                }
                finish();
                return;
            }
        }
        // Type 1 responses are login results: -4 maps to onAuthCancel, -2 to onCancel, 0 to
        // onClientSuccess with the auth code, and any other code to onError with a localized
        // message.
        int i = baseResp.errCode;
        if (i != -4) {
            if (i == -2) {
                WeiXinManager.getInstance().onCancel();
            } else if (i != 0) {
                WeiXinManager.getInstance().onError(UIUtils.getString(R.string.cn_wx_login_other_error));
            } else {
                // Type 1 responses are read as SendAuth.Resp, and their code is what starts the
                // server login in WeiXinManager.
                String str = ((SendAuth.Resp) baseResp).code;
                StringLogUtils.logDebugPair("code:------>", str, TAG);
                WeiXinManager.getInstance().onClientSuccess(str);
            }
        } else {
            WeiXinManager.getInstance().onAuthCancel();
        }
        finish();
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public final void onReq(BaseReq baseReq) {
        Logger.d("WXEntryActivity", "onReq() called");
    }
}
