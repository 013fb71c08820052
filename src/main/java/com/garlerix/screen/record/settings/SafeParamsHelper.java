/*
 * Reads on/off switches for ad placements from the JSON text GlobalSDK.getConfig returns under
 * "safe_params". getConfig fetches and caches that text, and each switch method parses it anew,
 * answering false when the text is empty, not valid JSON, or lacks the key. The single instance
 * comes from the nested Singleton holder, whose initializer already performs the first fetch.
 */
package com.garlerix.screen.record.settings;

import android.text.TextUtils;

import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;
import com.garlerix.screen.record.RecordHelper2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全参数配置管理类
 * <p>
 * 读取 safe_params 云控配置
 */
public class SafeParamsHelper {

    /**
     * Cached config text; stays empty until a fetch returns something.
     */
    public String configJson;

    /**
     * 获取单例
     */
    public static SafeParamsHelper getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 批量保存视频广告是否打开
     */
    public final boolean isBatchSaveVideoAdEnable2() {
        String config = getConfig();
        // When logAndCheckEmpty returns true the switch is off; otherwise the whole string is
        // parsed again on every call.
        if (RecordHelper2.logAndCheckEmpty("isBatchSaveVideoAdEnable() called; config : ", config, "SafeParamsHelper", config)) {
            return false;
        } else {
            try {
                return new JSONObject(config).optBoolean("batch_save_video_ad_enable", false);
            } catch (JSONException jSONException) {
                Logger.e("SafeParamsHelper", jSONException.getLocalizedMessage(), jSONException);
                return false;
            }
        }
    }

    public final String getConfig() {
        // Only an empty cache triggers a fetch, so a non-empty value is kept for the object's
        // life, while an empty result is stored as "" and fetched again on the next call.
        if (TextUtils.isEmpty(this.configJson)) {
            this.configJson = GlobalSDK.getConfig("safe_params");
        }
        if (TextUtils.isEmpty(this.configJson)) {
            // Turns a null result into "", so callers never receive null.
            this.configJson = "";
        }
        return this.configJson;
    }

    /**
     * 批量删除视频广告是否打开
     */
    public final boolean isBatchDeleteVideoAdEnable2() {
        String config = getConfig();
        if (RecordHelper2.logAndCheckEmpty("isBatchDeleteVideoAdEnable() called; config : ", config, "SafeParamsHelper", config)) {
            return false;
        } else {
            try {
                // Same empty and parse-failure handling as the batch save switch, under key
                // batch_delete_video_ad_enable.
                return new JSONObject(config).optBoolean("batch_delete_video_ad_enable", false);
            } catch (JSONException jSONException) {
                Logger.e("SafeParamsHelper", jSONException.getLocalizedMessage(), jSONException);
                return false;
            }
        }
    }

    /**
     * 去水印激励视频广告开关
     */
    public final boolean isWatermarkRemoveAdEnable2() {
        String config = getConfig();
        if (RecordHelper2.logAndCheckEmpty("isWatermarkRemoveAdEnable() called; config : ", config, "SafeParamsHelper", config)) {
            return false;
        } else {
            try {
                return new JSONObject(config).optBoolean("watermark_remove_ad_enable", false);
            } catch (JSONException jSONException) {
                Logger.e("SafeParamsHelper", jSONException.getLocalizedMessage(), jSONException);
                return false;
            }
        }
    }

    /**
     * 自定义水印激励视频广告开关
     */
    public final boolean isWatermarkCustomAdEnable2() {
        String config = getConfig();
        if (RecordHelper2.logAndCheckEmpty("isWatermarkCustomAdEnable() called; config : ", config, "SafeParamsHelper", config)) {
            return false;
        } else {
            try {
                return new JSONObject(config).optBoolean("watermark_custom_ad_enable", false);
            } catch (JSONException jSONException) {
                Logger.e("SafeParamsHelper", jSONException.getLocalizedMessage(), jSONException);
                return false;
            }
        }
    }

    /**
     * 保存视频广告开关，只解析配置，不返回结果
     */
    public final void isSaveVideoAdEnable2() {
        String config = getConfig();
        if (RecordHelper2.logAndCheckEmpty("isSaveVideoAdEnable() called; config : ", config, "SafeParamsHelper", config)) {
            return;
        } else {
            try {
                new JSONObject(config).optBoolean("save_video_ad_enable", false);
            } catch (JSONException jSONException) {
                Logger.e("SafeParamsHelper", jSONException.getLocalizedMessage(), jSONException);
                return;
            }
        }
    }

    public static final class Singleton {
        public static final SafeParamsHelper INSTANCE;

        static {
            SafeParamsHelper helper = new SafeParamsHelper();
            // The first fetch runs here, while the holder class initializes on the first
            // getInstance call.
            helper.configJson = helper.getConfig();
            INSTANCE = helper;
        }
    }
}
