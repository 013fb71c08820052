/*
 * Screen that shows the gold recharge history in a vertical list. onCreate binds the views, points
 * the adapter at the shared dataList, shows the empty tip, wires the back, feedback and call
 * buttons, and then starts doRequest. doRequest makes a blocking fetch, parses the JSON reply, and
 * converts the "datas" array into VipRechargeBean objects. It then posts them to the main-thread
 * handler, which replaces dataList and calls refreshList. The adapter holds the same dataList
 * object, so the list may only change on the main thread, and each change must be followed by
 * notifyDataSetChanged.
 */
package com.dream.era.global.cn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.vip.VipRechargeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerix.sound.record.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PurchaseGoldHistoryActivity extends BaseActivity {
    /**
     * Backing list for the adapter, which gets this exact object in onCreate; only the main-thread
     * Runnable posted by doRequest changes it.
     */
    public final ArrayList<Object> dataList = new ArrayList<>();
    /**
     * Bound to the main looper, so results from doRequest, which runs on a worker thread, reach
     * the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public RecyclerView recyclerView;
    public RechargeGoldAdapter adapter;
    public TextView tvFeedback;
    public ImageView ivBack;
    public ImageView ivCall;
    public TextView tvEmptyTips;

    /**
     * Blocks while NetWorKManager fetches, so it is started away from the main thread; any
     * exception from the network or from parsing is caught and logged, and dataList is then left
     * as it was.
     */
    public final void doRequest() {
        try {
            String fetchRechargeList = NetWorKManager.fetchRechargeList();
            if (!TextUtils.isEmpty(fetchRechargeList)) {
                JSONObject jSONObject = new JSONObject(fetchRechargeList);
                // A reply without a "success" key counts as false, so its data is ignored.
                if (jSONObject.optBoolean("success", false)) {
                    // The anonymous TypeToken keeps the element type, so Gson builds
                    // VipRechargeBean objects instead of generic maps; a missing "datas" key gives
                    // an empty string, and Gson then returns null.
                    final List list = (List) new Gson().fromJson(jSONObject.optString("datas"), new TypeToken<ArrayList<VipRechargeBean>>() {
                    }.getType());
                    Logger.d("PurchaseGoldHistoryActivity", list != null ? "doRequest() list.size = " + list.size() : "doRequest() list 为空了");
                    // The list is handed over on the main thread because RecyclerView reads
                    // dataList there, and changing it from the worker thread would race with
                    // layout.
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first, so a result replaces the current rows instead of
                            // being appended to them.
                            PurchaseGoldHistoryActivity.this.dataList.clear();
                            if (list != null && list.size() > 0) {
                                PurchaseGoldHistoryActivity.this.dataList.addAll(list);
                                PurchaseGoldHistoryActivity.this.refreshList();
                            }
                        }
                    });
                }
            }
            Logger.error("PurchaseGoldHistoryActivity", "getOrderState response back, filed，返回数据错误");
        } catch (Throwable th) {
            Logger.error("PurchaseGoldHistoryActivity", th.getLocalizedMessage());
        }
    }

    /**
     * Shows the empty tip only when no rows exist, for example size 0 gives VISIBLE and size 4
     * gives GONE, then redraws every row from dataList.
     */
    public final void refreshList() {
        int i = (this.dataList == null || this.dataList.size() <= 0) ? View.VISIBLE : View.GONE;
        this.tvEmptyTips.setVisibility(i);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_purchase_gold_history);
        this.ivBack = (ImageView) findViewById(R.id.iv_back);
        this.ivCall = (ImageView) findViewById(R.id.iv_call);
        this.tvFeedback = (TextView) findViewById(R.id.tv_feedback);
        this.recyclerView = (RecyclerView) findViewById(R.id.main_recycler);
        this.tvEmptyTips = (TextView) findViewById(R.id.tv_empty_tips);
        this.adapter = new RechargeGoldAdapter();
        // Shares the list by reference, so later changes to dataList show up after
        // notifyDataSetChanged without passing the adapter a new list.
        this.adapter.list = this.dataList;
        this.adapter.inflater = LayoutInflater.from(this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // dataList is still empty here, so the empty tip is visible until the request delivers
        // rows.
        refreshList();
        this.ivBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                PurchaseGoldHistoryActivity.this.finish();
            }
        });
        this.tvFeedback.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                new FeedbackVipGuideDialog(PurchaseGoldHistoryActivity.this).show();
            }
        });
        // The call button opens a confirm dialog; only onConfirm opens the online-service page,
        // and cancelling does nothing.
        this.ivCall.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                final AppCompatActivity appCompatActivity = PurchaseGoldHistoryActivity.this;
                new ConfirmDialog(appCompatActivity, appCompatActivity.getResources().getString(R.string.call_dialog_title), appCompatActivity.getResources().getString(R.string.call_dialog_tips), new ICallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // The page URL comes from GlobalCnConfigManager for the call type, and the
                        // page title is the online_service string.
                        GlobalCnConfigManager.openWebPage(appCompatActivity, GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_CALL), UIUtils.getString(R.string.online_service));
                    }
                }).show();
            }
        });
        // Keep the network request off the main thread.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    PurchaseGoldHistoryActivity.this.doRequest();
                }
            });
        } else {
            // Already on a background thread, so the blocking request can run in place.
            doRequest();
        }
    }
}
