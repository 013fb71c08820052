/*
 * Shows the signed-in account: the profile image, nickname and membership days come from
 * UserHelper's settings data, and a recharge list is fetched from the server. Buttons open dialogs
 * for info, logout, account deletion and customer service, or start the VIP screen. The recharge
 * list lives in rechargeItems, the same list instance handed to RechargeAdapter, so network
 * results are copied into it on the main thread through mainHandler, and updateListView then
 * refreshes the adapter and the empty hint. Both network methods make blocking calls, so onCreate
 * calls them directly only when it is off the main thread.
 */
package com.garlerix.sound.record.ui;

import account.AccountManager;

import action.DeleteAccountTask;
import action.LoadRechargeTask;

import adapter.RechargeAdapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.ConfirmListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garlerix.sound.record.app.XBApplication;
import com.garlerix.sound.record.network.model.SettingsData;
import com.garlerix.sound.record.vip.VipRechargeBean;
import com.garlerix.sound.record.webview.WebViewActivity;

import dialog.ConfirmDialog;
import dialog.InfoDialog;

import e2.k_2;

import executor.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import l2.j_2;
import l2.l_2;
import l2.q_2;

import listener.SimpleClickListener;

import org.json.JSONObject;

import user.ApiFactory;
import user.HttpUtils;
import user.TokenApi;
import user.UserHelper;

import utils.DeviceUtils;
import utils.Logger;
import utils.ToastUtils;

import y1.f_2;
import y1.g_2;

public class AccountDetailActivity extends AppCompatActivity {

    public ImageView backButton;
    public ImageView customerServiceButton;
    public ImageView avatarImage;
    public TextView nicknameText;
    public TextView surplusDaysText;
    public TextView infoButton;
    public TextView vipActionButton;
    public TextView logoutButton;
    public TextView cancelAccountButton;

    public RecyclerView rechargeRecyclerView;
    public TextView emptyHintText;
    /**
     * Shared with rechargeAdapter by reference; change it only on the main thread and follow each
     * change with updateListView.
     */
    public List<VipRechargeBean> rechargeItems = new ArrayList<>();
    public RechargeAdapter rechargeAdapter;
    /**
     * Posts work from background threads back to the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427357);

        backButton = findViewById(2131230942);
        customerServiceButton = findViewById(2131230947);

        avatarImage = findViewById(2131230941);
        nicknameText = findViewById(2131231564);
        surplusDaysText = findViewById(2131231662);
        infoButton = findViewById(2131231530);
        vipActionButton = findViewById(2131231465);
        logoutButton = findViewById(2131231556);
        cancelAccountButton = findViewById(2131231472);

        rechargeRecyclerView = findViewById(2131231094);
        emptyHintText = findViewById(2131231523);

        rechargeAdapter = new RechargeAdapter(this, rechargeItems);
        rechargeRecyclerView.setAdapter(rechargeAdapter);
        rechargeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Runs before any data arrives, so the empty hint stays visible until the recharge list
        // loads with items.
        updateListView();

        UserHelper helper = UserHelper.Holder.INSTANCE;
        SettingsData data = helper.settingsData;
        // Profile fields are filled only when settings data has been loaded; otherwise the views
        // keep their layout defaults.
        if (data != null) {
            // 加载头像
            g_2 requestManager = y1.b_2.b(this).f.d(this);
            String headImgUrl = data.mHeadImgUrl;
            f_2 requestBuilder = new f_2<>(requestManager.a, requestManager, Drawable.class, requestManager.b);
            requestBuilder.G = headImgUrl;
            requestBuilder.I = true;
            u2.a_2 baseOptions = (f_2) ((f_2) ((f_2) requestBuilder.f(2131165423)).k(2131165423)).g(2131165423);
            u2.a_2 scaledOptions = baseOptions.s(l_2.a, new q_2());
            scaledOptions.y = true;
            f_2 avatarRequest = (f_2) ((f_2) ((f_2) scaledOptions).s(l_2.c, new l2.h_2())).e(k_2.a);
            j_2 transformation = new j_2();
            avatarRequest.a((u2.e_2) new u2.e_2().q(transformation, true)).x(avatarImage);

            // A null nickname leaves the text view unchanged.
            if (data.mNickname != null) {
                nicknameText.setText(data.mNickname);
            }
            if (helper.isValidUser()) {
                String days;
                // Anything over 1460 days gets the permanent label: 1461 shows it, while 1460
                // shows 会员剩余天数: 1460.
                if (data.mSurplusDays > 1460) {
                    days = "会员剩余天数: 永久会员";
                } else {
                    days = "会员剩余天数: " + data.mSurplusDays;
                }
                surplusDaysText.setText(days);
            } else {
                surplusDaysText.setText("您还未购买会员");
            }
        }

        backButton.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onViewClick(View v) {
                finish();
            }

        });

        infoButton.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onViewClick(View v) {
                InfoDialog dialog = new InfoDialog(AccountDetailActivity.this);
                dialog.show();
            }

        });

        logoutButton.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onViewClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(AccountDetailActivity.this, "提示", "确定要退出登录吗?", new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        // Logout here goes through AccountManager, while a successful deletion in
                        // cancelAccount logs out through UserHelper.
                        AccountManager.Holder.INSTANCE.logout();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }

                });

                dialog.show();
            }

        });

        cancelAccountButton.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onViewClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(AccountDetailActivity.this, "提示", getResources().getString(2131558465), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The main-thread branch hands a DeleteAccountTask to ThreadUtils instead
                        // of calling cancelAccount, whose HTTP call blocks; off the main thread
                        // cancelAccount runs directly.
                        if (DeviceUtils.isMainThread()) {
                            ThreadUtils.execute(new DeleteAccountTask(AccountDetailActivity.this));
                        } else {
                            cancelAccount();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                });
                dialog.show();
            }

        });

        vipActionButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View v) {
                startActivity(VIPActivity.newIntent(AccountDetailActivity.this, "account_detail"));
            }
        });

        // The label depends only on isValidUser: renew for members, buy otherwise. Both labels
        // open the same VIP screen with the source tag account_detail.
        if (helper.isValidUser()) {
            vipActionButton.setText("立即续费");
        } else {
            vipActionButton.setText("立即购买");
        }

        customerServiceButton.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onViewClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(AccountDetailActivity.this, getResources().getString(2131558459), getResources().getString(2131558458), new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        startActivity(WebViewActivity.createWebViewIntent(AccountDetailActivity.this, "https://www2.53kf.com/webCompany.php?arg=YOUR_KF_ARG&kf_sign=YOUR_KF_SIGN&style=1", "在线客服"));
                    }

                    @Override
                    public void onCancel() {
                    }

                });
                dialog.show();
            }

        });

        // Same thread rule as deletion, because loadRechargeList blocks on a synchronous request.
        if (DeviceUtils.isMainThread()) {
            ThreadUtils.execute(new LoadRechargeTask(AccountDetailActivity.this));
        } else {
            loadRechargeList();
        }
    }

    /**
     * Deletes the account's token on the server and finishes the screen either way. Success needs
     * a non-empty response whose JSON success field is true; the user is then logged out, a
     * success toast shows and the activity finishes. An empty response, success false, or any
     * Throwable (JSON errors included) is logged and leads to a failure toast and finish. Because
     * the network call blocks, call this off the main thread; showToast handles the thread switch
     * for the toast.
     */
    public final void cancelAccount() {
        boolean success = false;
        try {
            String response = HttpUtils.deleteToken();
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                success = jsonObject.optBoolean("success", false);
                if (success) {
                    Logger.debug("AccountDetailActivity", "删除token成功，注销成功");

                    UserHelper.Holder.INSTANCE.logout(null);
                    showToast("注销成功!");
                    finish();
                    return;
                }
            }
            Logger.warn("AccountDetailActivity", "getOrderState response back, filed，返回数据错误");
        } catch (Throwable e) {
            Logger.warn("AccountDetailActivity", e.getLocalizedMessage());
        }
        showToast("注销异常，请重试!");
        finish();
    }

    /**
     * Fetches the member's recharge records with a synchronous Retrofit execute() using
     * AccountManager's token, so it must run off the main thread. A null body leaves the response
     * empty and ends in a logged warning; success false and any Throwable end the same way, and in
     * those cases the list is left as it was. On success Gson parses the datas string into
     * VipRechargeBean items, and the parsed list may be null.
     */
    public final void loadRechargeList() {
        boolean success = false;
        try {
            String responseStr = "";
            TokenApi tokenApi = ApiFactory.Holder.INSTANCE.retrofit.create(TokenApi.class);
            JsonObject body = tokenApi.getMember(AccountManager.Holder.INSTANCE.token).execute().body();
            if (body != null) {
                responseStr = body.toString();
            }
            if (!TextUtils.isEmpty(responseStr)) {
                JSONObject jsonObject = new JSONObject(responseStr);
                success = jsonObject.optBoolean("success", false);
                if (success) {
                    String datas = jsonObject.optString("datas");
                    Gson gson = new Gson();
                    List<VipRechargeBean> list = gson.fromJson(datas, new TypeToken<ArrayList<VipRechargeBean>>() {
                    }.getType());
                    Logger.debug("AccountDetailActivity", list != null ? "doRequest() list.size = " + list.size() : "doRequest() list 为空了");
                    // The shared list is changed only inside this task posted to the main thread.
                    // Items are added and the view refreshed only when the parsed list is
                    // non-empty.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            rechargeItems.clear();
                            if (list != null && list.size() > 0) {
                                rechargeItems.addAll(list);
                                updateListView();
                            }
                        }
                    });
                    return;
                }
            }
            Logger.warn("AccountDetailActivity", "getOrderState response back, filed，返回数据错误");
        } catch (Throwable e) {
            Logger.warn("AccountDetailActivity", e.getLocalizedMessage());
        }
    }

    /**
     * Shows the empty hint when the list has no items and hides it otherwise, then tells the
     * adapter to redraw from the shared list.
     */
    public final void updateListView() {
        if (rechargeItems != null && rechargeItems.size() > 0) {
            emptyHintText.setVisibility(View.GONE);
        } else {
            emptyHintText.setVisibility(View.VISIBLE);
        }
        rechargeAdapter.notifyDataSetChanged();
    }

    /**
     * On the main thread the toast uses this activity as context. From a background thread the
     * toast is posted to the main looper and uses XBApplication.instance, because cancelAccount
     * calls finish() right after this, before the posted toast runs.
     */
    public final void showToast(final String tips) {
        if (DeviceUtils.isMainThread()) {
            ToastUtils.makeText(this, tips, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeText(XBApplication.instance, tips, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
