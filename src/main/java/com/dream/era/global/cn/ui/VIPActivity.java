/*
 * Shows the list of VIP plans and lets the user order one through WeChat pay. onCreate binds the
 * views and builds a VipAdapter over VipDataManager's vipList, with the first entry preselected.
 * It then asks the manager to refresh and attaches the numbered listener classes to the buttons.
 * Item taps replace selectedVip, and VipListEvent posts from EventBus re-render the list and
 * toggle the recommend label. The submit listener calls requestOrder, which sends a prepay request
 * with the user's token and the selected plan id, starts payment on success, and otherwise posts
 * an error message to the main thread through handler.
 */
package com.dream.era.global.cn.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.model.WXOrderBean;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.utils.EventUtils;
import com.dream.era.global.cn.vip.VipAdapter;
import com.dream.era.global.cn.vip.VipBean;
import com.dream.era.global.cn.vip.VipDataManager;
import com.dream.era.global.cn.vip.VipListEvent;
import com.google.gson.Gson;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.wxapi.WeiXinManager;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Deprecated
public class VIPActivity extends BaseActivity implements VipAdapter.OnVipItemClickListener {

    private static final String TAG = "VIPActivity";

    public static final int DEFAULT_VALUE = 0;

    public ImageView backButton;
    public ImageView callButton;
    public TextView okButton;
    public TextView tipsText;
    public TextView tipsText2;
    public TextView recommendText;
    public VipAdapter adapter;

    public RecyclerView recyclerView;

    /**
     * Plan the next order is placed for. It starts as the first list entry, or null when the list
     * is empty, and onVipItemClick replaces it.
     */
    public VipBean selectedVip;


    /**
     * Bound to the main looper, so requestOrder, which can run off the main thread, posts its
     * failure handling back onto the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Sends the WeChat token and selectedVip.mId as a prepay request and parses the synchronous
     * reply. Payment starts, and the method returns, only when success is true and the data field
     * parses into a non-null WXOrderBean. An empty reply, success false and a null bean each
     * choose their own error string. Any exception, including one from a null selectedVip, chooses
     * the catch-error string. Every failure ends by posting VIPActivity$6 with the chosen message.
     */
    public final void requestOrder() {
        boolean result = false;
        String msg;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", WeiXinManager.getInstance().token);
            params.put("memberTypeId", selectedVip.mId);
            String resourceBack = NetWorKManager.orderWxPrePayRequest(params);
            if (!TextUtils.isEmpty(resourceBack)) {
                JSONObject resourceObject = new JSONObject(resourceBack);
                result = resourceObject.optBoolean("success", false);
                if (result) {
                    String dataSource = resourceObject.optString("data");
                    WXOrderBean bean = new Gson().fromJson(dataSource, WXOrderBean.class);
                    // Gson can yield null here, for example when data is absent and optString
                    // returns an empty string; that case falls through to the bean-error message.
                    if (bean != null) {
                        WeiXinManager.getInstance().startPay(bean, "normal_");
                        return;
                    }
                    msg = UIUtils.getString(R.string.vip_order_bean_error);
                    result = false;
                } else {
                    msg = UIUtils.getString(R.string.vip_order_api_error);
                }
            } else {
                msg = UIUtils.getString(R.string.vip_order_data_error);
            }
            // Reached on every failure that did not throw; this logs the raw reply, while the
            // message for the user was already chosen above.
            Logger.e(TAG, "get_settings response back, filed，返回数据错误; msg = " + resourceBack);
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage());
            msg = UIUtils.getString(R.string.vip_order_catch_error);
            result = false;
        }

        // Every path that reaches this check has result false, because the only success path
        // returns early.
        if (!result) {
            handler.post(new VIPActivity$6(this, msg));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip);

        // Registered before refreshVipList is called, so a VipListEvent arriving while this screen
        // is alive reaches onVipListDataUpdate; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        backButton = findViewById(R.id.iv_back);
        callButton = findViewById(R.id.iv_call);
        okButton = findViewById(R.id.tv_ok);
        tipsText = findViewById(R.id.tv_tips);
        tipsText2 = findViewById(R.id.tv_tips2);
        recommendText = findViewById(R.id.tv_recommend);
        // Lets the second tips text scroll within its own bounds.
        tipsText2.setMovementMethod(ScrollingMovementMethod.getInstance());
        recyclerView = findViewById(R.id.main_recycler);

        CopyOnWriteArrayList<VipBean> vipList = VipDataManager.getInstance().vipList;

        // With a null or empty list nothing is preselected, and a later order attempt ends in the
        // catch-error message.
        selectedVip = (vipList != null && vipList.size() > 0) ? vipList.get(0) : null;

        CopyOnWriteArrayList<VipBean> data = VipDataManager.getInstance().vipList;
        adapter = new VipAdapter(VIPActivity.this, data, selectedVip,
                LayoutInflater.from(this));
        recyclerView.setAdapter(adapter);//绑定适配器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnVipItemClickListener(this);
        adapter.refresh();

        VipDataManager.getInstance().refreshVipList();

        // The recommend label is visible only while at least one plan is listed;
        // onVipListDataUpdate repeats this check on each list update.
        int dataSize = VipDataManager.getInstance().vipList.size();
        if (dataSize > 0) {
            recommendText.setVisibility(View.VISIBLE);
        } else {
            recommendText.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new VIPActivity$1(this));

        okButton.setOnClickListener(new VIPActivity$2(this));
        // setFlags replaces all of the paint's flags with only the underline flag, rather than
        // adding it to the existing ones.
        tipsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tipsText.setOnClickListener(new VIPActivity$3(this));
        callButton.setOnClickListener(new VIPActivity$4(this));
        // Reports the screen view with a null source.
        EventUtils.reportVipActivityShow(null);
    }

    /**
     * EventBus delivers this on the main thread because of ThreadMode.MAIN, so the adapter and the
     * label can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipListDataUpdate(VipListEvent event) {
        adapter.refresh();
        int dataSize = VipDataManager.getInstance().vipList.size();
        if (dataSize > 0) {
            recommendText.setVisibility(View.VISIBLE);
        } else {
            recommendText.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onVipItemClick(VipBean item) {
        // Replaces the plan that the next requestOrder uses, then refreshes the adapter.
        selectedVip = item;
        adapter.refresh();
    }

    @Override
    public final void onDestroy() {
        // Undoes the registration made in onCreate, so EventBus no longer holds or calls this
        // activity once it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
