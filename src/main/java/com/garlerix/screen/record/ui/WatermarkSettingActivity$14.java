/*
 * Save button listener: writes every pending watermark field from the activity into shared
 * preferences, confirms with a toast, posts an UpdateWatermarkUIEvent on the default EventBus and
 * closes the activity. The keys written here are the same ones read back by loadSettings and
 * applyWatermarkStyle, so a key renamed here must be renamed in both of those as well.
 */
package com.garlerix.screen.record.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.event.UpdateWatermarkUIEvent;
import com.garlerix.screen.record.settings.SafeParamsHelper;
import com.garlerix.sound.record.R;

import org.greenrobot.eventbus.EventBus;

class WatermarkSettingActivity$14 implements View.OnClickListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$14(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        WatermarkSettingActivity activity = this.activity;
        SafeParamsHelper.getInstance().isWatermarkCustomAdEnable2();
        SharePrefHelper.getInstance().putBoolean("key_watermark_show_watermark", activity.showWatermark);
        SharePrefHelper.getInstance().putString("key_watermark_text", activity.watermarkText);
        SharePrefHelper.getInstance().putString("key_watermark_text_color", activity.textColor);
        // The int writes pass the value before the key, matching the getInt calls that pass the
        // default before the key.
        SharePrefHelper.getInstance().putInt(activity.textSize, "key_watermark_text_size");
        // The alpha floats go straight through the helper's SharedPreferences editor; when that
        // field is null the alpha write is skipped, and reads through the same null field fall
        // back to 1.0 for text and 0.3 for the border.
        SharedPreferences textPreferences = SharePrefHelper.getInstance().sharedPreferences;
        if (textPreferences != null) {
            SharedPreferences.Editor editor = textPreferences.edit();
            editor.putFloat("key_watermark_text_alpha", activity.textAlpha);
            editor.apply();
        }
        SharePrefHelper.getInstance().putBoolean("key_watermark_show_border", activity.showBorder);
        SharePrefHelper.getInstance().putInt(activity.borderSize, "key_watermark_border_size");
        SharePrefHelper.getInstance().putString("key_watermark_border_color", activity.borderColor);
        SharedPreferences borderPreferences = SharePrefHelper.getInstance().sharedPreferences;
        if (borderPreferences != null) {
            SharedPreferences.Editor editor = borderPreferences.edit();
            editor.putFloat("key_watermark_border_alpha", activity.borderAlpha);
            editor.apply();
        }
        SharePrefHelper.getInstance().putInt(activity.borderCorner, "key_watermark_border_corner");
        XBToast.makeToast(activity, 0, UIUtils.getString(R.string.save_success)).show();
        // 广播消息
        EventBus.getDefault().post(new UpdateWatermarkUIEvent());
        // finish comes last, after the toast has been created with the activity as its context and
        // the event has been posted.
        this.activity.finish();
    }
}
