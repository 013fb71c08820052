/*
 * Answers member-related limits and switches from the JSON text GlobalSDK.getConfig returns under
 * "vip_config". getConfig caches that text, and each getter parses it on every call, falling back
 * to a default when the text is empty, not valid JSON, or lacks the key. The instance comes from
 * the nested Singleton holder, which performs the first fetch.
 */
package com.garlerix.screen.record.settings;

import android.text.TextUtils;

import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;
import com.garlerix.screen.record.RecordHelper2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员相关配置管理类
 * <p>
 * 专门用来做会员相关的云控管理
 */
public class UMVipSettingsManager {

    public String configJson;

    /**
     * 获取单例
     */
    public final static UMVipSettingsManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 转文字是否禁用
     */
    public final boolean isForbidToText() {
        String config = getConfig();
        if (RecordHelper2.logAndCheckEmpty("getIsForbidToText() called; config : ", config, "UMVipSettingsManager", config)) {
            return false;
        } else {
            try {
                // Key is_forbid_to_text; without a config or that key the result is false.
                return new JSONObject(config).optBoolean("is_forbid_to_text", false);
            } catch (JSONException jSONException) {
                Logger.e("UMVipSettingsManager", jSONException.getLocalizedMessage(), jSONException);
                return false;
            }
        }
    }

    /**
     * 实时转文字可用时长，单位 S
     */
    public final long getAsrRealtimeDurationS() {
        String config = getConfig();
        if (RecordHelper2.logAndCheckEmpty("getASRRealtimeDurationS() called; config : ", config, "UMVipSettingsManager", config)) {
            // Default of 60 seconds; optLong also accepts a numeric string, e.g. "120" gives 120.
            return 60;
        } else {
            try {
                return new JSONObject(config).optLong("free_asr_realtime_duration_s", 60);
            } catch (JSONException jSONException) {
                Logger.e("UMVipSettingsManager", jSONException.getLocalizedMessage(), jSONException);
                return 60;
            }
        }
    }

    /**
     * 音频文件转文字可用时长，单位 S
     */
    public final long getAsrFileDurationS() {
        String config = getConfig();
        if (RecordHelper2.logAndCheckEmpty("getASRFileDurationS() called; config : ", config, "UMVipSettingsManager", config)) {
            // Same 60-second fallback as the realtime limit, under key free_asr_file_duration_s.
            return 60;
        } else {
            try {
                return new JSONObject(config).optLong("free_asr_file_duration_s", 60);
            } catch (JSONException jSONException) {
                Logger.e("UMVipSettingsManager", jSONException.getLocalizedMessage(), jSONException);
                return 60;
            }
        }
    }

    /**
     * 是否启用会员重命名
     */
    public final boolean isRenameVipEnabled() {
        String config = getConfig();
        if (RecordHelper2.logAndCheckEmpty("isRenameLogoVip() called; config : ", config, "UMVipSettingsManager", config)) {
            return false;
        } else {
            try {
                // Reads is_enable_rename_vip, defaulting to false.
                return new JSONObject(config).optBoolean("is_enable_rename_vip", false);
            } catch (JSONException jSONException) {
                Logger.e("UMVipSettingsManager", jSONException.getLocalizedMessage(), jSONException);
                return false;
            }
        }
    }

    public final String getConfig() {
        // An empty cache is fetched again on each call; a non-empty one is kept, so later
        // GlobalSDK values are not seen by this instance.
        if (TextUtils.isEmpty(this.configJson)) {
            configJson = GlobalSDK.getConfig("vip_config");
        }
        if (TextUtils.isEmpty(this.configJson)) {
            configJson = "";
        }
        return this.configJson;
    }

    public final static class Singleton {
        public final static UMVipSettingsManager INSTANCE;

        static {
            UMVipSettingsManager manager = new UMVipSettingsManager();
            // The fetch occurs during holder class initialization, on the first getInstance call.
            manager.configJson = manager.getConfig();
            INSTANCE = manager;
        }
    }
}
