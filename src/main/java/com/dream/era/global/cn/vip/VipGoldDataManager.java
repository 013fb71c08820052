/*
 * Keeps the list of VIP recharge options and the user's remaining VIP seconds in memory. The list
 * is backed by a JSON copy in shared preferences and refreshed from network calls. On first use
 * the Singleton holder sets up empty state and reads the cached JSON. On a background thread it
 * then parses that JSON into vipList, fetches a fresh list and fetches the remaining duration.
 * Each refresh or consume method makes a blocking request, checks the response's success flag,
 * updates the shared public fields and returns true only when it applied a change; the Async
 * variants post an EventBus event only on that true result.
 */
package com.dream.era.global.cn.vip;

import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.event.UserTimeDurationEvent;
import com.dream.era.global.api.model.TimeDurationInfo;
import com.dream.era.global.cn.network.NetWorKManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerix.sound.record.wxapi.WeiXinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * <p>VIP(金币)数据管理类</p>
 * <ol>
 *   <li>本地缓存VIP列表</li>
 *   <li>刷新VIP列表信息</li>
 *   <li>刷新VIP剩余时长信息</li>
 *   <li>上报VIP时长消耗</li>
 * </ol>
 */
public class VipGoldDataManager {

    /**
     * Returns the singleton instance of the VipGoldDataManager.
     */
    public static VipGoldDataManager getInstance() {
        // Touching Singleton here triggers its static block, so the first call also starts the
        // background cache load and the network refresh.
        return Singleton.INSTANCE;
    }

    /**
     * <p>静态内部类，负责保存VipGoldDataManager的单例</p>
     */
    public static final class Singleton {
        /**
         * The class declares no constructor, so the instance's fields keep Java defaults until the
         * static block below assigns them.
         */
        public static final VipGoldDataManager INSTANCE = new VipGoldDataManager();

        static {
            final VipGoldDataManager manager = INSTANCE;
            manager.vipList = new CopyOnWriteArrayList<>();
            // Stays -1 until the first successful refreshDuration replaces it with the server's
            // surplusSecond.
            manager.remainingSeconds = -1;
            // 从SharePrefHelper中读取缓存的VIP列表数据
            manager.cachedDataJson = SharePrefHelper.getInstance().getString("key_vip_gold_list_data", "");
            // 后台加载本地缓存，然后刷新VIP列表和剩余时长
            ThreadPlus.execute(new Runnable() {
                public final void run() {
                    String cached = manager.cachedDataJson;
                    // An empty or unparsable cache leaves vipList empty. Parse errors are caught
                    // and only logged, so the network refreshes below still run.
                    try {
                        if (!TextUtils.isEmpty(cached)) {
                            List<VipBean> list = (new Gson()).fromJson(cached, new TypeToken<ArrayList<VipBean>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                manager.vipList.clear();
                                manager.vipList.addAll(list);
                            }
                        }
                    } catch (Throwable e) {
                        Logger.d("VipGoldDataManager", e.getLocalizedMessage());
                    }
                    // refreshVipList compares the response against cachedDataJson, so the cache
                    // read above must come first. Both calls block on the network while running on
                    // this worker thread.
                    manager.refreshVipList();
                    manager.refreshDuration();
                }
            });
        }
    }

    /**
     * <p>刷新VIP信息,并存放在管理类中</p>
     */
    public final boolean refreshVipList() {
        try {
            String response = NetWorKManager.fetchRechargeTypes();
            if (TextUtils.isEmpty(response)) {
                Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }
            JSONObject resultJsonObj = new JSONObject(response);
            // A missing success field falls back to false and is treated as a failed request.
            boolean result = resultJsonObj.optBoolean("success", false);
            if (!result) {
                Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }
            String datas = resultJsonObj.optString("datas", "");
            // An unchanged list counts as no update. For example, the startup refresh returns
            // false when the server sends the same JSON that was just loaded from the cache, so
            // refreshVipListAsync posts no event.
            if (TextUtils.isEmpty(datas) || datas.equals(cachedDataJson)) {
                Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }
            Logger.d("VipGoldDataManager", "发生变化，进行更新");
            List<VipBean> list = (new Gson()).fromJson(datas, new TypeToken<ArrayList<VipBean>>() {
            }.getType());
            // An empty array is rejected, so a bad response never wipes the existing list.
            if (list == null || list.size() <= 0) {
                Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }
            Logger.d("VipGoldDataManager", "为有效数据，进行更新存储");
            // cachedDataJson is replaced only after the JSON parsed to a non-empty list, which
            // keeps it in step with vipList and the stored preference.
            cachedDataJson = datas;
            CopyOnWriteArrayList<VipBean> temp = vipList;
            // The same list object is cleared and refilled rather than replaced, so code holding
            // the vipList reference sees the new items.
            temp.clear();
            temp.addAll(list);
            // Persisted under the same key the Singleton block reads, so the next launch starts
            // from this list.
            SharePrefHelper.getInstance().putString("key_vip_gold_list_data", cachedDataJson);
            return true;
        } catch (Throwable e) {
            Logger.e("VipGoldDataManager", e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * <p>刷新VIP使用剩余时长剩余信息</p>
     */
    public final boolean refreshDuration() {
        try {
            String response = NetWorKManager.fetchSurplus();
            if (TextUtils.isEmpty(response)) {
                Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }

            JSONObject resultJsonObj = new JSONObject(response);
            boolean result = resultJsonObj.optBoolean("success", false);
            if (!result) {
                Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }
            // The duration arrives as one JSON object under "data", not under the "datas" key used
            // by refreshVipList.
            String data = resultJsonObj.optString("data", "");
            if (TextUtils.isEmpty(data)) {
                Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }

            try {
                // A parse error here is printed and falls through to the log line below, so the
                // method returns false and leaves both fields unchanged.
                TimeDurationInfo info = (new Gson()).fromJson(data, TimeDurationInfo.class);
                if (info != null) {
                    // Both fields are overwritten together from the same response.
                    remainingSeconds = info.surplusSecond;
                    effectiveCycle = info.effectiveCycle;
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
        } catch (Throwable e) {
            Logger.e("VipGoldDataManager", e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * <p>上报VIP使用时长的消耗，成功后扣减剩余时长</p>
     */
    public final boolean consumeDuration(long useTimeDiff) {
        try {
            HashMap<String, Object> parameters = new HashMap<>();
            // consumeTime is sent exactly as given, and the same value is later subtracted from
            // remainingSeconds.
            parameters.put("token", WeiXinManager.getInstance().token);
            parameters.put("consumeTime", useTimeDiff);
            String response = NetWorKManager.addConsume(parameters);
            if (TextUtils.isEmpty(response)) {
                Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }

            JSONObject resultJsonObj = new JSONObject(response);
            boolean result = resultJsonObj.optBoolean("success", false);
            if (!result) {
                Logger.e("VipGoldDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }

            // The local count drops only after the server accepts the report. For example, 3600
            // remaining and a useTimeDiff of 120 leaves 3480 without another fetch.
            remainingSeconds -= useTimeDiff;
            return true;
        } catch (Throwable e) {
            Logger.e("VipGoldDataManager", e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * <p>异步刷新VIP信息,并存放在管理类中</p>
     */
    public final void refreshVipListAsync() {
        // On the main thread the blocking request is handed to ThreadPlus. On any other thread it
        // runs inline and the caller waits for it. VipListEvent is posted only when the list
        // actually changed.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    // 耗时操作在线程中执行
                    if (refreshVipList()) {
                        EventBus.getDefault().post(new VipListEvent());
                    }
                }
            });
        } else {
            if (refreshVipList()) {
                EventBus.getDefault().post(new VipListEvent());
            }
        }
    }

    /**
     * <p>异步刷新VIP使用剩余时长剩余信息</p>
     */
    public final void refreshDurationAsync() {
        // Uses the same thread split as refreshVipListAsync. UserTimeDurationEvent goes out only
        // after remainingSeconds and effectiveCycle have been updated.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    // 耗时操作在线程中执行
                    if (refreshDuration()) {
                        EventBus.getDefault().post(new UserTimeDurationEvent());
                    }
                }
            });
        } else {
            if (refreshDuration()) {
                EventBus.getDefault().post(new UserTimeDurationEvent());
            }
        }
    }

    /**
     * <p>异步消耗VIP使用剩余时长剩余信息</p>
     */
    public final void consumeDurationAsync(final long useTimeDiff) {
        // The event is posted after remainingSeconds has been reduced, so subscribers read the new
        // value.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    // 耗时操作在线程中执行
                    if (consumeDuration(useTimeDiff)) {
                        EventBus.getDefault().post(new UserTimeDurationEvent());
                    }
                }
            });
        } else {
            if (consumeDuration(useTimeDiff)) {
                EventBus.getDefault().post(new UserTimeDurationEvent());
            }
        }
    }

    //Fields

    /**
     * VIP列表
     */
    public CopyOnWriteArrayList<VipBean> vipList;

    /**
     * VIP列表 的JSON数据
     */
    public String cachedDataJson;

    /**
     * 剩余时长（秒）
     */
    public long remainingSeconds;

    /**
     * 当前时长的有效期
     */
    public String effectiveCycle;
}
