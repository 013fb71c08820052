/*
 * Loads the ad config text into configJson from GlobalSDK.getConfig under "ad_config" once, when
 * the nested Singleton class initializes, and keeps "" in place of an empty result.
 */
package com.garlerix.screen.record.settings;

import android.text.TextUtils;

import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;

/**
 * 广告相关配置管理类
 * <p>
 * 专门用来做广告云控管理
 */
public class UMADSettingsManager {

    public String configJson;

    public static final class Singleton {

        public static final UMADSettingsManager INSTANCE;

        static {
            UMADSettingsManager adSettingsManager = new UMADSettingsManager();
            INSTANCE = adSettingsManager;

            if (TextUtils.isEmpty(adSettingsManager.configJson)) {
                adSettingsManager.configJson = GlobalSDK.getConfig("ad_config");
                Logger.d("UMADSettingsManager", "getConfig() called; config : " + adSettingsManager.configJson);
            }
            if (TextUtils.isEmpty(adSettingsManager.configJson)) {
                adSettingsManager.configJson = "";
            }

            adSettingsManager.configJson = adSettingsManager.configJson;
            // For the "update_vivo" channel or when AppUtils.isOverseas() is true, the branch only
            // logs; configJson stays as fetched.
            if ("update_vivo".equals(AppUtils.getChannel()) || AppUtils.isOverseas()) {
                Logger.d("UMADSettingsManager", "UMADSettingsManager() vivo或者 global渠道，默认广告开关为 false");
            }
        }
    }
}
