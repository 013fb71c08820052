/*
 * Lists VIP plans with VipAdapter2 and orders the selected one through WeChat pay. onCreate binds
 * the views, including a tips text formatted with the configured user id, preselects the first
 * plan from VipDataManager's vipList and wires the listeners. The submit logic sits in the static
 * onSubmit2, so both VIPActivity2$2 and VIPActivity2$6 can drive it. onSubmit2 reports each click
 * with the static eventSource and, for a logged-in user with WeChat, runs requestOrder.
 * requestOrder records the plan in selectedVip2, requests a prepay order and starts payment on
 * success; otherwise it posts either the 403 login reset or an error message to the main thread.
 */
package com.dream.era.global.cn.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.api.config.IAppConfig;
import com.dream.era.global.api.model.WXOrderBean;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.utils.EventUtils;
import com.dream.era.global.cn.vip.VipAdapter;
import com.dream.era.global.cn.vip.VipAdapter2;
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

public class VIPActivity2 extends BaseActivity implements VipAdapter.OnVipItemClickListener {

    private static final String TAG = "VIPActivity2";

    public ImageView backButton;
    public ImageView callButton;
    public TextView okButton;
    public TextView tipsText;
    public TextView recommendText;
    public VipAdapter2 adapter;
    public RecyclerView recyclerView;
    /**
     * Plan the next order uses. It starts as the first list entry, or null when the list is empty,
     * and onVipItemClick replaces it.
     */
    public VipBean selectedVip;
    // VIP item of the most recent order request
    public static VipBean selectedVip2;
    /**
     * Main-looper handler that requestOrder uses to move its 403 and failure handling onto the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so one value is shared by every instance. Java starts it as null, and it is passed
     * unchanged to the show and click reports.
     */
    public static String eventSource;

    /**
     * Static, taking the activity explicitly, so that the submit listener and the 403 handling
     * share one path. A logged-in user with WeChat has the click reported with true and
     * requestOrder started. A logged-in user without WeChat gets a toast and a report with false.
     * A logged-out user gets GuideWXLoginDialog and a report with true.
     */
    public static void onSubmit2(final VIPActivity2 activity) {
        Logger.d(TAG, "onSubmit() called;");
        if (SettingsManager.getInstance().isLoggedIn()) {
            if (AppUtils.isWeChatInstalled(activity)) {
                VipBean vipBean = activity.selectedVip;
                EventUtils.reportVipActivityClick(eventSource, vipBean != null ? vipBean.mTypeName : "", SettingsManager.getInstance().isLoggedIn(),
                        true);
                // requestOrder waits on a synchronous network call, so on the main thread it goes
                // through VIPActivity2$5 and ThreadPlus.execute; on any other thread it runs
                // inline.
                if (UIUtils.isMainThread()) {
                    ThreadPlus.execute((new VIPActivity2$5(activity)));
                } else {
                    activity.requestOrder();
                }
            } else {
                XBToast.makeToast(activity, 0, UIUtils.getString(R.string.not_installed_wx)).show();
                VipBean vipBean2 = activity.selectedVip;
                EventUtils.reportVipActivityClick(eventSource, vipBean2 != null ? vipBean2.mTypeName : "", SettingsManager.getInstance().isLoggedIn(), false);
            }
        } else {
            Logger.d(TAG, "onSubmit() 未登录，先弹窗引导登录");
            new GuideWXLoginDialog(activity).show();
            VipBean vipBean3 = activity.selectedVip;
            EventUtils.reportVipActivityClick(eventSource, vipBean3 != null ? vipBean3.mTypeName : ""
                    , SettingsManager.getInstance().isLoggedIn(),
                    true);
        }
    }

    /**
     * Sends the token and selectedVip.mId as a prepay request and parses the reply. Success with a
     * non-null WXOrderBean starts payment and returns. When success is false, errorCode, which
     * defaults to -1, is logged for 400, 403 and 405. Code 403 alone posts VIPActivity2$6 and
     * returns before any error message is chosen. All other failures post VIPActivity2$7 with an
     * error string.
     */
    public final void requestOrder() {
        boolean result = false;
        String msg;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", WeiXinManager.getInstance().token);
            params.put("memberTypeId", selectedVip.mId);
            // Recorded before the request is sent, so it names the plan even if the request then
            // fails. A null selectedVip throws on the line above, so this assignment is never
            // reached in that case.
            selectedVip2 = selectedVip;
            String resourceBack = NetWorKManager.orderWxPrePayRequest(params);
            if (!TextUtils.isEmpty(resourceBack)) {
                JSONObject resourceObject = new JSONObject(resourceBack);
                result = resourceObject.optBoolean("success", false);
                if (result) {
                    String dataSource = resourceObject.optString("data");
                    WXOrderBean bean = new Gson().fromJson(dataSource, WXOrderBean.class);
                    if (bean != null) {
                        WeiXinManager.getInstance().startPay(bean, "normal_");
                        return;
                    }
                    msg = UIUtils.getString(R.string.vip_order_bean_error);
                    result = false;
                } else {
                    // Example: a reply of success false with errorCode 403 takes the reset path
                    // below, while one with no errorCode gets -1 and falls through to the generic
                    // API error.
                    int code_err = resourceObject.optInt("errorCode", -1);
                    switch (code_err) {
                        case 400:
                            Logger.d(TAG, "没有token");
                            break;
                        case 403:
                            Logger.d(TAG, "token无效，错误token");
                            break;
                        case 405:
                            Logger.d(TAG, "token已经注销了");
                            break;
                        default:
                            break;
                    }
                    // 403 is the only code that does more than log: the login reset runs on the
                    // main thread and the generic error message is skipped.
                    if (code_err == 403) {
                        handler.post(new VIPActivity2$6(this));
                        return;
                    }
                    msg = UIUtils.getString(R.string.vip_order_api_error);
                }
            } else {
                msg = UIUtils.getString(R.string.vip_order_data_error);
            }
            // Logs the raw reply for the empty, success-false (other than 403) and null-bean
            // outcomes.
            Logger.e(TAG, "get_settings response back, filed，返回数据错误; msg = " + resourceBack);
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage());
            msg = UIUtils.getString(R.string.vip_order_catch_error);
            result = false;
        }

        // result is false on every path that reaches this check, because both payment start and
        // the 403 case return early.
        if (!result) {
            handler.post(new VIPActivity2$7(this, msg));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip2);

        // Registered before refreshVipList is called, so a VipListEvent arriving while this screen
        // is alive reaches onVipListDataUpdate; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        backButton = findViewById(R.id.iv_back);
        callButton = findViewById(R.id.iv_call);
        okButton = findViewById(R.id.tv_ok);
        tipsText = findViewById(R.id.tv_tips);
        recommendText = findViewById(R.id.tv_recommend);
        // Local variable: its formatted text is set once here, and no reference to it is kept
        // after onCreate.
        TextView tipsText2 = findViewById(R.id.tv_vip_to_text);
        GlobalConfig config = GlobalCnConfigManager.config;
        IAppConfig appConfig;
        String userId;
        // Any null along config, appConfig or getUserId leaves userId empty, so the formatted tips
        // show no id rather than the text null.
        if (config == null || (appConfig = config.appConfig) == null || (userId = appConfig.getUserId()) == null) {
            userId = "";
        }
        tipsText2.setText(String.format(UIUtils.getString(R.string.vip_audio_to_text_tips), userId));
        recyclerView = findViewById(R.id.main_recycler);
        CopyOnWriteArrayList<VipBean> vipList = VipDataManager.getInstance().vipList;
        // With a null or empty list nothing is preselected, and a later requestOrder ends in the
        // catch-error message.
        selectedVip = (vipList != null && vipList.size() > 0) ? vipList.get(0) : null;
        CopyOnWriteArrayList<VipBean> data = VipDataManager.getInstance().vipList;
        adapter = new VipAdapter2(VIPActivity2.this, data, selectedVip,
                LayoutInflater.from(this));
        recyclerView.setAdapter(adapter);//绑定适配器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnVipItemClickListener(this);
        adapter.refresh();

        VipDataManager.getInstance().refreshVipList();

        // The recommend label is visible only while at least one plan is listed;
        // onVipListDataUpdate repeats this check on each VipListEvent.
        int dataSize = VipDataManager.getInstance().vipList.size();
        if (dataSize > 0) {
            recommendText.setVisibility(View.VISIBLE);
        } else {
            recommendText.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new VIPActivity2$1(this));

        okButton.setOnClickListener(new VIPActivity2$2(this));
        // setFlags replaces all of the paint's flags with only the underline flag, rather than
        // adding it to the existing ones.
        tipsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tipsText.setOnClickListener(new VIPActivity2$3(this));
        callButton.setOnClickListener(new VIPActivity2$4(this));
        // eventSource is sent as it stands, so a screen opened before anything sets it reports a
        // null source.
        EventUtils.reportVipActivityShow(eventSource);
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


    /**
     * Changes the plan that onSubmit2 reports and requestOrder orders, then refreshes VipAdapter2.
     */
    @Override
    public final void onVipItemClick(VipBean item) {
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
