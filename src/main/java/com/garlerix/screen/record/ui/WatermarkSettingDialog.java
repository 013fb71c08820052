/*
 * Shows a small dialog where the user can close it, switch the recording watermark on or off, or
 * open the custom watermark screen. initData2 looks up the three views and labels the toggle from
 * the watermark currently on screen. initViews then attaches click handlers to those same fields,
 * so the fields must already be set when it runs. The toggle writes the opposite of the watermark
 * float view's visibility to the key_watermark_show_watermark preference, posts an
 * UpdateWatermarkUIEvent on the default EventBus and closes the dialog.
 */
package com.garlerix.screen.record.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.base.BaseDialogActivity;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.event.UpdateWatermarkUIEvent;
import com.garlerix.screen.record.recorder.helper.AdCountDownFloatView;
import com.garlerix.screen.record.recorder.helper.FloatViewEnum;
import com.garlerix.screen.record.recorder.helper.WatermarkManager;
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager;
import com.garlerix.screen.record.settings.SafeParamsHelper;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import org.greenrobot.eventbus.EventBus;

public class WatermarkSettingDialog extends BaseDialogActivity {

    private static final String TAG = "WatermarkSettingDialog";

    public static final int DEFAULT_VALUE = 0;

    public ImageView closeView;
    public TextView removeWatermarkView;
    public TextView customWatermarkView;


    @Override
    public final int getLayoutId() {
        return R.layout.dialog_watermark_setting;
    }


    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Every handler registered here either finishes the dialog or opens another screen and then
     * finishes, so each action is used at most once per display.
     */
    @Override
    public final void initViews() {

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        removeWatermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows what is actually on screen, not the stored preference. A
                // visible watermark stores false (remove), and a hidden one stores true (add).
                boolean watermarkVisible = XBFloatViewManager.getInstance().isFloatViewVisible(FloatViewEnum.WATERMARK_FLOAT_VIEW);
                if (watermarkVisible) {
                    SafeParamsHelper.getInstance().isWatermarkRemoveAdEnable2();
                    Logger.d(TAG, "initData() 移除水印看广告开关没有开启，return");
                    SharePrefHelper.getInstance().putBoolean("key_watermark_show_watermark", false);
                    notifyUIUpdateEvent();
                } else {
                    Logger.d(TAG, "当前没有水印，添加水印");
                    SharePrefHelper.getInstance().putBoolean("key_watermark_show_watermark", true);
                    notifyUIUpdateEvent();
                }
            }

            /**
             * 推送UI刷新
             */
            private void notifyUIUpdateEvent() {
                // Both toggle branches end here: post first, then finish, so a toggle click always
                // closes the dialog.
                EventBus.getDefault().post(new UpdateWatermarkUIEvent());
                finish();
            }
        });

        customWatermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WatermarkSettingDialog.this, WatermarkSettingActivity.class);
                // The manager's useHistory flag is read at click time, so the settings screen
                // receives its current value under key_intent_use_history.
                boolean reUseHistoryWatermark = WatermarkManager.getInstance().useHistory;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_intent_use_history", reUseHistoryWatermark);
                startActivity(intent);
                // The dialog finishes right after launching the settings screen, so it does not
                // remain beneath it.
                finish();
            }
        });

        UIUtils.getString(R.string.countdown_ing);
        final String removeTip = UIUtils.getString(R.string.watermark_has_remove);
        new AdCountDownFloatView(WatermarkSettingDialog.this, removeTip);
        SafeParamsHelper.getInstance().isWatermarkRemoveAdEnable2();

        //曝光事件
        XBEventUtils.logButtonClick(-1, "show", "WatermarkSettingDialog");
    }

    /**
     * Resolves the views that initViews relies on, then picks the toggle label from the watermark
     * float view's current visibility.
     */
    @Override
    public final void initData2() {
        removeWatermarkView = findViewById(R.id.tv_rm_watermark);
        customWatermarkView = findViewById(R.id.tv_custom_watermark);
        closeView = findViewById(R.id.iv_close);

        //更新ui
        final boolean showWatermark = XBFloatViewManager.getInstance().isFloatViewVisible(FloatViewEnum.WATERMARK_FLOAT_VIEW);
        // There are three label cases. Visible with the ad flag off shows watermark_remove.
        // Visible with the flag on shows watermark_remove_for_ad_5s. Hidden shows watermark_add,
        // whatever the flag says.
        if (showWatermark) { //水印显示中，显示移除水印
            Logger.d(TAG, "已经显示水印");
            boolean enable = SafeParamsHelper.getInstance().isWatermarkRemoveAdEnable2();
            if (!enable) {  //直接移除
                removeWatermarkView.setText(UIUtils.getString(R.string.watermark_remove));
            } else { // 5s内容移除
                removeWatermarkView.setText(UIUtils.getString(R.string.watermark_remove_for_ad_5s));
            }
        } else { // 没有显示水印，显示添加水印功能
            removeWatermarkView.setText(UIUtils.getString(R.string.watermark_add));
        }
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
