/*
 * Payment-result screen that polls the server for the trade state of the last WeChat order and
 * shows the outcome in a tips view. onCreate starts the first queryPayState on a ThreadPlus
 * worker. Each unresolved or failed query posts pollRunnable on the main-thread handler after
 * pollIntervalMs, and pollRunnable moves back to a worker before querying again. retryCount,
 * shared across these threads, caps the attempts, and onDestroy removes any pending poll. The back
 * key, the back button and both click handlers call initSdk, but only the two click handlers
 * finish the activity.
 */
package com.dream.era.global.cn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.utils.EventUtils;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.wxapi.WeiXinManager;

import org.json.JSONObject;

public class VIPPayResultActivity extends BaseActivity {
    /**
     * Main-looper handler that carries both the delayed polls and the tip updates from showTips;
     * onDestroy removes pollRunnable from it to stop the loop.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ImageView backView;
    public TextView okView;
    public TextView tipsView;

    /**
     * Decremented at the start of each query, which runs only while the value is still
     * non-negative; starting at 10 this allows 11 attempts (10, 9, …, 0).
     */
    public volatile int retryCount = 10;
    /**
     * 15 seconds between polls; with 11 attempts the last query starts at least 10 × 15 = 150
     * seconds after the first.
     */
    public volatile long pollIntervalMs = 15*1000L;


    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("VIPPayResultActivity", "延迟后，轮询拉取状态");
            // postDelayed on the main-looper handler runs this on the UI thread, so the query is
            // handed to ThreadPlus to keep the network call off that thread.
            if (UIUtils.isMainThread()) {
                ThreadPlus.execute(new VIPPayResultActivity$3(VIPPayResultActivity.this));
            } else {
                queryPayState();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay_result);
        backView = findViewById(R.id.iv_back);
        okView = findViewById(R.id.tv_ok);
        tipsView = findViewById(R.id.tv_tips);

        backView.setOnClickListener(new VIPPayResultActivity$1(this));
        okView.setOnClickListener(new VIPPayResultActivity$2(this));
        // onCreate runs on the main thread, so in practice the first query goes to a worker.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new VIPPayResultActivity$3(this));
        } else {
            queryPayState();
        }

    }


    /**
     * One poll attempt. It chooses the endpoint, fetches with WeiXinManager.lastPayExtData and
     * reads a body shaped like {success, data:{payState}}. payState 1 refreshes settings and
     * reports the purchase, and payState 2 shows the failure tip; both return and end polling.
     * Every other case schedules another attempt: state 0 or any other value, an empty response,
     * success false, missing data, or a thrown exception.
     */
    public void queryPayState() {
        // When the budget is spent, nothing more is posted and polling stops without updating the
        // tip.
        if (retryCount < 0) return;
        retryCount -= 1;
        try {
            String response;

            // A tag of "gold_" selects the recharge endpoint; any other tag, including null, uses
            // the order endpoint.
            if ("gold_".equals(WeiXinManager.payCallbackTag)) {
                Logger.d("VIPPayResultActivity", "为金币下单请求");
                response = NetWorKManager.fetchRechargeTradeState(WeiXinManager.lastPayExtData);
            } else {
                Logger.d("VIPPayResultActivity", "为普通会员下单请求");
                response = NetWorKManager.fetchOrderTradeState(WeiXinManager.lastPayExtData);
            }
            Logger.d("VIPPayResultActivity", "response:" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                // A missing success field reads as false, which falls through to a retry rather
                // than a failure tip.
                boolean success = json.optBoolean("success", false);
                if (success) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // A missing payState reads as 0, the unpaid case, so polling continues.
                        int payState = data.optInt("payState", 0);
                        if (payState == 1) {
                            Logger.d("VIPPayResultActivity", "doRequest() 支付成功，调用刷新settings");
                            // The tip is shown by the listener once the refresh finishes, whether
                            // the refresh succeeds or fails.
                            SettingsManager.getInstance().refreshSettings(new VIPPayResultActivity$4(this));
                            // The event is sent only when VIPActivity2 holds a selected plan; the
                            // (int) cast truncates the price, so a fractional price such as 19.9
                            // is reported as 19.
                            if (VIPActivity2.selectedVip2 != null) {
                                String mTypeName = VIPActivity2.selectedVip2.mTypeName;
                                int price = (int) VIPActivity2.selectedVip2.mPrice;
                                EventUtils.reportVipPay(price,mTypeName,VIPActivity2.eventSource);
                            }
                            return;
                        } else if (payState == 2) {
                            Logger.d("VIPPayResultActivity", "doRequest() 支付失败");
                            showTips(UIUtils.getString(R.string.cn_pay_failed));
                            return;
                        } else if (payState == 0) {
                            Logger.d("VIPPayResultActivity", "doRequest() 未支付，继续轮询，超时2分钟。");
                        }
                    }
                }
            }
            // Reached by every non-final outcome, including the ordinary unpaid state, so the
            // error log below is also written for that state.
            handler.postDelayed(pollRunnable, pollIntervalMs);
            Logger.error("VIPPayResultActivity", "getOrderState response back, filed，返回数据错误");
        } catch (Throwable throwable) {
            Logger.error("VIPPayResultActivity", throwable.getLocalizedMessage());
            handler.postDelayed(pollRunnable, pollIntervalMs);
        }
    }

    /**
     * Callable from any thread: sets the text directly on the main thread and otherwise posts the
     * update through handler, because views may only be changed on the UI thread.
     */
    public void showTips(String text) {
        if (UIUtils.isMainThread()) {
            tipsView.setText(text);
        } else {
            handler.post(new VIPPayResultActivity$6(this, text));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling that would finish the
        // activity does not run from here; only initSdk is called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (GlobalCnConfigManager.config != null && GlobalCnConfigManager.config.appConfig != null) {
                GlobalCnConfigManager.config.appConfig.initSdk(VIPPayResultActivity.this);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity stays open; the back icon and the OK
        // button are the ways out.
        if (GlobalCnConfigManager.config != null && GlobalCnConfigManager.config.appConfig != null) {
            GlobalCnConfigManager.config.appConfig.initSdk(VIPPayResultActivity.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending poll so no further query is scheduled from the queue; a query already
        // running on a worker is not interrupted.
        handler.removeCallbacks(pollRunnable);
    }
}
