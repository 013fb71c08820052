/*
 * Shows a small, draggable watermark label as an overlay near the top-left corner of the screen.
 * addView builds the window and styles the label with a fixed default look or with saved settings,
 * depending on refreshPending. It also wires a drag listener whose click opens the watermark
 * settings dialog. onUpdateUI, delivered on the main thread by the event bus, reads the
 * show-watermark preference and then removes the view, adds it with saved styling, or restyles it
 * in place. addView and removeView share isAdded, so a repeated add or remove is a logged no-op.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.event.UpdateWatermarkUIEvent;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.recorder.api.WatermarkFloatViewTouchListener;
import com.garlerix.screen.record.recorder.manager.ScrRecorderConfigManager;
import com.garlerix.screen.record.ui.WatermarkSettingActivity;
import com.garlerix.screen.record.ui.WatermarkSettingDialog;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatermarkFloatView implements IFloatViewService, View.OnClickListener {
    private static final String TAG = "WatermarkFloatView";
    public Service service;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View rootView;
    public TextView textView;
    public RelativeLayout borderLayout;
    public volatile boolean isAdded; // 浮窗是否已经添加
    public IAddFloatViewCallback callback;
    /**
     * Set by onUpdateUI just before addView so the posted styling applies the saved watermark
     * style instead of the default; the posted runnable clears it after use.
     */
    public volatile boolean refreshPending;

    public void addView(IAddFloatViewCallback callback) {
        if (isAdded) {
            Logger.d(TAG, "addView() 已经添加了，返回");
            return;
        }
        this.callback = callback;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = XBApplication.instance.getResources().getDisplayMetrics();
        int layoutParamsType;
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType =WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Only FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL are set, with no dimming: the label
        // never takes keyboard focus, and touches outside it go to the windows below.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParamsType, flags, PixelFormat.RGBA_8888);
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, 10dp each here; the
        // drag listener later changes them.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = (int) UIUtils.dp2px(service, 10.0f);
        layoutParams.y = (int) UIUtils.dp2px(service, 10.0f);
        rootView = LayoutInflater.from(service).inflate(R.layout.layout_watermark_float_view, null);
        textView = rootView.findViewById(R.id.tv_text);
        borderLayout = rootView.findViewById(R.id.rl_border);
        // A runnable posted to a view that is not yet attached runs once it is attached, so this
        // styling happens after windowManager.addView below, and refreshPending is read then, not
        // at this line.
        borderLayout.post(new Runnable() {
            @Override
            public void run() {
                if (refreshPending) {
                    WatermarkSettingActivity.applyWatermarkStyle(service, borderLayout, textView);
                } else {
                    // 默认水印样式
                    textView.setVisibility(View.VISIBLE);
                    borderLayout.setVisibility(View.VISIBLE);
                    textView.setText(WatermarkSettingActivity.appName);
                    try {
                        textView.setTextColor(Color.parseColor("#FFFFFFFF"));
                    } catch (Throwable e) {
                        Logger.e("WatermarkSettingActivity", e.getLocalizedMessage(), e);
                    }
                    textView.setTextSize(UIUtils.dp2px(service, 5.0f));
                    textView.setAlpha(1.0f);
                    int padding = (int) UIUtils.dp2px(service, 10.0f);
                    borderLayout.setPadding(padding, padding, padding, padding);
                    try {
                        borderLayout.setBackground(UIUtils.createRoundDrawable(20, Color.parseColor("#FF000000"), 0.3f));
                    } catch (Throwable e) {
                        Logger.e("WatermarkSettingActivity", e.getLocalizedMessage(), e);
                    }
                }
                // Cleared whichever branch ran, so a later addView that does not go through
                // onUpdateUI gets the default look.
                refreshPending = false;
            }
        });
        // The drag listener is handed the same layoutParams and windowManager used to add the
        // view, and starts with zeroed touch state.
        WatermarkFloatViewTouchListener touchListener = new WatermarkFloatViewTouchListener();
        touchListener.lastRawX = 0;
        touchListener.lastRawY = 0;
        touchListener.touchDownTime = 0L;
        touchListener.moved = false;
        touchListener.touchOffset = new int[2];
        touchListener.layoutParams = layoutParams;
        touchListener.windowManager = windowManager;
        touchListener.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "点击事件");
                // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
                service.startActivity(new Intent(service, WatermarkSettingDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        // Vertical drag range: minY is 20dp in pixels, and maxY is the screen height in dp minus
        // 50, converted back to pixels. For example, an 800dp-tall screen gives maxY = dp2px(750).
        int minY = (int) UIUtils.dp2px(ScrRecorderConfigManager.getInstance().context, 20.0f);
        touchListener.minY = minY;
        int maxY = (int) UIUtils.dp2px(ScrRecorderConfigManager.getInstance().context,
                UIUtils.getScreenHeightDp(ScrRecorderConfigManager.getInstance().context, false) - 50);
        touchListener.maxY = maxY;
        rootView.setOnTouchListener(touchListener);
        // isAdded becomes true only if WindowManager accepts the view. The callback, which is null
        // when the add comes from onUpdateUI, is told the result either way.
        try {
            windowManager.addView(rootView, layoutParams);
            isAdded = true;
        } catch (Throwable e) {
            Logger.e(TAG, "initWindow() addView异常： " + e.getLocalizedMessage(), e);
        }
        if (this.callback != null) {
            this.callback.onAddResult(isAdded);
        }
        if (isAdded) {
            Logger.d(TAG, "addView() 添加成功，注册监听，开始透明动画");
        } else {
            XBToast.makeToast(service, Toast.LENGTH_LONG, service.getResources().getString(R.string.add_view_error_tips)).show();
        }
        XBEventUtils.logFloatView(FloatViewEnum.WATERMARK_FLOAT_VIEW, "addView", isAdded);
    }

    /**
     * Unlike the tool dialog, this removal is not synchronized and does not touch the event bus.
     * If the removal throws, it returns early with isAdded still true and rootView kept.
     */
    public void removeView() {
        if (!isAdded) {
            Logger.d(TAG, "removeView() 没有添加，return");
            return;
        }
        if (windowManager != null && rootView != null) {
            try {
                windowManager.removeView(rootView);
            } catch (Throwable e) {
                Logger.e(TAG, e.getLocalizedMessage(), e);
                XBEventUtils.logFloatView(FloatViewEnum.WATERMARK_FLOAT_VIEW, "removeView", false);
                return;
            }
        }
        isAdded = false;
        rootView = null;
        if (callback != null) {
            callback.onDismiss();
        }
        XBEventUtils.logFloatView(FloatViewEnum.WATERMARK_FLOAT_VIEW, "removeView", false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            XBFloatViewManager.Singleton.instance.setFloatViewVisible(FloatViewEnum.CAMERA_FLOAT_VIEW, false);
        }
    }

    /**
     * Delivered on the main thread, so the view calls below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUI(UpdateWatermarkUIEvent event) {
        Logger.d(TAG, "onUpdateUI() called;");
        // Defaults to true, so a missing preference shows the watermark.
        boolean isShow = SharePrefHelper.getInstance().getBoolean("key_watermark_show_watermark", true);
        if (!isShow) {
            removeView();
        } else {
            if (!isAdded) {
                Logger.d(TAG, "onUpdateUI() 当前没有展示，添加");
                // The flag must be set before addView, because the posted styling reads it after
                // the window is attached.
                this.refreshPending = true;
                addView(null);
            } else {
                Logger.d(TAG, "onUpdateUI() 当前已经展示了，更新ui");
                // When the label is already shown, the existing views are restyled directly and
                // the window is not added again.
                WatermarkSettingActivity.applyWatermarkStyle(this.service, this.borderLayout, this.textView);
            }
        }
        // Set after every event, including one that has just hidden the watermark.
        WatermarkManager.Singleton.instance.enabled = true;
    }
}
