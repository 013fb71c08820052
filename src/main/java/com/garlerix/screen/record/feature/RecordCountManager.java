/*
 * Counts finished recordings per day, in total and by the number of days counted, and keeps these
 * counters in shared preferences. The singleton constructor loads the counters, moves them to a
 * new day in memory only, then reads a config of usage tiers into two parallel lists. getMaxCount
 * and isForceVip2 both pick the first tier whose day threshold covers mCountDays; isForceVip2 also
 * compares today's count with that tier's limit and checks VIP status. onRecordFinish2 must run
 * after each finished recording; it is the only shown method that writes the counters back.
 * tryShowLessFreeCount2 is static and reacts to a "less_free_count" error by showing a VIP prompt.
 */
package com.garlerix.screen.record.feature;

import android.app.Activity;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.lifecycle.LifecycleSDK;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.screen.record.settings.UMVipSettingsManager;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordCountManager {
    /**
     * Day that mLastCount belongs to, formatted "yyyy-MM-dd"; stored as "" before any recording,
     * so the first launch always counts as a new day.
     */
    public String mLastDate;
    public int mLastCount;
    public int mAllCount;
    /**
     * Counted days, 1-based after the first roll-over: a stored 0 becomes 1 on first launch.
     */
    public int mCountDays;
    /**
     * Parallel to mLevelMaxCounts by index; a day threshold of -1 matches any mCountDays, and a
     * max count of -1 means no daily limit.
     */
    public ArrayList mLevelDays = new ArrayList();
    public ArrayList mLevelMaxCounts = new ArrayList();

    public static final class Singleton {
        public static final RecordCountManager instance = new RecordCountManager();
    }

    public static RecordCountManager getInstance() {
        return RecordCountManager.Singleton.instance;
    }

    public RecordCountManager() {

        // The loop body runs once; the break only skips to the end of the block.
        do {
            this.mLastDate = SharePrefHelper.getInstance().getString("rc_last_date","");
            this.mLastCount = SharePrefHelper.getInstance().getInt(0,"rc_last_count");
            this.mAllCount = SharePrefHelper.getInstance().getInt(0,"rc_all_count");
            this.mCountDays = SharePrefHelper.getInstance().getInt(0,"rc_count_days");
            String todayDate = DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
            // The roll-over is not saved. A later launch on another day rolls from the same stored
            // values again, so only days that end with a saved recording raise the stored
            // mCountDays.
            if (!this.mLastDate.equals(todayDate)) {
                Logger.d("RecordCountManager", "RecordCountManager() 日期发生变化，更新日期，启动跨天了，更新日期，次数，和使用天数，但没有存储，只有真正录制完成才存储");
                // Reports the previous day's totals before they are reset; the forced-VIP flag is
                // passed as false here.
                XBEventUtils.logRecordCountEvent(this.mLastCount, this.mCountDays, this.mAllCount, false);
                this.mLastDate = todayDate;
                this.mLastCount = 0;
                ++this.mCountDays;
                break;
            }
        } while (false);

        String config = UMVipSettingsManager.getInstance().getConfig();
        JSONObject jsonObject = null;
        // If this check skips the config or parsing fails, jsonObject stays null and both tier
        // lists stay empty.
        if (!RecordHelper2.logAndCheckEmpty("getRecordCountVipConfig() called; config : ", config, "UMVipSettingsManager", config)) {
            try {
                jsonObject = (new JSONObject(config)).optJSONObject("record_count_vip_config");
            } catch (JSONException e1) {
                Logger.e("UMVipSettingsManager", e1.getLocalizedMessage(), e1);
            }
        }

        if (jsonObject != null) {
            try {
                Logger.d("RecordCountManager", "RecordCountManager() config = " + jsonObject.toString());
                JSONArray recordDays = jsonObject.optJSONArray("record_days");
                JSONArray maxCounts = jsonObject.optJSONArray("max_count");
                // Tiers load only when both arrays exist, are non-empty and have equal length.
                // Otherwise the lists stay empty, so getMaxCount returns -1 and isForceVip2
                // returns false.
                if (recordDays != null && recordDays.length() > 0 && maxCounts != null && recordDays.length() == maxCounts.length()) {
                    for (int index = 0; index < recordDays.length(); ++index) {
                        try {
                            // A non-integer entry such as 2.5 or "2" fails the Integer cast. That
                            // one index is skipped, and the other indexes still load.
                            this.mLevelDays.add((Integer) recordDays.get(index));
                            this.mLevelMaxCounts.add((Integer) maxCounts.get(index));
                        } catch (Throwable e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                Logger.d("RecordCountManager", "RecordCountManager() list.size = " + this.mLevelDays.size());
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } else {
            Logger.d("RecordCountManager", "RecordCountManager() config为空了");
        }
    }

    /**
     * Returns the limit of the first tier that matches, or -1 if there are no tiers or none match.
     * Example: days [3, 7, -1] and max [5, 3, 1] give 3 for mCountDays 5 (5 > 3, 5 <= 7) and 1 for
     * mCountDays 10 (the -1 tier matches). A tier whose limit is -1 also returns -1.
     */
    public final int getMaxCount() {
        if (this.mLevelDays.size() <= 0) {
            return -1;
        } else {
            int ret = -1;

            for (int index = 0; index < this.mLevelDays.size(); ++index) {
                int levelDay = ((Integer) this.mLevelDays.get(index));
                if (this.mCountDays <= levelDay || levelDay == -1) {
                    ret = ((Integer) this.mLevelMaxCounts.get(index));
                    break;
                }
            }

            return ret;
        }
    }

    /**
     * Returns true only when a tier matches, today's count has reached a limit other than -1, and
     * the user is not VIP. Example: tiers as in getMaxCount, mCountDays 2 and mLastCount 5 match
     * index 0; 5 < 5 is false, so a non-VIP user gets true. At mLastCount 4 the result is false.
     */
    public final boolean isForceVip2() {
        boolean result = false;
        boolean res;
        if (this.mLevelDays.size() > 0) {
            Logger.d("RecordCountManager", "checkRecordCount() mLastDate = " + this.mLastDate + "，mLastCount = " + this.mLastCount + "，mCountDays = " + this.mCountDays + ", mAllCount = " + this.mAllCount);
            boolean matched = false;
            for (int index = 0; index < this.mLevelDays.size(); ++index) {
                int day = ((Integer) this.mLevelDays.get(index));
                RecordHelper2.logWithPrefix("checkRecordCount() levelDays = ", day,"RecordCountManager");
                // The first match wins, so tiers are expected in rising day order with the -1
                // catch-all last.
                if (this.mCountDays <= day || day == -1) {
                    matched = true;
                    int maxCount = ((int) this.mLevelMaxCounts.get(index));
                    RecordHelper2.logWithPrefix("checkRecordCount() levelMax = ", maxCount,"RecordCountManager");
                    // res 为 true 表示今天的录制次数还没达到上限
                    res = this.mLastCount < maxCount || maxCount == -1;
                    Logger.d("RecordCountManager","checkRecordCount() return;  res = " + res);
                    if (!res && !GlobalSDK.isVip()) {
                        result = true;
                    }
                    break;
                }
            }

            if (!matched) {
                Logger.d("RecordCountManager","checkRecordCount() 没有命中规则，return false");
            }
        } else {
            Logger.d("RecordCountManager","checkRecordCount() 配置为空，return false");
        }

        Logger.d("RecordCountManager","isForceVip() return res = " + result);
        return result;
    }

    /**
     * Call once for each finished recording; it updates the in-memory counters and then saves all
     * four.
     */
    public final void onRecordFinish2() {
        Logger.d("RecordCountManager","onRecordFinish() called;");
        String todayDate = DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
        // This branch is taken when the date changed after the constructor ran, for example when
        // the app stays open past midnight.
        if (!this.mLastDate.equals(todayDate)) {
            Logger.d("RecordCountManager","onRecordFinish() 跨天了, mLastDate = " + this.mLastDate + "，curDate = " + todayDate);
            // isForceVip2 runs here before the counters change, so it reports on the previous day.
            XBEventUtils.logRecordCountEvent(this.mLastCount, this.mCountDays, this.mAllCount, this.isForceVip2());
            this.mLastDate = todayDate;
            // Starts at 1 because this call already counts the current recording.
            this.mLastCount = 1;
            ++this.mCountDays;
        } else {
            ++this.mLastCount;
        }

        ++this.mAllCount;
        Logger.d("RecordCountManager","onRecordFinish() 完成； mLastDate = " + this.mLastDate + "，mLastCount = " + this.mLastCount + "，mCountDays = " + this.mCountDays + ", mAllCount = " + this.mAllCount);
        // Only here do the stored counters change, so a day rolled over in memory is saved only
        // once a recording finishes.
        SharePrefHelper.getInstance().putString("rc_last_date", this.mLastDate);
        SharePrefHelper.getInstance().putInt(this.mLastCount, "rc_last_count");
        SharePrefHelper.getInstance().putInt(this.mAllCount, "rc_all_count");
        SharePrefHelper.getInstance().putInt(this.mCountDays, "rc_count_days");
    }

    /**
     * Returns true only when extra has err_msg "less_free_count". It returns false for a null
     * extra or any other message, without side effects.
     */
    public static boolean tryShowLessFreeCount2(JSONObject extra) {
        Logger.d("RecordCountManager", "tryShowLessFreeCount() called; extra = " + extra);
        if (extra == null) {
            return false;
        } else {
            String errMsg = "";
            try {
                errMsg = extra.optString("err_msg", "");
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (!"less_free_count".equals(errMsg)) {
                return false;
            } else {
                final Activity activity = LifecycleSDK.getTopActivity();
                // Shows the dialog only on a live activity, because showing it on a finishing or
                // destroyed one fails on Android.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    Logger.d("RecordCountManager", "tryShowLessFreeCount() 弹出弹窗");
                    (new ConfirmDialog(activity, activity.getResources().getString(R.string.dialog_less_free_count_error_title), activity.getResources().getString(R.string.dialog_less_free_count_error_tips), new ICallback() {
                        @Override
                        public void onCancel() {
                            String buttonTitle = "no";
                            XBEventUtils.logLessFreeCountDialog(buttonTitle);
                        }

                        @Override
                        public void onConfirm() {
                            String buttonTitle = "ok";
                            // Confirm opens the VIP page and logs "ok"; cancel logs only "no".
                            GlobalSDK.openVipPage(activity, "RecordCountManager");
                            XBEventUtils.logLessFreeCountDialog(buttonTitle);
                        }
                    })).show();
                    XBEventUtils.logLessFreeCountDialog("show");
                }

                // Runs whether or not the dialog was shown, and may receive a null activity.
                ScrUtils.onLessFreeCount(activity);
                return true;
            }
        }
    }
}
