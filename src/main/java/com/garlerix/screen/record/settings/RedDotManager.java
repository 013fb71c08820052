/*
 * Decides which settings items show a red dot by comparing each item's count from the
 * red_dot_config section of UMSettingsManager's config with the count the user has already seen,
 * kept in SharePrefHelper under the ConfigEnum name. refreshRedDotData fills the shared static
 * maps configCounts and configStates, recounts newRedDotCount and posts RedDotEvent. The query
 * methods only read that state, so they return false until a refresh has run. setNewDone saves an
 * item's current count as seen and refreshes, which clears that item's dot.
 */
package com.garlerix.screen.record.settings;

import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.event.RedDotEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红点管理类
 */
public class RedDotManager {

    /**
     * 各配置项是否需要显示红点
     */
    public final static HashMap configStates = new HashMap<>();

    /**
     * 云控下发的各配置项红点数值
     */
    public final static HashMap configCounts = new HashMap<>();

    /**
     * 需要显示的红点数量
     */
    public int newRedDotCount = 0;

    /**
     * 获取单例
     */
    public static RedDotManager getInstance() {
        // Singleton.INSTANCE is created when the holder class is first used, which JVM class
        // initialization makes happen once.
        return Singleton.INSTANCE;
    }

    /**
     * 自动停止录制配置项是否需要显示红点
     */
    public boolean isAutoStopEnabled() {
        // Gives the same result as isNewDataByKeyConfig(ConfigEnum.CFG_AUTO_STOP): true only when
        // that item's dot is due, false before any refresh.
        return configStates.containsKey(ConfigEnum.CFG_AUTO_STOP) && (boolean) configStates.get(ConfigEnum.CFG_AUTO_STOP);
    }

    /**
     * Whether the item's red dot shows: false until refreshRedDotData has run.
     */
    public final boolean isNewDataByKeyConfig(ConfigEnum key) {
        return configStates.containsKey(key) && (boolean) configStates.get(key);
    }

    /**
     * Marks the item as seen: its cloud count is stored as the seen count, then the dots are
     * counted again and RedDotEvent is posted.
     */
    public final void setNewDone(ConfigEnum key) {
        Object cloudCount = configCounts.get(key);
        // Before any refresh the count is null, so 0 is stored. The int is written under
        // key.name(), the same string refreshRedDotData reads back, e.g. "CFG_AUTO_STOP".
        SharePrefHelper.getInstance().putInt(cloudCount == null ? 0 : (int) cloudCount, key.name());
        refreshRedDotData();
    }

    /**
     * 是否有红点
     */
    public final boolean hasRedDot(TabNameEnum tabNameEnum) {
        // TAB_SETTINGS shows a dot when at least one item has one; TAB_AUDIO, TAB_TOOLS and null
        // never do.
        if (tabNameEnum == null) {
            return false;
        }
        switch (tabNameEnum) {
            case TAB_AUDIO:
                return false;
            case TAB_SETTINGS:
                return newRedDotCount > 0;
        }
        return false;
    }

    /**
     * 更新云控红点配置
     * <p>
     * 从友盟云控获得最新的各个开关配置值，红点是否显示，都在这里控制
     */
    public final void refreshRedDotData() {
        String config = UMSettingsManager.getInstance().getConfig();
        Logger.d("SettingsManager", "getRedDotData() called; config : " + config);
        JSONObject jSONObject;
        JSONObject jSONObject1 = new JSONObject();
        // An empty config leaves the empty object in place, so every count becomes 0 and no dot
        // shows.
        if (!TextUtils.isEmpty(config)) {
            try {
                jSONObject1 = new JSONObject(config);
                jSONObject = jSONObject1.optJSONObject("red_dot_config");
                // If the config parses but has no non-empty red_dot_config, fixed counts of 1 for
                // three items are used instead; CFG_FINGER is absent there and reads as 0.
                if (jSONObject == null || jSONObject.length() <= 0) {
                    Logger.d("SettingsManager", "getRedDotData() 走兜底数据");
                    jSONObject = new JSONObject("{\"CFG_AUTO_STOP\":1,\"CFG_AUDIO_TYPE\":1,\"CFG_FLOAT_PERMISSION\":1}");
                }
            } catch (JSONException jSONException) {
                Logger.e("SettingsManager", jSONException.getLocalizedMessage(), jSONException);
                // When parsing config fails, jSONObject1 is still the empty object, so all counts
                // fall to 0.
                jSONObject = jSONObject1;
            }
        } else {
            jSONObject = jSONObject1;
        }

        if (jSONObject == null) {
            jSONObject = new JSONObject();
        }

        // All four keys are put every time, so the containsKey checks below always pass; a key
        // missing from the JSON becomes 0.
        configCounts.put(ConfigEnum.CFG_AUTO_STOP, jSONObject.optInt("CFG_AUTO_STOP", 0));
        configCounts.put(ConfigEnum.CFG_AUDIO_TYPE, jSONObject.optInt("CFG_AUDIO_TYPE", 0));
        configCounts.put(ConfigEnum.CFG_FLOAT_PERMISSION, jSONObject.optInt("CFG_FLOAT_PERMISSION", 0));
        configCounts.put(ConfigEnum.CFG_FINGER, jSONObject.optInt("CFG_FINGER", 0));

        // Reset before counting so that repeated refreshes don't add onto the previous total.
        this.newRedDotCount = 0;

        if (configCounts.containsKey(ConfigEnum.CFG_AUTO_STOP)) {
            int localInt = SharePrefHelper.getInstance().getInt(0, "CFG_AUTO_STOP");
            int cloudInt = (int) configCounts.get(ConfigEnum.CFG_AUTO_STOP);
            // A dot shows while the seen count is below the current count. Example: current 1 and
            // seen 0 gives true and adds 1; after setNewDone stores 1, 1 < 1 is false; raising the
            // current count to 2 brings the dot back.
            if (localInt < cloudInt) {
                configStates.put(ConfigEnum.CFG_AUTO_STOP, true);
                this.newRedDotCount++;
            } else {
                configStates.put(ConfigEnum.CFG_AUTO_STOP, false);
            }
        }

        if (configCounts.containsKey(ConfigEnum.CFG_AUDIO_TYPE)) {
            int localInt2 = SharePrefHelper.getInstance().getInt(0, "CFG_AUDIO_TYPE");
            int cloudInt2 = (int) configCounts.get(ConfigEnum.CFG_AUDIO_TYPE);
            if (localInt2 < cloudInt2) {
                configStates.put(ConfigEnum.CFG_AUDIO_TYPE, true);
                this.newRedDotCount++;
            } else {
                configStates.put(ConfigEnum.CFG_AUDIO_TYPE, false);
            }
        }

        if (configCounts.containsKey(ConfigEnum.CFG_FLOAT_PERMISSION)) {
            int localInt3 = SharePrefHelper.getInstance().getInt(0, "CFG_FLOAT_PERMISSION");
            int cloudInt3 = (int) configCounts.get(ConfigEnum.CFG_FLOAT_PERMISSION);
            if (localInt3 < cloudInt3) {
                configStates.put(ConfigEnum.CFG_FLOAT_PERMISSION, true);
                this.newRedDotCount++;
            } else {
                configStates.put(ConfigEnum.CFG_FLOAT_PERMISSION, false);
            }
        }

        if (configCounts.containsKey(ConfigEnum.CFG_FINGER)) {
            int localInt4 = SharePrefHelper.getInstance().getInt(0, "CFG_FINGER");
            int cloudInt4 = (int) configCounts.get(ConfigEnum.CFG_FINGER);
            // The finger item follows the same rule but only gets a dot when red_dot_config itself
            // gives it a count above the seen one.
            if (localInt4 < cloudInt4) {
                configStates.put(ConfigEnum.CFG_FINGER, true);
                this.newRedDotCount++;
            } else {
                configStates.put(ConfigEnum.CFG_FINGER, false);
            }
        }

        // 通知红点数据已更新
        EventBus.getDefault().post(new RedDotEvent());
    }

    /**
     * Holder whose static field is initialized the first time getInstance touches it.
     */
    public static final class Singleton {
        public static final RedDotManager INSTANCE = new RedDotManager();
    }
}
