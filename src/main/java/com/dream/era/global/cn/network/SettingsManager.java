/*
 * Fetches this member's settings for the current login token and keeps them in two forms: the raw
 * JSON string, cached in shared preferences under "key_settings_data", and the parsed SettingsData
 * held in memory. The private constructor restores both from the cache when the singleton is first
 * used. refreshSettings stores the listener and moves the blocking requestSettings call off the
 * main thread. requestSettings updates the cache and notifies the listener and EventBus
 * subscribers; the token error codes 400, 403 and 405 also clear the login. isLoggedIn and
 * isMember only read the shared state.
 */
package com.dream.era.global.cn.network;

import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.api.ISettingsListener;
import com.dream.era.global.api.event.UpdateSettingsEvent;
import com.dream.era.global.api.model.SettingsData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garlerix.sound.record.R;
import com.garlerix.sound.record.wxapi.WeiXinManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 登录信息管理类
 */
public class SettingsManager {

    private static final String TAG = "SettingsManager";

    /**
     * Raw settings JSON last stored; a fresh response equal to it is not saved or parsed again.
     */
    public String settingsJson;
    /**
     * Stays null until the cache or a response parses; isLoggedIn and isMember treat null as
     * logged out and not a member.
     */
    public SettingsData settingsData;
    /**
     * Only one listener is kept: each refreshSettings call replaces it, and it is called on
     * whichever thread runs requestSettings.
     */
    public ISettingsListener listener;

    /**
     * Holder class: the JVM creates the instance when this class is first initialised, which makes
     * creation lazy and happen only once.
     */
    public static final class Singleton {
        public static final SettingsManager instance = new SettingsManager();
    }

    public static SettingsManager getInstance() {
        return Singleton.instance;
    }

    private SettingsManager() {
        // An empty default means nothing is cached, so settingsData stays null.
        settingsJson = SharePrefHelper.getInstance().getString("key_settings_data", "");
        if (!TextUtils.isEmpty(settingsJson)) {
            try {
                settingsData = new Gson().fromJson(settingsJson, SettingsData.class);
                Logger.d(TAG, "SettingsManager() 使用缓存数据成功");
            } catch (Throwable tr) {
                Logger.d(TAG, tr.getLocalizedMessage());
            }
        }
    }

    /**
     * Runs call.execute() synchronously, so it blocks and must not run on the main thread;
     * refreshSettings arranges that.
     */
    public final void requestSettings() {
        try {
            ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);
            Call<JsonObject> call = apiService.getMemberByToken(WeiXinManager.getInstance().token);
            Response<JsonObject> response = call.execute();
            JsonObject jsonObject = response.body();
            // A null body becomes "", which is reported to the listener as code 700.
            String jsonString = jsonObject != null ? jsonObject.toString() : "";
            if (TextUtils.isEmpty(jsonString)) {
                if (listener != null) {
                    listener.onSettingsError(700, UIUtils.getString(R.string.cn_request_data_error));
                }
                Logger.e(TAG, "get_settings response back, filed，返回数据错误");
                return;
            }
            JSONObject json = new JSONObject(jsonString);
            // A missing or non-boolean "success" field counts as failure and goes to the errorCode
            // branch.
            boolean isSuccess = json.optBoolean("success", false);
            if (isSuccess) {
                String data = json.optString("data");
                // When the data matches the cached string, the save and parse are skipped, but the
                // listener and UpdateSettingsEvent still fire.
                if (!TextUtils.isEmpty(data) && !data.equals(settingsJson)) {
                    Logger.d(TAG, "get_settings response back, success，请求成了，且数据发生了变化，更新settings数据，并发送更新事件UpdateSettingsEvent");
                    settingsJson = data;
                    SharePrefHelper.getInstance().putString("key_settings_data", settingsJson);
                    // If this parse throws, the catch reports 701, after settingsJson and the
                    // preference have already taken the new string.
                    settingsData = new Gson().fromJson(settingsJson, SettingsData.class);
                }
                if (listener != null) {
                    listener.onSettingsLoaded();
                }
                EventBus.getDefault().post(new UpdateSettingsEvent());
            } else {
                // A missing errorCode reads as -1, which clears nothing and only reaches the
                // listener.
                int errorCode = json.optInt("errorCode", -1);
                if (errorCode == 400) {
                    Logger.d(TAG, "没有token");
                } else if (errorCode == 403) {
                    Logger.d(TAG, "token无效，错误token");
                } else if (errorCode == 405) {
                    Logger.d(TAG, "token已经注销了");
                }
                // Only these three token errors clear the login and post the event, so subscribers
                // can refresh to the logged-out state.
                if (errorCode == 400 || errorCode == 403 || errorCode == 405) {
                    WeiXinManager.getInstance().clearLogin();
                    EventBus.getDefault().post(new UpdateSettingsEvent());
                }
                if (listener != null) {
                    listener.onSettingsError(errorCode, UIUtils.getString(R.string.cn_token_error));
                }
            }
        } catch (Throwable tr) {
            Logger.e(TAG, tr.getLocalizedMessage());
            if (listener != null) {
                listener.onSettingsError(701, "error tr = " + tr.getLocalizedMessage());
            }
        }
    }

    /**
     * 是否登录了
     */
    public final boolean isLoggedIn() {
        // Needs both a non-empty token and parsed settings; a token whose settings never loaded
        // does not count as logged in.
        return !TextUtils.isEmpty(WeiXinManager.getInstance().token) && settingsData != null;
    }

    /**
     * 判断是否为会员
     */
    public final boolean isMember() {
        // The forced-VIP override applies only when AppUtils.isDebug() is true and the preference
        // flag is set.
        if (AppUtils.isDebug() && SharePrefHelper.getInstance().getBoolean("key_debug_force_vip", false)) {
            Logger.d(TAG, "debug模式，且开启强制vip, return true");
            return true;
        }
        return settingsData != null && settingsData.mBeMember;
    }

    public final void refreshSettings(ISettingsListener listener) {
        this.listener = listener;
        // Main-thread callers get the request queued on ThreadPlus, while callers on other threads
        // run it inline and return after it finishes.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    requestSettings();
                }
            });
        } else {
            requestSettings();
        }
    }

}
