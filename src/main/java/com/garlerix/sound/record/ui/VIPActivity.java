/*
 * Membership purchase screen. onCreate lists the plans from VipDataManager in a vertical list with
 * its default plan preselected, wires the back, pay, restore and close controls to h6 listeners,
 * and records a show event tagged with enterFrom and the current VIP state. createOrder sends the
 * user token and the default plan's id to OrderApi, and on a successful reply stores the parsed
 * WXOrderBean through UserManager. Two static fields carry state across screens: enterFrom is set
 * by newIntent before launch, and selectedVip is read later by VIPPayResultActivity to report the
 * purchase.
 */
package com.garlerix.sound.record.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlerix.sound.record.R;
import com.garlerix.sound.record.network.model.WXOrderBean;
import com.garlerix.sound.record.vip.VipBean;
import com.garlerix.sound.record.vip.VipDataManager;

import g.BaseActivity;

import h6.VipBackListener;
import h6.VipPayListener;
import h6.VipRestoreListener;
import h6.VipCloseListener;

import i6.VipAdapter;

import j4.BaseResponse;
import j4.JsonParser;
import j4.JsonResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import p6.Analytics;
import p6.Logger;

import r6.UserManager;

import v5.NetworkManager;
import v5.OrderApi;
import v5.VipManager;

import w5.EventTracker;

public class VIPActivity extends BaseActivity implements VipAdapter.Listener {
    public ImageView closeIcon;
    public ImageView backIcon;
    public TextView restoreText;
    public RecyclerView vipList;

    public TextView titleText;

    public VipBean defaultVip;

    public VipAdapter vipAdapter;

    /**
     * Static so that newIntent can set it before the activity exists. onCreate reads it for
     * tracking, so it keeps whatever the last caller passed.
     */
    public static String enterFrom;

    /**
     * Set in createOrder before the request is sent, so it holds the plan even when ordering
     * fails. VIPPayResultActivity reads it for purchase analytics.
     */
    public static VipBean selectedVip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        backIcon = findViewById(R.id.back_icon);
        closeIcon = findViewById(R.id.vip_close);

        titleText = findViewById(R.id.vip_pay);
        restoreText = findViewById(R.id.vip_desc);
        vipList = findViewById(R.id.recycler_view);

        defaultVip = VipDataManager.getInstance().getDefaultSelected();
        vipAdapter = new VipAdapter(this, VipDataManager.getInstance().getVipBeanList(), defaultVip);
        vipList.setAdapter(vipAdapter);
        vipList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        vipAdapter.listener = this;
        vipAdapter.notifyDataSetChanged();

        backIcon.setOnClickListener(new VipBackListener(this));
        titleText.setOnClickListener(new VipPayListener(this));
        restoreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        restoreText.setOnClickListener(new VipRestoreListener(this));
        closeIcon.setOnClickListener(new VipCloseListener(this));

        // 埋点
        Map<String, Object> params = new HashMap<>();
        params.put("enter_From", enterFrom);
        // Tracked as the string "1" or "0" rather than a boolean, and the same map is sent to both
        // trackers.
        params.put("is_vip", VipManager.Holder.INSTANCE.isVip() ? "1" : "0");
        EventTracker.track("vip_activity_show_event", params);
        Analytics.trackEvent("vip_activity_show_event", params);
    }

    public final void createOrder() {
        // 支付环节，获取订单
        try {
            Map<String, Object> params = new HashMap<>();
            final UserManager userManager = UserManager.Holder.INSTANCE;
            params.put("token", userManager.token);
            params.put("memberTypeId", defaultVip.mId);
            selectedVip = defaultVip;
            OrderApi api = NetworkManager.Holder.INSTANCE.client.create(OrderApi.class);
            // execute() is called inline, so the request completes on the calling thread before
            // parsing begins. A null body becomes an empty string and falls through to the error
            // log.
            BaseResponse _response = (JsonResponse) api.createOrder(params).execute().body;
            String jsonStr = null == _response ? "" : _response.toString();
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // The method returns early only when success is true and the data field parses to
                // a non-null WXOrderBean. Every other case, including any thrown exception, ends
                // with a log line and no saved order.
                boolean success = jsonObject.optBoolean("success", false);
                if (success) {
                    String resultStr = jsonObject.optString("data");
                    JsonParser parser = new JsonParser();
                    WXOrderBean wxOrderBean = parser.fromJson(resultStr, WXOrderBean.class);
                    if (null != wxOrderBean) {
                        // 保存当前订单
                        userManager.saveOrder(wxOrderBean);
                        return;
                    }
                }
            }
            Logger.e("VIPActivity", "get_settings response back, filed，返回数据错误");
        } catch (Throwable e) {
            Logger.e("VIPActivity", e.getLocalizedMessage());
        }
    }

    public static Intent newIntent(Context context, String from) {
        enterFrom = from;
        return new Intent(context, VIPActivity.class);
    }

}
