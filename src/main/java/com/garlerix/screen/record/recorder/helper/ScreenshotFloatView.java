/*
 * Shows a draggable screenshot bubble in an overlay window owned by a service; tapping it asks
 * ScrRecorderManager for a screenshot. addView sets up window parameters, inflates the layout,
 * wires drag and click handling and adds the view. It then starts the fade on success or shows an
 * error toast on failure, while removeView takes the view out and reports dismissal. The volatile
 * added flag makes repeated adds or removes no-ops.
 */
package com.garlerix.screen.record.recorder.helper;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.api.FloatViewTouchListener;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

public class ScreenshotFloatView implements IFloatViewService {

    public WindowManager windowManager;
    public View floatView;
    public WindowManager.LayoutParams layoutParams;
    public FloatViewChangeHelper changeHelper;
    /**
     * Set only after windowManager.addView succeeds, and cleared only after a successful removal.
     */
    public volatile boolean added;
    public IAddFloatViewCallback addCallback;
    /**
     * Must be assigned before addView, which uses it for the window manager, inflation and toasts.
     */
    public Service service;
    /**
     * Latest fade animator; onDragStart cancels it.
     */
    public ObjectAnimator alphaAnimator;

    public void addView(IAddFloatViewCallback iAddFloatViewCallback) {
        if (this.added) {
            Logger.d("ScreenshotFloatView", "addView() 已经添加了，返回");
            return;
        }
        this.addCallback = iAddFloatViewCallback;
        Service service = this.service;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = XBApplication.instance.getResources().getDisplayMetrics();
        // TYPE_APPLICATION_OVERLAY (2038) on API 26 and later, TYPE_PHONE (2002) below.
        int i = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
        FloatViewEnum floatViewEnum = FloatViewEnum.SCREENSHOT_FLOAT_VIEW;
        // Wrap-content size, with flags FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL (8 + 32) and
        // pixel format 1.
        this.layoutParams = new WindowManager.LayoutParams(-2, -2, i, 40, 1);
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        layoutParams.gravity = 51;
        // Top-left gravity (51) with x = 0 pins the bubble to the left edge.
        layoutParams.x = 0;
        // Sits 40dp below mid-height; a 2400-pixel-tall screen at density 3 gives y = 1200 + 120 =
        // 1320.
        layoutParams.y = (displayMetrics.heightPixels / 2) + ((int) UIUtils.dp2px(service, 40.0f));
        this.floatView = LayoutInflater.from(service).inflate(R.layout.layout_screenshot_float_view, null);
        // Created before the add so a failed add can unregister its listeners.
        this.changeHelper = new FloatViewChangeHelper(this.floatView, floatViewEnum);
        this.floatView.setOnTouchListener(new FloatViewTouchListener(floatViewEnum, this.layoutParams, this.windowManager, new FloatViewTouchListener.IListener() {
            @Override
            public void onDragEnd() {
                Logger.d("ScreenshotFloatView", "onTouchEnd() 结束拖动");
                ScreenshotFloatView.this.startAlphaAnimation();
            }

            @Override
            public void onDragStart() {
                Logger.d("ScreenshotFloatView", "onTouchStart() 开始拖动");
                // Stops any pending fade so the bubble stays opaque while it is dragged.
                if (ScreenshotFloatView.this.floatView != null) {
                    if (ScreenshotFloatView.this.alphaAnimator != null) {
                        ScreenshotFloatView.this.alphaAnimator.cancel();
                    }
                    ScreenshotFloatView.this.floatView.setAlpha(1.0f);
                }
            }

            @Override
            public void onClick() {
                Logger.d("ScreenshotFloatView", "点击事件");
                // Unlike dragging, a click leaves the opacity as it is and only requests the
                // screenshot.
                ScrRecorderManager.getInstance().startScreenShot2();
                XBEventUtils.logButtonClick(-1, "xb_float_view", "ScreenshotFloatView");
            }
        }));
        boolean z = false;
        // Any Throwable from adding the window is caught, leaving added false.
        try {
            this.windowManager.addView(this.floatView, this.layoutParams);
            z = true;
        } catch (Throwable th) {
            Logger.e("ScreenshotFloatView", "initWindow() addView异常： " + th.getLocalizedMessage(), th);
        }
        this.added = z;
        IAddFloatViewCallback iAddFloatViewCallback2 = this.addCallback;
        if (iAddFloatViewCallback2 != null) {
            // The callback hears the outcome before the fade starts or the toast appears.
            iAddFloatViewCallback2.onAddResult(this.added);
        }
        if (this.added) {
            Logger.d("ScreenshotFloatView", "addView() 添加成功，注册监听，开始透明动画");
            // Success only starts the fade; this bubble registers no recorder-status listener.
            startAlphaAnimation();
        } else {
            // A failed add releases the helper's listeners and shows add_view_error_tips as a
            // toast.
            this.changeHelper.unregisterListeners();
            XBToast.makeToast(this.service, 1, this.service.getResources().getString(R.string.add_view_error_tips)).show();
        }
        XBEventUtils.logFloatView(floatViewEnum, "addView", this.added);
    }

    public void removeView() {
        if (!this.added) {
            Logger.d("ScreenshotFloatView", "removeView() 没有添加，return");
            return;
        }
        WindowManager windowManager = this.windowManager;
        if (!(windowManager == null || this.floatView == null)) {
            // If removal throws, the method returns with added still true and the view kept, so a
            // later call retries.
            try {
                windowManager.removeView(this.floatView);
            } catch (Throwable th) {
                Logger.e("ScreenshotFloatView", th.getLocalizedMessage(), th);
                XBEventUtils.logFloatView(FloatViewEnum.SCREENSHOT_FLOAT_VIEW, "removeView", false);
                return;
            }
        }
        FloatViewChangeHelper floatViewChangeHelper = this.changeHelper;
        if (floatViewChangeHelper != null) {
            floatViewChangeHelper.unregisterListeners();
        }
        this.added = false;
        // Dropping the view makes startAlphaAnimation do nothing until the next addView rebuilds
        // it.
        this.floatView = null;
        IAddFloatViewCallback iAddFloatViewCallback = this.addCallback;
        if (iAddFloatViewCallback != null) {
            iAddFloatViewCallback.onDismiss();
        }
        XBEventUtils.logFloatView(FloatViewEnum.SCREENSHOT_FLOAT_VIEW, "removeView", false);
    }

    /**
     * Waits 2 seconds, then fades from full to 40% opacity over 600 ms, once; a null view skips
     * it.
     */
    public void startAlphaAnimation() {
        Logger.d("ScreenshotFloatView", "startAlphaAnimation() called;");
        View view = this.floatView;
        if (view != null) {
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.4f);
            this.alphaAnimator = ofFloat;
            ofFloat.setDuration(600L);
            this.alphaAnimator.setStartDelay(2000L);
            this.alphaAnimator.setRepeatCount(0);
            this.alphaAnimator.setRepeatMode(1);
            this.alphaAnimator.start();
        }
    }
}
