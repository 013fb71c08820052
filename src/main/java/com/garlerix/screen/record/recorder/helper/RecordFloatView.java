/*
 * Shows a draggable recording bubble in an overlay window owned by a service and keeps it in step
 * with recorder status. addView builds the window parameters, inflates the layout, wires drag and
 * click callbacks and adds the view. On success it starts the fade and subscribes to
 * ScrRecorderStatusManager; removeView takes the view out and reports dismissal. The added flag
 * gates both calls, so repeating either is a no-op. Status changes are posted to the handler to
 * swap between logo and duration text or blink the text, frame callbacks write the elapsed time,
 * and drags or clicks restore full opacity before idle fades.
 */
package com.garlerix.screen.record.recorder.helper;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.api.FloatViewTouchListener;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.io.File;

import org.json.JSONObject;

public class RecordFloatView implements IFloatViewService, IScrRecorderListener {

    /**
     * onStatusChanged posts to this handler, so it must be assigned before any status arrives
     * while the bubble is added.
     */
    public Handler handler;
    public WindowManager windowManager;
    /**
     * Root of the inflated bubble layout; null before addView and after a successful removeView.
     */
    public View floatView;
    public ImageView logoView;
    public TextView durationView;
    public WindowManager.LayoutParams layoutParams;
    public FloatViewChangeHelper changeHelper;
    /**
     * True only between a successful addView and a successful removeView; volatile so a check from
     * another thread sees the latest value.
     */
    public volatile boolean added;
    /**
     * Receives the add result and, later, the dismissal.
     */
    public IAddFloatViewCallback addCallback;
    /**
     * Must be assigned before addView, which uses it for the window manager, inflation and toasts.
     */
    public Service service;
    /**
     * Idle fade of the whole bubble; replaced each time startAlphaAnimation runs, and cancelled by
     * drags and clicks.
     */
    public ObjectAnimator alphaAnimator;
    /**
     * Endless blink on the duration text, started for status ordinal 2 and cancelled by
     * resetDurationAlpha.
     */
    public ObjectAnimator dotAnimator;

    /**
     * Stops the blink and returns the duration text to full opacity, so a status change never
     * leaves the text half-transparent.
     */
    public static void resetDurationAlpha(RecordFloatView recordFloatView) {
        TextView textView = recordFloatView.durationView;
        if (textView != null) {
            if (recordFloatView.dotAnimator != null) {
                recordFloatView.dotAnimator.cancel();
            }
            textView.setAlpha(1.0f);
        }
    }

    public void addView(IAddFloatViewCallback iAddFloatViewCallback) {
        if (this.added) {
            Logger.d("RecordFloatView", "addView() 已经添加了，返回");
            return;
        }
        this.addCallback = iAddFloatViewCallback;
        Service service = this.service;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = XBApplication.instance.getResources().getDisplayMetrics();
        // Overlay window type: TYPE_APPLICATION_OVERLAY (2038) from API 26, TYPE_PHONE (2002)
        // before it.
        int i2 = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
        FloatViewEnum floatViewEnum = FloatViewEnum.RECORDER_FLOAT_VIEW;
        // Wrap-content size, with flags FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL (8 + 32) so keys
        // and touches outside the bubble go to other windows, and pixel format 1.
        this.layoutParams = new WindowManager.LayoutParams(-2, -2, i2, 40, 1);
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        // 51 is Gravity.TOP | Gravity.LEFT, so x and y are offsets from the top-left corner.
        layoutParams.gravity = 51;
        // Puts the bubble's left edge 40dp in from the right side; on a 1080-pixel-wide screen at
        // density 3, x = 1080 - 120 = 960.
        layoutParams.x = displayMetrics.widthPixels - ((int) UIUtils.dp2px(service, 40.0f));
        // Subtracts half of 40dp from mid-height; with height 2400 at density 3, y = 1200 - 60 =
        // 1140.
        this.layoutParams.y = (displayMetrics.heightPixels / 2) - (((int) UIUtils.dp2px(service, 40.0f)) / 2);
        this.floatView = LayoutInflater.from(service).inflate(R.layout.layout_float_view, null);
        this.durationView = (TextView) this.floatView.findViewById(R.id.tv_duration);
        this.logoView = (ImageView) this.floatView.findViewById(R.id.iv_logo);
        // Built before the add so that, if adding fails, its listeners can be unregistered below.
        this.changeHelper = new FloatViewChangeHelper(this.floatView, floatViewEnum);
        FloatViewTouchListener.IListener touchListener = new FloatViewTouchListener.IListener() {
            @Override
            public void onDragEnd() {
                Logger.d("RecordFloatView", "onTouchEnd() 结束拖动");
                // The bubble starts fading again once dragging stops.
                RecordFloatView.this.startAlphaAnimation();
            }

            @Override
            public void onDragStart() {
                Logger.d("RecordFloatView", "onTouchStart() 开始拖动");
                // Any pending or running fade is cancelled first; otherwise the animator would
                // keep lowering alpha during the drag.
                if (RecordFloatView.this.floatView != null) {
                    if (RecordFloatView.this.alphaAnimator != null) {
                        RecordFloatView.this.alphaAnimator.cancel();
                    }
                    RecordFloatView.this.floatView.setAlpha(1.0f);
                }
            }

            @Override
            public void onClick() {
                Logger.d("RecordFloatView", "点击事件");
                RecordFloatView recordFloatView = RecordFloatView.this;
                XBFloatViewManager manager = XBFloatViewManager.Singleton.instance;
                // A snapshot of the window's current position, handed to the menu as its anchor.
                int x = recordFloatView.layoutParams.x;
                int y = recordFloatView.layoutParams.y;
                IAddFloatViewCallback menuCallback = new IAddFloatViewCallback() {
                    @Override
                    public void onAddResult(boolean z) {
                    }

                    @Override
                    public void onDismiss() {
                        // The fade resumes only when the menu closes, so the bubble stays opaque
                        // while the menu is open.
                        RecordFloatView.this.startAlphaAnimation();
                    }
                };
                // Opens the menu at the float view's position while the manager is ready
                synchronized (manager) {
                    if (manager.isInit) {
                        manager.recordFloatMenuView.addMenuView(x, y, menuCallback);
                    }
                }
                if (RecordFloatView.this.floatView != null) {
                    if (RecordFloatView.this.alphaAnimator != null) {
                        RecordFloatView.this.alphaAnimator.cancel();
                    }
                    RecordFloatView.this.floatView.setAlpha(1.0f);
                }
                XBEventUtils.logButtonClick(-1, "xb_float_view", "RecordFloatView");
            }
        };
        // The touch listener gets this same layoutParams object and the window manager that adds
        // the view below.
        this.floatView.setOnTouchListener(new FloatViewTouchListener(floatViewEnum, this.layoutParams, this.windowManager, touchListener));
        boolean z = false;
        // Any Throwable from adding the window is caught and leaves added false instead of
        // propagating.
        try {
            this.windowManager.addView(this.floatView, this.layoutParams);
            z = true;
        } catch (Throwable th) {
            Logger.e("RecordFloatView", "initWindow() addView异常： " + th.getLocalizedMessage(), th);
        }
        this.added = z;
        IAddFloatViewCallback iAddFloatViewCallback2 = this.addCallback;
        if (iAddFloatViewCallback2 != null) {
            // Callers learn the outcome before the fade and the status subscription start.
            iAddFloatViewCallback2.onAddResult(this.added);
        }
        if (this.added) {
            Logger.d("RecordFloatView", "addView() 添加成功，注册监听，开始透明动画");
            startAlphaAnimation();
            // The bubble subscribes to status and frame updates only after a successful add.
            ScrRecorderStatusManager.getInstance().addListener2(this);
        } else {
            this.changeHelper.unregisterListeners();
            // On failure, the helper's listeners are released and add_view_error_tips is shown as
            // a toast.
            XBToast.makeToast(this.service, 1, this.service.getResources().getString(R.string.add_view_error_tips)).show();
        }
        XBEventUtils.logFloatView(floatViewEnum, "addView", this.added);
    }

    public void removeView() {
        if (!this.added) {
            Logger.d("RecordFloatView", "removeView() 没有添加，return");
            return;
        }
        WindowManager windowManager = this.windowManager;
        if (!(windowManager == null || this.floatView == null)) {
            // If removal throws, the method returns before clearing state, so added stays true,
            // the view and listeners remain, and a later call tries again.
            try {
                windowManager.removeView(this.floatView);
            } catch (Throwable th) {
                Logger.e("RecordFloatView", th.getLocalizedMessage(), th);
                XBEventUtils.logFloatView(FloatViewEnum.RECORDER_FLOAT_VIEW, "removeView", false);
                return;
            }
        }
        FloatViewChangeHelper floatViewChangeHelper = this.changeHelper;
        if (floatViewChangeHelper != null) {
            floatViewChangeHelper.unregisterListeners();
        }
        // Clearing floatView makes startAlphaAnimation and later status updates skip their work
        // until the next addView.
        this.added = false;
        this.floatView = null;
        IAddFloatViewCallback iAddFloatViewCallback = this.addCallback;
        if (iAddFloatViewCallback != null) {
            iAddFloatViewCallback.onDismiss();
        }
        XBEventUtils.logFloatView(FloatViewEnum.RECORDER_FLOAT_VIEW, "removeView", false);
    }

    /**
     * Waits 2 seconds, then fades the bubble from full to 40% opacity over 600 ms, once; repeat
     * mode 1 (RESTART) has no effect with zero repeats.
     */
    public void startAlphaAnimation() {
        Logger.d("RecordFloatView", "startAlphaAnimation() called;");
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

    @Override
    public void onFrameData(byte[] bArr, byte[] bArr2, int i2, long j2) {
        // The last argument is the elapsed time, formatted by DateUtils for the duration text.
        this.durationView.setText(DateUtils.formatDuration(j2));
    }

    @Override
    public void onStatusChanged(final ScrRecorderStatus scrRecorderStatus, File file, JSONObject jSONObject) {
        // The guard is checked when the status arrives, not when the posted runnable later runs.
        if (this.added && this.floatView != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Statuses are matched by their position in ScrRecorderStatus
                    int ordinal = scrRecorderStatus.ordinal();
                    // Ordinal 1 hides the logo and shows the duration text (8 is GONE, 0 is
                    // VISIBLE).
                    if (ordinal == 1) {
                        RecordFloatView.resetDurationAlpha(RecordFloatView.this);
                        RecordFloatView.this.logoView.setVisibility(8);
                        RecordFloatView.this.durationView.setVisibility(0);
                    } else if (ordinal == 2) {
                        Logger.d("RecordFloatView", "startDotAlphaAnimation() called;");
                        if (RecordFloatView.this.durationView != null) {
                            RecordFloatView.this.dotAnimator = ObjectAnimator.ofFloat(RecordFloatView.this.durationView, "alpha", 0.0f, 1.0f);
                            RecordFloatView.this.dotAnimator.setDuration(1000L);
                            RecordFloatView.this.dotAnimator.setRepeatCount(-1);
                            RecordFloatView.this.dotAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                            RecordFloatView.this.dotAnimator.start();
                        }
                    } else if (ordinal == 0 || ordinal == 3 || ordinal == 4 || ordinal == 7) {
                        RecordFloatView.resetDurationAlpha(RecordFloatView.this);
                        RecordFloatView.this.logoView.setVisibility(0);
                        RecordFloatView.this.durationView.setVisibility(8);
                    } else {
                        RecordFloatView.resetDurationAlpha(RecordFloatView.this);
                    }
                }
            });
        }
    }
}
