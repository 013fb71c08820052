package com.dream.era.global.cn.vip;

import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.cn.network.NetWorKManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Process-wide store of member types. cachedJson is the last accepted "datas" string, saved under
 * key_vip_list_data. vipList is copy-on-write so readers can iterate during a refresh.
 */
public class VipDataManager {

    public CopyOnWriteArrayList vipList;
    public String cachedJson;

    /**
     * Holder idiom: the first call runs Singleton's static init, which restores cachedJson and
     * starts a background refresh. vipList itself starts empty.
     */
    public static VipDataManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Blocking network call. Returns true only if the body is non-empty, success is true, datas is
     * non-empty, datas differs from cachedJson or vipList is empty, and it decodes to a non-empty
     * list. Any throwable is logged and yields false.
     */
    public final boolean updateVipList() {
        try {
            String response = NetWorKManager.fetchMemberTypes();
            if (TextUtils.isEmpty(response)) {
                Logger.error("VipDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }
            JSONObject jsonData = new JSONObject(response);
            boolean success = jsonData.optBoolean("success", false);
            if (!success) {
                Logger.error("VipDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }
            String datas = jsonData.optString("datas", "");
            if (TextUtils.isEmpty(datas)) {
                Logger.error("VipDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }

            // An unchanged payload stops here once the list holds it, so the list, the stored copy
            // and the event are all left alone. After a restart the list is empty and is filled.
            if (datas.equals(cachedJson) && !vipList.isEmpty()) {
                Logger.error("VipDataManager", "doRequest() response back, filed，返回数据错误");
                return false;
            }

            Logger.d("VipDataManager", "发生变化，进行更新");
            Type type = new TypeToken<ArrayList<VipBean>>() {
            }.getType();

            // The payload is decoded before any state changes, so a parse failure or an empty list
            // keeps the previous data.
            List temp = new Gson().fromJson(datas, type);
            if (temp != null && temp.size() > 0) {
                Logger.d("VipDataManager", "为有效数据，进行更新存储");
                cachedJson = datas;
                // clear and addAll are two separate steps, so a reader between them can see an
                // empty list.
                vipList.clear();
                vipList.addAll(temp);
                SharePrefHelper.getInstance().putString("key_vip_list_data", cachedJson);
                return true;
            } else {
                Logger.error("VipDataManager", "doRequest() response back, filed，返回数据错误");
            }
        } catch (Throwable e) {
            Logger.error("VipDataManager", e.getLocalizedMessage());
        }

        return false;
    }

    public final void refreshVipList() {
        // The network call must not run on the main thread, so from there it is handed to
        // ThreadPlus. Either way VipListEvent is posted after a real change.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    if (updateVipList()) {
                        EventBus.getDefault().post(new VipListEvent());
                    }
                }
            });
        } else {
            boolean isUpdated = updateVipList();
            if (isUpdated) {
                EventBus.getDefault().post(new VipListEvent());
            }
        }
    }

    /**
     * Class initialization runs once and is thread-safe, so INSTANCE is built exactly once.
     */
    public static final class Singleton {

        public static final VipDataManager INSTANCE;

        static {
            final VipDataManager obj = new VipDataManager();
            obj.vipList = new CopyOnWriteArrayList<>();
            obj.cachedJson = SharePrefHelper.getInstance().getString("key_vip_list_data", "");
            // The task uses the local obj rather than getInstance(), so it does not depend on
            // INSTANCE already being assigned.
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    obj.refreshVipList();
                }
            });
            INSTANCE = obj;
        }
    }

}
