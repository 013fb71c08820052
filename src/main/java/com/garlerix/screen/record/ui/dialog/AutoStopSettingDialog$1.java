/*
 * Confirm-button handler for the auto-stop settings dialog. For VIP users it copies the dialog's
 * pending size, duration and cyclic count into the AutoStopManager singleton and into preferences,
 * then logs the choice as an event, notifies the dialog's callback and dismisses the dialog.
 * Non-VIP users are sent to the VIP page instead.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.global.api.GlobalSDK;
import com.garlerix.screen.record.control.AutoStopManager;
import com.garlerix.screen.record.feature.RecordCountManager;
import com.garlerix.screen.record.utils.AppLogUtils;
import com.garlerix.screen.record.utils.XBEventUtils;

import java.util.HashMap;

class AutoStopSettingDialog$1 extends DebouncingOnClickListener {
    public final AutoStopSettingDialog dialog;

    public AutoStopSettingDialog$1(AutoStopSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View view) {
        // A non-VIP user gets the VIP page and nothing is saved; the dialog stays open because the
        // method returns before dismiss.
        if (!GlobalSDK.isVip()) {
            GlobalSDK.openVipPage(dialog.context, "AutoStopSettingDialog");
            return;
        }
        AutoStopManager sizeManager = AutoStopManager.getInstance();
        long sizeMb = dialog.sizeMb;
        // A value is written only when it is positive and differs from the manager's, so 0 or a
        // negative value never replaces a stored setting and an unchanged value causes no
        // preference write. Example: manager 1024 and dialog 1024 skip the write; dialog 2048
        // updates the field and auto_stop_size_mb, then recomputes the reserve.
        if (sizeMb > 0L && sizeMb != sizeManager.autoStopSizeMb) {
            sizeManager.autoStopSizeMb = sizeMb;
            SharePrefHelper.getInstance().putLong(sizeManager.autoStopSizeMb, "auto_stop_size_mb");
            // Only a size change triggers this recomputation; the duration and count branches
            // don't call it.
            sizeManager.updateReserveMb();
        }
        AutoStopManager durationManager = AutoStopManager.getInstance();
        long durationS = dialog.durationS;
        if (durationS > 0L && durationS != durationManager.durationSec) {
            durationManager.durationSec = durationS;
            SharePrefHelper.getInstance().putLong(durationManager.durationSec, "auto_stop_duration_v2_s");
        }
        AutoStopManager countManager = AutoStopManager.getInstance();
        int cyclicCount = dialog.cyclicCount;
        if (cyclicCount > 0 && countManager.cyclicCount != cyclicCount) {
            countManager.cyclicCount = cyclicCount;
            SharePrefHelper.getInstance().putInt(countManager.cyclicCount, "auto_cyclic_count");
        }

        // The event carries the dialog's pending values, not what was written, so unchanged values
        // are reported too; auto_stop_enable is always 1 here.
        HashMap<String, Object> params = XBEventUtils.commonParams();
        params.put("auto_stop_enable", 1);
        params.put("size_mb", dialog.sizeMb);
        params.put("duration_s", dialog.durationS);
        params.put("cyclic_count", dialog.cyclicCount);
        params.put("record_count_days", String.valueOf(RecordCountManager.getInstance().mCountDays));
        params.put("record_all_count", String.valueOf(RecordCountManager.getInstance().mAllCount));
        params.put("is_force_vip", RecordCountManager.getInstance().isForceVip2() ? "1" : "0");
        AppLogUtils.onEvent("auto_stop_setting_dialog", params);
        XBEventUtils.reportEvent("auto_stop_setting_dialog", params);

        // A null callback is skipped, and the dialog is dismissed either way once the VIP check
        // has passed.
        if (dialog.callback != null) {
            dialog.callback.onConfirm();
        }
        dialog.dismiss();
    }
}
