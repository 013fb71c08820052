/*
 * Screen that shows the member order recharge history in a vertical list. onCreate binds the
 * views, gives RechargeAdapter the shared dataList, shows the empty tip, wires the back, feedback
 * and call buttons, and then starts doRequest. doRequest fetches the order list with a blocking
 * call, checks the "success" flag, and uses Gson to turn the "datas" array into VipRechargeBean
 * objects. The main-thread handler then swaps them into dataList and calls refreshList. Because
 * the adapter reads that same list object, changes must happen on the main thread and be followed
 * by notifyDataSetChanged.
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

public class PurchaseHistoryActivity extends BaseActivity {
    public RecyclerView recyclerView;
    /**
     * The same object is handed to the adapter in onCreate; only the Runnable that doRequest posts
     * to the main thread changes it.
     */
    public final ArrayList<Object> dataList = new ArrayList<>();
    /**
     * Tied to the main looper, so doRequest, running on a worker thread, can pass its parsed list
     * to the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public RechargeAdapter adapter;
    public TextView tvFeedback;
    public ImageView ivBack;
    public ImageView ivCall;
    public TextView tvEmptyTips;

    /**
     * Performs blocking network I/O through NetWorKManager, so onCreate starts it away from the
     * main thread; any exception from fetching or parsing is caught and logged, which leaves
     * dataList unchanged.
     */
    public final void doRequest() {
        try {
            String fetchOrderRechargeList = NetWorKManager.fetchOrderRechargeList();
            if (!TextUtils.isEmpty(fetchOrderRechargeList)) {
                JSONObject jSONObject = new JSONObject(fetchOrderRechargeList);
                // If the "success" key is missing it defaults to false, and the reply is skipped.
                if (jSONObject.optBoolean("success", false)) {
                    // The TypeToken subclass keeps the generic element type, so Gson creates
                    // VipRechargeBean items; an absent "datas" key yields an empty string, for
                    // which Gson returns null.
                    final List list = (List) new Gson().fromJson(jSONObject.optString("datas"), new TypeToken<ArrayList<VipRechargeBean>>() {
                    }.getType());
                    Logger.d("PurchaseHistoryActivity", list != null ? "doRequest() list.size = " + list.size() : "doRequest() list 为空了");
                    // The handover happens on the main thread because RecyclerView reads dataList
                    // during layout there.
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first means a new result replaces the shown rows instead of
                            // adding to them.
                            PurchaseHistoryActivity.this.dataList.clear();
                            if (list != null && list.size() > 0) {
                                PurchaseHistoryActivity.this.dataList.addAll(list);
                                PurchaseHistoryActivity.this.refreshList();
                            }
                        }
                    });
                }
            }
            Logger.error("PurchaseHistoryActivity", "getOrderState response back, filed，返回数据错误");
        } catch (Throwable th) {
            Logger.error("PurchaseHistoryActivity", th.getLocalizedMessage());
        }
    }

    /**
     * The empty tip appears only when there are no rows, for example 0 items gives VISIBLE and 2
     * items gives GONE; then every row is rebound.
     */
    public final void refreshList() {
        int i = (this.dataList == null || this.dataList.size() <= 0) ? View.VISIBLE : View.GONE;
        this.tvEmptyTips.setVisibility(i);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_purchase_history);
        this.ivBack = (ImageView) findViewById(R.id.iv_back);
        this.ivCall = (ImageView) findViewById(R.id.iv_call);
        this.recyclerView = (RecyclerView) findViewById(R.id.main_recycler);
        this.tvFeedback = (TextView) findViewById(R.id.tv_feedback);
        this.tvEmptyTips = (TextView) findViewById(R.id.tv_empty_tips);
        this.adapter = new RechargeAdapter();
        // Passes the list by reference, so the adapter sees later changes to dataList once
        // notifyDataSetChanged runs.
        this.adapter.list = this.dataList;
        this.adapter.inflater = LayoutInflater.from(this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The list is still empty at this point, so the empty tip shows until the request fills
        // it.
        refreshList();
        this.ivBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                PurchaseHistoryActivity.this.finish();
            }
        });
        this.tvFeedback.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                new FeedbackVipGuideDialog(PurchaseHistoryActivity.this).show();
            }
        });
        // Tapping call shows a confirm dialog; the online-service page opens only from onConfirm,
        // and cancel does nothing.
        this.ivCall.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                final AppCompatActivity appCompatActivity = PurchaseHistoryActivity.this;
                new ConfirmDialog(appCompatActivity, appCompatActivity.getResources().getString(R.string.call_dialog_title), appCompatActivity.getResources().getString(R.string.call_dialog_tips), new ICallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // The URL comes from GlobalCnConfigManager for the call web-view type, and
                        // the page title is the online_service string.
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
                    PurchaseHistoryActivity.this.doRequest();
                }
            });
        } else {
            // The caller is already off the main thread, so the blocking request runs directly.
            doRequest();
        }
    }
}
