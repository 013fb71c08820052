/*
 * Holds the settings_config JSON text from GlobalSDK.getConfig and answers settings-page questions
 * from it, such as the feedback group number. RedDotManager reads getConfig for its red_dot_config
 * section, and onPrivacyEvent fetches an empty config again and refreshes the red dots.
 */
package com.garlerix.screen.record.settings;

import android.text.TextUtils;

import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.sound.record.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面相关配置管理类
 * <p>
 * 专门用来做设置页面的云控管理
 */
public class UMSettingsManager {

    public static final int defaultMode;

    public String configJson;

    static {
        defaultMode = 0;
        // Loading this class calls getString on XBApplication.appContext, so that context must be
        // set before getInstance is first used; the returned string is not kept.
        XBApplication.appContext.getString(R.string.app_slogan);
    }

    /**
     * 获取单例
     */
    public final static UMSettingsManager getInstance() {
        return Singleton.INSTANCE;
    }

    public final String getConfig() {
        if (TextUtils.isEmpty(this.configJson)) {
            configJson = GlobalSDK.getConfig("settings_config");
        }
        if (TextUtils.isEmpty(this.configJson)) {
            configJson = "";
        }
        return this.configJson;
    }

    /**
     * 获取反馈页面扣扣群
     */
    public String getFeedbackQq() {
        String config = getConfig();
        if (RecordHelper2.logAndCheckEmpty("getFeedbackQQ() called; config : ", config, "SettingsManager", config)) {
            // "123456789" is returned when the config is judged empty, fails to parse, or has no
            // feedback_qq_qun key.
            return "123456789";
        } else {
            try {
                return new JSONObject(config).optString("feedback_qq_qun", "123456789");
            } catch (JSONException jSONException) {
                Logger.e("SettingsManager", jSONException.getLocalizedMessage(), jSONException);
                return "123456789";
            }
        }
    }

    public void onPrivacyEvent() {
        Logger.d("SettingsManager", "onPrivacyEvent() called");
        // Fetches again only when no config was cached, then recomputes the red dots from the new
        // text; with a config already cached, nothing happens.
        if (TextUtils.isEmpty(this.configJson)) {
            Logger.d("SettingsManager", "onPrivacyEvent() 统一隐私弹窗之后，重新取一边友盟配置参数");
            this.configJson = GlobalSDK.getConfig("settings_config");
            RedDotManager redDotManager = RedDotManager.getInstance();
            Logger.d("RedDotManager", "updateConfig() called;");
            redDotManager.refreshRedDotData();
        }
    }

    public final static class Singleton {
        public final static UMSettingsManager INSTANCE;

        static {
            UMSettingsManager manager = new UMSettingsManager();
            manager.configJson = manager.getConfig();
            INSTANCE = manager;
        }
    }
}
