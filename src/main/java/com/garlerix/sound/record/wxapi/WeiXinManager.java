/*
 * Owns the WeChat integration as a process-wide singleton: the IWXAPI used by both entry
 * activities, the server login token persisted in SharePrefHelper, and the sending of pay
 * requests. On login, the entry activity calls onClientSuccess, which forwards the auth code to
 * the listener and then runs doServerLogin off the main thread. doServerLogin exchanges the code
 * for a token through NetWorKManager, stores it with updateToken, and reports onSuccess or
 * onError. Each IWXLoginListener callback is logged and passed on to loginListener when one is
 * set. startPay sends a PayReq whose result arrives in WXPayEntryActivity.
 */
package com.garlerix.sound.record.wxapi;

import app.text.StringLogUtils;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.api.event.UpdateSettingsEvent;
import com.dream.era.global.api.model.WXOrderBean;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WeiXinManager implements IWXLoginListener {
    private static final String KEY_WEIXIN_TOKEN = "key_weixin_token";
    /**
     * Out trade number of the most recent pay request, set by startPay and kept static so it is
     * shared across the process.
     */
    public static String lastPayExtData;
    /**
     * Caller-supplied tag of the most recent startPay call.
     */
    public static String payCallbackTag;
    public IWXAPI api;
    /**
     * Single optional receiver of login results. Setting it replaces any earlier one, and while it
     * is null, results are only logged.
     */
    public IWXLoginListener loginListener;
    /**
     * Server login token, loaded from preferences when the singleton is built and kept in step
     * with them by updateToken and clearLogin.
     */
    public String token;

    /**
     * Built once, on the first getInstance() call, through class initialization.
     * GlobalCnConfigManager.application must already be set, because a receiver is registered on
     * it. A missing config or wxAppId falls back to an empty app id.
     */
    public static final class Singleton {
        public static final WeiXinManager INSTANCE;

        static {
            WeiXinManager weiXinManager = new WeiXinManager();
            weiXinManager.token = SharePrefHelper.getInstance().getString(WeiXinManager.KEY_WEIXIN_TOKEN, "");
            Context applicationContext = GlobalCnConfigManager.application;
            String str = "";
            GlobalConfig config = GlobalCnConfigManager.config;
            String appId;
            if (config == null || (appId = config.wxAppId) == null) {
                appId = "";
            }
            weiXinManager.api = WXAPIFactory.createWXAPI(applicationContext, appId, true);
            GlobalConfig config1 = GlobalCnConfigManager.config;
            if (config1 != null) {
                String appId1 = config1.wxAppId;
                if (appId1 != null) {
                    str = appId1;
                }
            }
            // The app id is read from config a second time for registration, with the same empty
            // fallback.
            weiXinManager.api.registerApp(str);
            applicationContext.registerReceiver(new WeiXinManager$1(weiXinManager),
                    new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            INSTANCE = weiXinManager;
        }
    }

    public static WeiXinManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Logs out locally. The token and the cached settings are wiped both in memory and in
     * preferences before UpdateSettingsEvent is posted, so subscribers that reload on the event
     * see the cleared state.
     */
    public final void clearLogin() {
        this.token = "";
        SharePrefHelper.getInstance().putString(KEY_WEIXIN_TOKEN, "");
        SettingsManager manager = SettingsManager.getInstance();
        manager.settingsData = null;
        manager.settingsJson = "";
        SharePrefHelper.getInstance().putString("key_settings_data", "");
        EventBus.getDefault().post(new UpdateSettingsEvent());
    }

    /**
     * Blocks on a network call, so it must run off the main thread; onClientSuccess arranges this.
     * Success needs a non-empty response with success true and a non-empty data.token, as in
     * {"success":true,"data":{"token":"t1"}}. Any other shape, and any Throwable from the fetch or
     * the parsing, ends in onError.
     */
    public final void doServerLogin(String str) {
        StringLogUtils.logDebugPair("doServerWXLogin() called; 进行登录，code = ", str, "WeiXinManager");
        try {
            String fetchToken = NetWorKManager.fetchToken(str);
            if (!TextUtils.isEmpty(fetchToken)) {
                JSONObject jSONObject = new JSONObject(fetchToken);
                if (jSONObject.optBoolean("success", false)) {
                    JSONObject optJSONObject = jSONObject.optJSONObject("data");
                    if (optJSONObject != null) {
                        String optString = optJSONObject.optString("token", "");
                        if (!TextUtils.isEmpty(optString)) {
                            updateToken(optString);
                            // onSuccess receives the auth code, not the new token.
                            onSuccess(str);
                            return;
                        }
                    }
                }
            }
            Logger.error("WeiXinManager", "登录失败，异常");
            onError("等录异常，返回结果异常");
        } catch (Throwable th) {
            Logger.error("WeiXinManager", th.getLocalizedMessage());
            onError("登录异常了，tr = " + th.getLocalizedMessage());
        }
    }

    public final void updateToken(String str) {
        // An empty or unchanged token is ignored, so a repeat login with the same token neither
        // rewrites preferences nor refreshes settings.
        if (TextUtils.isEmpty(str) || str.equals(this.token)) {
            return;
        }
        Logger.d("WeiXinManager", "updateWXToken() token发生变化，更新");
        // A trailing CRLF is removed before storing, so "abc\r\n" becomes "abc".
        if (str.endsWith("\r\n")) {
            Logger.d("WeiXinManager", "去掉结尾的符号");
            str = str.substring(0, str.length() - "\r\n".length());
        }
        this.token = str;
        SharePrefHelper.getInstance().putString(KEY_WEIXIN_TOKEN, this.token);
        Logger.d("WeiXinManager", "updateWXToken() token更新了，需要更新会员settings");
        // A new token makes the settings be fetched again, now under that token.
        SettingsManager.getInstance().refreshSettings(null);
    }

    @Override // com.garlerix.sound.record.wxapi.IWXLoginListener
    public final void onAuthCancel() {
        Logger.d("WeiXinManager", "onCancel() 用户取消授权");
        IWXLoginListener iWXLoginListener = this.loginListener;
        if (iWXLoginListener != null) {
            iWXLoginListener.onAuthCancel();
        }
    }

    @Override // com.garlerix.sound.record.wxapi.IWXLoginListener
    public final void onCancel() {
        Logger.d("WeiXinManager", "onCancel() 用户取消登录");
        IWXLoginListener iWXLoginListener = this.loginListener;
        if (iWXLoginListener != null) {
            iWXLoginListener.onCancel();
        }
    }

    /**
     * The listener is notified before the server login starts. On the main thread, the login goes
     * to ThreadPlus through WeiXinManager$2. Otherwise it runs inline, and its onSuccess or
     * onError then arrive on the calling thread.
     */
    @Override // com.garlerix.sound.record.wxapi.IWXLoginListener
    public final void onClientSuccess(String str) {
        StringLogUtils.logDebugPair("onWXClientSuccess() 微信客户端确认登录成功，code = ", str, "WeiXinManager");
        IWXLoginListener iWXLoginListener = this.loginListener;
        if (iWXLoginListener != null) {
            iWXLoginListener.onClientSuccess(str);
        }
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new WeiXinManager$2(this, str));
        } else {
            doServerLogin(str);
        }
    }

    @Override
    public final void onError(String msg) {
        StringLogUtils.logDebugPair("onError() 登录异常；msg = ", msg, "WeiXinManager");
        IWXLoginListener iWXLoginListener = this.loginListener;
        if (iWXLoginListener != null) {
            iWXLoginListener.onError(msg);
        }
    }

    @Override
    public final void onSuccess(String str) {
        StringLogUtils.logDebugPair("onSuccess() 登录成功；code = ", str, "WeiXinManager");
        IWXLoginListener iWXLoginListener = this.loginListener;
        if (iWXLoginListener != null) {
            iWXLoginListener.onSuccess(str);
        }
    }

    /**
     * Copies the server-issued order fields into a PayReq and sends it. The out trade number is
     * kept in lastPayExtData and also sent as extData. It and the tag in payCallbackTag are set
     * before sendReq, so both are in place when the result comes back.
     */
    public final void startPay(WXOrderBean wXOrderBean, String str) {
        PayReq payReq = new PayReq();
        payReq.appId = wXOrderBean.mAppId;
        payReq.partnerId = wXOrderBean.mPartnerId;
        payReq.prepayId = wXOrderBean.mPrepayId;
        payReq.packageValue = wXOrderBean.mPackage;
        payReq.nonceStr = wXOrderBean.mNonceStr;
        payReq.timeStamp = wXOrderBean.mTimeStamp;
        payReq.sign = wXOrderBean.mSign;
        WeiXinManager.lastPayExtData = wXOrderBean.mOutTradeNo;
        payReq.extData = wXOrderBean.mOutTradeNo;
        payCallbackTag = str;
        this.api.sendReq(payReq);
    }
}
