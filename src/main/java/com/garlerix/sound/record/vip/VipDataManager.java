/*
 * Keeps the list of membership plans in memory, in shared preferences, and in step with the
 * server. Building the single instance reads the cached JSON string and starts a background task
 * that fills the list from that cache and then asks the server for the current list. A server
 * answer replaces the list and the cache only when it reports success, differs from the cached
 * string and parses to a non-empty list. Callers get the live list, which may still be empty or be
 * refilled after they read it.
 */
package com.garlerix.sound.record.vip;

import android.content.SharedPreferences;
import android.text.TextUtils;

import f6.ThreadUtils;

import j4.JsonBody;
import j4.JsonConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import p4.TypeToken;

import p6.DeviceUtils;
import p6.Logger;
import p6.PreferenceHelper;

import r6.RequestParams;

import v5.ApiClient;
import v5.ApiService;

public class VipDataManager {
    private static final String TAG = "VipDataManager";

    private static final String KEY_VIP_LIST_DATA = "key_vip_list_data";

    /**
     * Filled on a background thread and handed out directly by getVipBeanList, so every reader
     * shares it.
     */
    private List<VipBean> mVipBeanList = new ArrayList<>();

    /**
     * Raw JSON of the current list, compared with each server answer so unchanged data is skipped.
     */
    private String mVipBeanListStr;

    public static final class Singleton {

        /**
         * 单例
         */
        private final static VipDataManager INSTANCE = new VipDataManager();

        private Singleton() {
        }
    }

    /**
     * 获取 VipDataManager 单例
     *
     * @return VipDataManager
     */
    public static VipDataManager getInstance() {
        // The instance is built on the first call, when the holder class is first used; that also
        // starts the loading.
        return VipDataManager.Singleton.INSTANCE;
    }


    private VipDataManager() {
        SharedPreferences preferences = PreferenceHelper.getInstance().preferences;
        // Missing preferences are treated as an empty cache.
        mVipBeanListStr = preferences != null ? preferences.getString(KEY_VIP_LIST_DATA, "") : "";
        init();
    }

    /**
     * 异步先加载本地缓存，再请求最新数据
     */
    private void init() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(mVipBeanListStr)) {
                        List<VipBean> tmpList = new JsonConverter().fromJson(mVipBeanListStr, new TypeToken<ArrayList<VipBean>>() {
                        }.getType());
                        // A failed or empty parse leaves the list as it was.
                        if (tmpList != null && tmpList.size() > 0) {
                            mVipBeanList.clear();
                            mVipBeanList.addAll(tmpList);
                        }
                    }
                } catch (Throwable e) {
                    Logger.d(TAG, e.getLocalizedMessage());
                }

                // The request runs after the cache load on the same thread, so a fresh answer is
                // not overwritten by older cached data.
                doRequest();
            }
        });
    }


    private void tryGetMemberList() {
        // doRequest blocks on the network through execute(), so a call from the main thread is
        // moved to a background task.
        if (DeviceUtils.isMainThread()) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    doRequest();
                }
            });
        } else {
            doRequest();
        }
    }

    private void doRequest() {
        try {
            JsonBody result = ApiClient.Holder.INSTANCE.retrofit.create(ApiService.class)
                    .getMemberList(RequestParams.Holder.INSTANCE.params).execute().body;

            String response = "";
            if (result != null) {
                response = result.toString();
            }
            if (!TextUtils.isEmpty(response)) {
                JSONObject responseObj = new JSONObject(response);

                boolean isSuccess = responseObj.optBoolean("success", false);

                if (isSuccess) {
                    String vipData = responseObj.optString("datas", "");
                    // If the server sends the same string as the cache, nothing is parsed or
                    // saved.
                    if (!TextUtils.isEmpty(vipData) && !vipData.equals(mVipBeanListStr)) {

                        Logger.d(TAG, "发生变化，进行更新");
                        List<VipBean> tmpList = new JsonConverter().fromJson(vipData, new TypeToken<ArrayList<VipBean>>() {
                        }.getType());
                        if (tmpList != null && tmpList.size() > 0) {
                            Logger.d(TAG, "为有效数据，进行更新存储");
                            mVipBeanListStr = vipData;
                            mVipBeanList.clear();
                            mVipBeanList.addAll(tmpList);

                            SharedPreferences preferences = PreferenceHelper.getInstance().preferences;
                            if (preferences != null) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(KEY_VIP_LIST_DATA, mVipBeanListStr);
                                // apply() writes the preferences in the background.
                                editor.apply();
                            }
                        }
                    }
                }
            }

            Logger.e(TAG, "doRequest() response back, filed，返回数据错误");
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }
    }

    public VipBean getDefaultSelected() {
        // The first entry serves as the default; null while nothing has loaded.
        if (mVipBeanList != null && mVipBeanList.size() > 0) {
            return mVipBeanList.get(0);
        }

        return null;
    }

    public List<VipBean> getVipBeanList() {
        return mVipBeanList;
    }
}
