/*
 * Builds analytics events for the recorder. Each log method fills a raw HashMap with event fields,
 * then passes it first to AppLogUtils.onEvent and then to reportEvent under the same event name.
 * Most log methods start from commonParams, which snapshots VIP and login state, recording
 * settings and internal storage sizes. The battery, notification, notification-timing, privacy and
 * video-page events start from an empty map instead. countBucket and durationRange turn raw
 * numbers into coarse range labels so that values group together in reports.
 */
package com.garlerix.screen.record.utils;

import android.os.Environment;
import android.os.StatFs;

import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;
import com.dream.era.global.api.IGlobalSDKApi;
import com.dream.era.global.api.manager.DependManager;
import com.dream.era.media.recorder.AudioRecordConfig;
import com.google.gson.Gson;
import com.garlerix.screen.record.feature.RecordCountManager;
import com.garlerix.screen.record.recorder.helper.FloatViewEnum;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class XBEventUtils {
    /**
     * Maps a count to a bucket label. Each lower bound is inclusive and each upper bound
     * exclusive, so 10 gives "10-20", 149 gives "100-150" and 100000 gives "10w+". Values under
     * 10, negatives included, come back as the number itself: 7 gives "7" and -3 gives "-3".
     */
    public static String countBucket(int i) {
        if (i < 10) {
            return i + "";
        }
        if (i < 20) {
            return "10-20";
        }
        if (i < 50) {
            return "20-50";
        }
        if (i < 100) {
            return "50-100";
        }
        if (i < 150) {
            return "100-150";
        }
        if (i < 300) {
            return "150-300";
        }
        if (i < 500) {
            return "300-500";
        }
        if (i < 1000) {
            return "500-1000";
        }
        if (i < 5000) {
            return "1k-5k";
        }
        if (i < 10000) {
            return "5k-1w";
        }
        if (i < 50000) {
            return "1w-5w";
        }
        if (i < 100000) {
            return "5w-10w";
        }
        return "10w+";
    }

    /**
     * Returns a new map on every call, so callers can add event fields without affecting other
     * events. The values mix types: is_vip and is_login are "1"/"0" strings, switch_preview is an
     * int 1/0, and the two storage sizes are longs in bytes.
     */
    public static HashMap commonParams() {
        HashMap hashMap = new HashMap();
        hashMap.put("is_vip", GlobalSDK.isVip() ? "1" : "0");
        IGlobalSDKApi api = DependManager.getGlobalSDKApi();
        // A missing API object counts as logged out, so is_login is "1" only when the API exists
        // and reports a login.
        hashMap.put("is_login", (api == null || !api.isLogin()) ? "0" : "1");
        hashMap.put("audio_type", ScrSettingDataUtils.getCurrentAudioSource().title);
        hashMap.put("switch_preview", ScrSettingDataHelper.getInstance().isPreviewEnabled ? 1 : 0);
        hashMap.put("count_down", ScrSettingDataUtils.getCurrentCountDown().value);
        File dataDirectory = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDirectory.getPath());
        long blockSizeLong = statFs.getBlockSizeLong();
        // Free space in bytes is available blocks times block size; for example, 1,000,000 blocks
        // of 4096 bytes gives 4,096,000,000.
        hashMap.put("available_internal_memory_size", statFs.getAvailableBlocksLong() * blockSizeLong);
        File dataDirectory2 = Environment.getDataDirectory();
        StatFs statFs2 = new StatFs(dataDirectory2.getPath());
        long blockSizeLong2 = statFs2.getBlockSizeLong();
        long blockCountLong = statFs2.getBlockCountLong();
        // Total capacity uses the full block count of the same data partition, read through a
        // second StatFs.
        hashMap.put("total_internal_memory_size", blockSizeLong2 * blockCountLong);
        return hashMap;
    }

    /**
     * Buckets a duration in milliseconds, where 3,600,000 is one hour. Each branch tests a lower
     * bound inclusively, from the largest down, so the first match wins. For example, 2,700,000 ms
     * (45 minutes) fails every test down to 1,800,000 and returns "[30m, 60m]". Anything below
     * 30,000, negatives included, returns "[0s, 30s]".
     */
    public static String durationRange(long j) {
        if (j >= 360000000) {
            return ">100h";
        } else if (j >= 180000000) {
            return "[50, 100h]";
        } else {
            if (j >= 72000000) {
                return "[20, 50h]";
            }
            if (j >= 36000000) {
                return "[10, 20h]";
            }
            if (j >= 18000000) {
                return "[5h, 10h]";
            }
            if (j >= 7200000) {
                return "[2h, 5h]";
            }
            if (j >= 3600000) {
                return "[1h, 2h]";
            }
            if (j >= 1800000) {
                return "[30m, 60m]";
            }
            if (j >= 600000) {
                return "[10m, 30m]";
            }
            if (j >= 60000) {
                return "[1m, 10m]";
            }
            if (j >= 30000) {
                return "[30s, 60s]";
            }
            return "[0s, 30s]";
        }
    }

    public static void logAudioEdit(String str, String str2) {
        HashMap hashMap = commonParams();
        hashMap.put("edit_type", str);
        hashMap.put("edit_action", str2);
        AppLogUtils.onEvent("audio_edit", hashMap);
        reportEvent("audio_edit", hashMap);
    }

    public static void logAutoStopControl(String str) {
        HashMap hashMap = commonParams();
        hashMap.put("control_type", str);
        // The counts are sent as exact decimal strings here, unlike logLessFreeCountDialog and
        // logRecordCountEvent, which send countBucket labels under the same keys.
        hashMap.put("record_count_days", String.valueOf(RecordCountManager.getInstance().mCountDays));
        hashMap.put("record_all_count", String.valueOf(RecordCountManager.getInstance().mAllCount));
        hashMap.put("is_force_vip", RecordCountManager.getInstance().isForceVip2() ? "1" : "0");
        AppLogUtils.onEvent("auto_stop_control", hashMap);
        reportEvent("auto_stop_control", hashMap);
    }

    public static void logButtonClick(int i, String str, String str2) {
        HashMap hashMap = commonParams();
        hashMap.put("xb_name", str);
        hashMap.put("xb_from", str2);
        // xb_result is stored as an int, not as a string like the other two fields.
        hashMap.put("xb_result", i);
        AppLogUtils.onEvent("button_click_action", hashMap);
        reportEvent("button_click_action", hashMap);
    }

    public static void logFloatMenuView(String str) {
        HashMap hashMap = commonParams();
        hashMap.put("xb_type", str);
        AppLogUtils.onEvent("xb_float_menu_view", hashMap);
        reportEvent("xb_float_menu_view", hashMap);
    }

    public static void logFloatView(FloatViewEnum floatViewEnum, String str, boolean z) {
        HashMap hashMap = commonParams();
        hashMap.put("xb_name", floatViewEnum.toString());
        hashMap.put("xb_action", str);
        hashMap.put("xb_is_added", z ? 1 : 0);
        AppLogUtils.onEvent("xb_float_view", hashMap);
        reportEvent("xb_float_view", hashMap);
    }

    public static void logGuideNewEvent(String str, String str2, String str3) {
        HashMap hashMap = commonParams();
        hashMap.put("app_name", str);
        hashMap.put("xb_action", str2);
        hashMap.put("enter_from", str3);
        AppLogUtils.onEvent("guide_new_event", hashMap);
        reportEvent("guide_new_event", hashMap);
    }

    public static void logIgnoreBatteryOpt(String str) {
        // No commonParams here, so the event carries only opt_type.
        HashMap hashMap = new HashMap();
        hashMap.put("opt_type", str);
        AppLogUtils.onEvent("ignore_battery_opt", hashMap);
        reportEvent("ignore_battery_opt", hashMap);
    }

    public static void logLessFreeCountDialog(String str) {
        HashMap hashMap = commonParams();
        hashMap.put("status", str);
        // Both counts go through countBucket, so 35 days is reported as "20-50".
        hashMap.put("record_count_days", countBucket(RecordCountManager.getInstance().mCountDays));
        hashMap.put("record_all_count", countBucket(RecordCountManager.getInstance().mAllCount));
        hashMap.put("is_force_vip", RecordCountManager.getInstance().isForceVip2() ? "1" : "0");
        AppLogUtils.onEvent("less_free_count_dialog2", hashMap);
        reportEvent("less_free_count_dialog2", hashMap);
    }

    /**
     * When reporting is enabled, the name and map are handed to XBEventUtils$1 and run through
     * ThreadPlus.execute. Otherwise the event is only serialized with Gson into a debug log line
     * tagged XBEventUtils.
     */
    public static void reportEvent(final String str, final Map map) {
        if (ScrUtils.isReportEnabled()) {
            ThreadPlus.execute(new XBEventUtils$1(str, map));
        } else {
            Logger.d("XBEventUtils", str + ": " + new Gson().toJson(map));
        }
    }

    public static void logNotification(String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("xb_type", str);
        AppLogUtils.onEvent("xb_notification", hashMap);
        reportEvent("xb_notification", hashMap);
    }

    public static void logNotificationStartTime(long j, String str) {
        HashMap hashMap = new HashMap();
        // The time difference in milliseconds is bucketed by inclusive upper bounds of whole
        // seconds. Zero or negative gives "-1", 1 to 1000 gives the 1s bucket, 1500 gives the 2s
        // bucket, and anything above 5000 gives the final open bucket.
        String str2 = j <= 0 ? "-1" : j <= 1000 ? "1s内" : j <= 2000 ? "2s内" : j <= 3000 ? "3s内" : j <= 4000 ? "4s内" : j <= 5000 ? "5s内" : "大于5s";
        hashMap.put("start_type", str);
        hashMap.put("time_diff_level", str2);
        AppLogUtils.onEvent("notification_start_time", hashMap);
        reportEvent("notification_start_time", hashMap);
    }

    /**
     * A tap on the permission banner of the audio list: which permission, and close or switch.
     */
    public static void logPermissionBannerClick(String str, String str2) {
        HashMap hashMap = commonParams();
        hashMap.put("xb_type", str);
        hashMap.put("xb_action", str2);
        AppLogUtils.onEvent("permission_banner", hashMap);
        reportEvent("permission_banner", hashMap);
    }

    public static void logPraiseDialog(String str, String str2) {
        HashMap hashMap = commonParams();
        hashMap.put("xb_type", str);
        hashMap.put("xb_name", str2);
        AppLogUtils.onEvent("xb_praise_dialog", hashMap);
        reportEvent("xb_praise_dialog", hashMap);
    }

    public static void logPrivacyDialog(String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("xb_type", str);
        AppLogUtils.onEvent("privacy_dialog", hashMap);
        reportEvent("privacy_dialog", hashMap);
    }

    public static void logRecordCountEvent(int i, int i2, int i3, boolean z) {
        HashMap hashMap = commonParams();
        // All three counts go through countBucket, so an i3 of 250 becomes "150-300". is_force_vip
        // comes from the caller here rather than from RecordCountManager.
        hashMap.put("record_last_count", countBucket(i));
        hashMap.put("record_count_days", countBucket(i2));
        hashMap.put("record_all_count", countBucket(i3));
        hashMap.put("is_force_vip", z ? "1" : "0");
        AppLogUtils.onEvent("record_count_event2", hashMap);
        reportEvent("record_count_event2", hashMap);
    }

    public static void logSaveEvent(String str, boolean z) {
        HashMap hashMap = commonParams();
        hashMap.put("status", z ? "1" : "0");
        hashMap.put("enter_from", str);
        hashMap.put("record_count_days", String.valueOf(RecordCountManager.getInstance().mCountDays));
        hashMap.put("record_all_count", String.valueOf(RecordCountManager.getInstance().mAllCount));
        hashMap.put("is_force_vip", RecordCountManager.getInstance().isForceVip2() ? "1" : "0");
        AppLogUtils.onEvent("save_event", hashMap);
        reportEvent("save_event", hashMap);
    }

    public static void logVideoPlayPage(String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("xb_type", str);
        AppLogUtils.onEvent("xb_video_play_page", hashMap);
        reportEvent("xb_video_play_page", hashMap);
    }

    /**
     * Adds the audio recorder settings to the given map and returns it. With a null config, the
     * passed map is dropped and a new empty map is returned, so callers should use the return
     * value. When the config is non-null, the passed map must not be null.
     */
    public static HashMap putAudioConfig(HashMap hashMap, AudioRecordConfig audioRecordConfig) {
        if (audioRecordConfig == null) {
            hashMap = new HashMap();
        }
        if (audioRecordConfig != null) {
            hashMap.put("audio_sample_rate", audioRecordConfig.sampleRate);
            hashMap.put("audio_channel_count", audioRecordConfig.getChannelCount());
            hashMap.put("audio_format", audioRecordConfig.format.name());
            hashMap.put("audio_source_type", audioRecordConfig.audioSource);
        }
        return hashMap;
    }
}
