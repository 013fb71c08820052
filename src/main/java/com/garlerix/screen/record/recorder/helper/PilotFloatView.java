/*
 * Shows a wrap-content overlay that takes no input and fades in from transparent to opaque again
 * and again while attached. addView builds the window parameters, inflates the layout, wraps it in
 * a FloatViewChangeHelper and tries to add it to the WindowManager. The outcome sets attached, is
 * reported through the callback and is logged. removeView undoes this only when attached: it
 * unregisters the helper's listeners and reports onDismiss. The service field must be set before
 * addView, since it supplies the WindowManager, the inflater context and the toast context.
 */
package com.garlerix.screen.record.recorder.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

public class PilotFloatView implements IFloatViewService {

    public Service service;
    public WindowManager windowManager;
    public View floatView;
    public FloatViewChangeHelper changeHelper;
    public WindowManager.LayoutParams layoutParams;
    public IAddFloatViewCallback addCallback;
    /**
     * Set only from the result of WindowManager.addView and cleared only after a successful
     * removeView, so it guards both methods against a double add or remove.
     */
    public volatile boolean attached;

    /**
     * Created only after a successful add; a repeated addView while attached resumes it rather
     * than building a new one.
     */
    public ObjectAnimator alphaAnimator; // 透明度变换动画

    public void addView(IAddFloatViewCallback callback) {
        // A second call while attached keeps the existing window and the earlier callback, and
        // only resumes the animation.
        if (attached) {
            Logger.d("PilotFloatView", "addView() 已经添加了，返回");
            if (alphaAnimator != null) {
                alphaAnimator.resume();
            }
            return;
        }
        addCallback = callback;
        windowManager = (WindowManager) service.getSystemService(Service.WINDOW_SERVICE);
        Resources res = XBApplication.instance.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // TYPE_PHONE is used before Android O; from O on, app overlay windows must use
        // TYPE_APPLICATION_OVERLAY.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // NOT_FOCUSABLE and NOT_TOUCHABLE keep the overlay from taking key input or touches, so
        // whatever lies under it stays usable.
        layoutParams = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // Top-left gravity makes x and y offsets from the screen's top-left corner, and 0,0 pins
        // the view there.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;

        floatView = LayoutInflater.from(service).inflate(R.layout.layout_pilot_float_view, null);

        changeHelper = new FloatViewChangeHelper(floatView, FloatViewEnum.PILOT_FLOAT_VIEW);

        boolean hasPermission = false;
        try {
            // Throws when the overlay permission is missing or the window cannot be added; any
            // Throwable counts as no permission.
            windowManager.addView(floatView, layoutParams);
            hasPermission = true;
        } catch (Throwable e) {
            Logger.e("PilotFloatView", "initWindow() addView异常： " + e.getLocalizedMessage(), e);
        }
        attached = hasPermission;
        if (addCallback != null) {
            addCallback.onAddResult(attached);
        }

        // On failure the view is never shown, so the helper's listeners are released at once and
        // the user gets a toast.
        if (!attached) {
            changeHelper.unregisterListeners();
            XBToast.makeToast(service, 1, service.getResources().getString(R.string.add_view_error_tips)).show();
        } else {
            Logger.d("PilotFloatView", "addView() 添加成功，注册监听，开始透明动画");

            startAlphaAnimation();
        }
        XBEventUtils.logFloatView(FloatViewEnum.PILOT_FLOAT_VIEW, "addView", attached);
    }


    private void startAlphaAnimation() {
        Logger.d("PilotFloatView", "startAlphaAnimation() called;");
        if (floatView != null) {
            // 创建透明动画
            alphaAnimator = ObjectAnimator.ofFloat(floatView, "alpha", 0.0f, 1.0f);
            // Each fade from alpha 0 to 1 takes 1000 ms and repeats with no end until the animator
            // is paused or cancelled.
            alphaAnimator.setDuration(1000);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.INFINITE);
            // 启动动画
            alphaAnimator.start();
        }
    }

    public void removeView() {
        if (!attached) {
            Logger.d("PilotFloatView", "removeView() 没有添加，return");
            return;
        }
        // If removal throws, every field is left as it was, so attached stays true, no onDismiss
        // is sent and a later call can try again.
        try {
            if (windowManager != null && floatView != null) {
                windowManager.removeView(floatView);
            }
        } catch (Throwable e) {
            Logger.e("PilotFloatView", e.getLocalizedMessage(), e);
            XBEventUtils.logFloatView(FloatViewEnum.PILOT_FLOAT_VIEW, "removeView", false);
            return;
        }
        if (changeHelper != null) {
            changeHelper.unregisterListeners();
        }

        attached = false;
        // Dropping the view means the next addView inflates a fresh one.
        floatView = null;
        if (addCallback != null) {
            addCallback.onDismiss();
        }
        XBEventUtils.logFloatView(FloatViewEnum.PILOT_FLOAT_VIEW, "removeView", false);
    }

}
