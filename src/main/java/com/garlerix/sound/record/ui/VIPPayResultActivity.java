/*
 * Payment result screen that polls the state of UserManager.currentOrderId until the order is paid
 * or failed, or the retry budget runs out. When onCreate runs on the main thread it hands the
 * first poll to ThreadUtils.runAsync through PollOrderTask; otherwise it calls pollOrderState
 * directly. Each unpaid, unreadable or failed reply schedules PollOrderRunnable on the main-looper
 * handler after pollIntervalMs. A paid order refreshes VipManager and reports the purchase.
 * Results reach messageText through showMessage, which switches to the main thread when needed.
 */
package com.garlerix.sound.record.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerix.sound.record.R;
import com.garlerix.sound.record.vip.VipBean;

import g.BaseActivity;

import h6.PayResultCloseListener;
import h6.PayResultBackListener;
import h6.PollOrderTask;
import h6.PollOrderRunnable;

import j4.BaseResponse;
import j4.JsonResponse;

import org.json.JSONObject;

import p6.Analytics;
import p6.DeviceUtils;
import p6.Logger;
import p6.ScreenSizeHolder;

import r6.UserManager;

import f6.ThreadUtils;

import v5.NetworkManager;
import v5.OrderApi;
import v5.VipManager;

public class VIPPayResultActivity extends BaseActivity {
    public static final int INITIAL_CODE = 0;

    public ImageView closeButton;

    public TextView backButton;
    public TextView messageText;

    /**
     * Remaining polls. The guard passes for values 10 down to 0, so at most 11 requests are made,
     * about 15 seconds apart.
     */
    public volatile int retryCount = 10;
    public volatile long pollIntervalMs = 15 * 1000L;

    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_pay_result_activity);
        closeButton = findViewById(R.id.back_icon);
        // 返回按钮
        backButton = findViewById(R.id.vip_pay);

        messageText = findViewById(R.id.vip_desc);

        closeButton.setOnClickListener(new PayResultCloseListener(this));

        backButton.setOnClickListener(new PayResultBackListener(this));

        if (DeviceUtils.isMainThread()) {
            // 网络请求放到子线程执行
            ThreadUtils.runAsync(new PollOrderTask(this));
        } else {
            pollOrderState();
        }
    }

    /**
     * 查询支付结果，已支付或支付失败时停止轮询
     */
    public final void pollOrderState() {
        // A negative count ends polling silently and leaves messageText unchanged.
        if (retryCount < 0) {
            return;
        }
        retryCount--;
        try {
            final String orderNo = UserManager.currentOrderId;
            OrderApi api = NetworkManager.Holder.INSTANCE.client.create(OrderApi.class);
            BaseResponse _response = (JsonResponse) api.queryOrderState(orderNo).execute().body;
            String jsonStr = null == _response ? "" : _response.toString();
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                boolean success = jsonObject.optBoolean("success", false);
                if (success) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (null != data) {
                        // 0，未支付；1，已支付；2，支付失败
                        int payState = data.optInt("payState", 0);
                        if (payState == 1) {
                            Logger.d("VIPPayResultActivity", "doRequest() 支付成功，调用刷新settings");
                            // 支付成功，更新设置
                            VipManager.Holder.INSTANCE.refresh(new VipManager.RefreshListener() {
                                @Override
                                public void onSuccess() {
                                    showMessage("购买成功!");
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    showMessage("支付成功，请前往个人中心查看!");
                                }
                            });
                            VipBean selectedVip = VIPActivity.selectedVip;
                            if (null != selectedVip) {
                                // The price is cast to int for analytics, which drops any
                                // fractional part.
                                Analytics.trackPurchase(selectedVip.mTypeName, (int) selectedVip.mPrice);
                            }
                            return;
                        } else if (payState == 2) {
                            Logger.d("VIPPayResultActivity", "doRequest() 支付失败");
                            showMessage("支付失败，请重试");
                            return;
                        } else if (payState == 0) {
                            Logger.d("VIPPayResultActivity", "doRequest() 未支付，继续轮询，超时2分钟。");
                        }
                    }
                }
            }
            // 每次请求间隔15s
            handler.postDelayed(new PollOrderRunnable(this), pollIntervalMs);
            Logger.e("VIPPayResultActivity", "getOrderState response back, filed，返回数据错误");
        } catch (Throwable e) {
            Logger.e("VIPPayResultActivity", e.getLocalizedMessage());
            // Network or parse failures also reschedule, so a transient error uses up one retry
            // rather than ending polling.
            handler.postDelayed(new PollOrderRunnable(this), pollIntervalMs);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through ScreenSizeHolder.exitPage, and onKeyDown handles KEYCODE_BACK the same
        // way and consumes it.
        ScreenSizeHolder.exitPage(this, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // 退出
                ScreenSizeHolder.exitPage(this, null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void showMessage(final String message) {
        // Calls from pollOrderState may come from a background thread, so in that case the text
        // update is posted to the main-looper handler.
        if (DeviceUtils.isMainThread()) {
            messageText.setText(message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageText.setText(message);
                }
            });
        }
    }
}
