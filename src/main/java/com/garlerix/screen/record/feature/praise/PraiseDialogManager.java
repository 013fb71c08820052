/*
 * Decides whether to open the rating dialog activity. It uses limits from a remote config, where
 * VIP users read a separate key and a built-in JSON string is the fallback, plus a finish count
 * and two timestamps from shared preferences. tryShowPraiseDialog reads all of this state, and
 * resetCount starts a new cycle.
 */
package com.garlerix.screen.record.feature.praise;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;
import com.garlerix.screen.record.ui.dialog.PraiseActivityDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseDialogManager {
    public long mDoneTimeMs;
    public long mCancelTimeMs;
    public int mCurFinishCount;
    public int mFinishCountLimit;
    /**
     * Counted in days: tryShowPraiseDialog multiplies it by the milliseconds in a day.
     * mNextInterval works the same way.
     */
    public int mRetryInterval;
    /**
     * Epoch milliseconds after which the dialog stops showing; 0 disables expiry.
     */
    public long mExpiredTimeMs;
    public int mNextInterval;
    public boolean mCanceledOutside;

    public static final class Singleton {
        public static final PraiseDialogManager instance = new PraiseDialogManager();
    }

    public static PraiseDialogManager getInstance() {
        return Singleton.instance;
    }

    /**
     * These defaults remain only if the config string fails to parse; a key that is missing from
     * valid JSON gets the matching opt default instead.
     */
    public PraiseDialogManager() {
        this.mFinishCountLimit = 3;
        this.mRetryInterval = 3;
        this.mExpiredTimeMs = 0L;
        this.mNextInterval = 30;
        this.mCanceledOutside = true;
        String configStr = GlobalSDK.getConfig("praise_dialog_config");
        // For VIP users the VIP key replaces the normal one even if it is empty, in which case the
        // built-in string below is used.
        if (GlobalSDK.isVip()) {
            configStr = GlobalSDK.getConfig("vip_praise_dialog_config");
        }

        if (TextUtils.isEmpty(configStr)) {
            // The fallback config asks for one finish, with no retry or next-interval wait and no
            // cancel on outside touch.
            configStr = "{\"finish_count\":1,\"expired_time_ms\":1777420452000,\"retry_interval\":0,\"next_interval\":0,\"canceled_outside\":false}";
        }

        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONObject jsonObject = new JSONObject(configStr);
                this.mFinishCountLimit = jsonObject.optInt("finish_count", 3);
                this.mRetryInterval = jsonObject.optInt("retry_interval", 3);
                this.mExpiredTimeMs = jsonObject.optLong("expired_time_ms", 0L);
                this.mNextInterval = jsonObject.optInt("next_interval", 30);
                this.mCanceledOutside = jsonObject.optBoolean("canceled_outside", true);
            } catch (JSONException e) {
                Logger.e("PraiseDialogManager", e.getLocalizedMessage(), e);
            }

        }

        // Stored timestamps default to 0, so now minus 0 exceeds any interval and neither wait
        // blocks the first showing.
        this.mCurFinishCount = SharePrefHelper.getInstance().getInt(0, "xb_cur_finish_count");
        this.mCancelTimeMs = SharePrefHelper.getInstance().getLong(0L, "xb_cancel_time_ms");
        this.mDoneTimeMs = SharePrefHelper.getInstance().getLong(0L, "xb_done_time_ms");
    }

    /**
     * Stamping the done time starts the mNextInterval-day wait. Zeroing the count means
     * mFinishCountLimit more finishes are needed before the dialog shows again.
     */
    public final void resetCount() {
        this.mDoneTimeMs = System.currentTimeMillis();
        SharePrefHelper.getInstance().putLong(this.mDoneTimeMs, "xb_done_time_ms");
        this.mCurFinishCount = 0;
        SharePrefHelper.getInstance().putInt(this.mCurFinishCount, "xb_cur_finish_count");
    }

    /**
     * Opens the rating dialog once the finish count reaches the limit, while the config has not
     * expired (0 never expires) and the retry days since a "later" and the next days since the last
     * rating or feedback have passed. Returns whether it was opened.
     */
    public boolean tryShowPraiseDialog(Activity activity) {
        long now = System.currentTimeMillis();
        long dayMs = 24L * 60 * 60 * 1000;
        // Example: with mRetryInterval 3 and a cancel 2 days ago, the elapsed 2 days is less than
        // 3 days, so the method returns false. The int times long product is computed in long, so
        // it cannot overflow.
        if (activity == null || activity.isFinishing() || this.mCurFinishCount < this.mFinishCountLimit
                || (this.mExpiredTimeMs > 0 && now > this.mExpiredTimeMs)
                || now - this.mCancelTimeMs < this.mRetryInterval * dayMs
                || now - this.mDoneTimeMs < this.mNextInterval * dayMs) {
            return false;
        }
        // Opening the dialog leaves the count and timestamps unchanged.
        activity.startActivity(new Intent(activity, PraiseActivityDialog.class));
        return true;
    }
}
