/*
 * Shows a small brush button as a system overlay window and manages its lifetime. addView builds
 * non-focusable wrap-content params at the left edge, centred vertically, inflates the layout,
 * attaches the drag and click listener and adds the window. The added flag is set only after
 * WindowManager accepts the view, and it gates removeView and setVisibility2. The optional
 * callback then receives the result: success starts a delayed fade to 40% alpha, and failure
 * releases the change helper's listeners and shows an error toast. removeView tears this down and
 * calls onDismiss; service must be set before addView.
 */
package com.garlerix.screen.record.recorder.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.api.FloatViewTouchListener;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

public class BrushFloatView implements IFloatViewService {
  private static final String TAG = "BrushFloatView";

  /**
   * Volatile so other threads see the latest value; true only between a successful addView and a
   * successful removeView.
   */
  public volatile boolean         added;
  public           WindowManager     windowManager;
  public           WindowManager.LayoutParams layoutParams;

  /**
   * Used for the window service, inflation, the toast and strings; addView dereferences it without
   * a check.
   */
  public Service              service;
  public View                 floatView;
  public FloatViewChangeHelper changeHelper;

  /**
   * Latest fade animator; each startAlphaAnimation2 call replaces it, and the touch listener
   * cancels it on drag start or click.
   */
  public ObjectAnimator alphaAnimator;
  /**
   * Callback from the latest addView that got past the added check; it is stored even when the add
   * fails.
   */
  public IAddFloatViewCallback callback;

  public final void addView(IAddFloatViewCallback callback) {
    // A second add while shown keeps the first callback.
    if (added) {
      Logger.d(TAG, "addView() 已经添加了，返回");
      return;
    }

    this.callback = callback;

    windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    LayoutInflater inflater = LayoutInflater.from(service);
    DisplayMetrics displayMetrics = XBApplication.instance.getResources().getDisplayMetrics();

    int typeSysAlert;
    // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
    // TYPE_PHONE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      typeSysAlert = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      typeSysAlert = WindowManager.LayoutParams.TYPE_PHONE;
    }
    // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets key input and touches outside the button
    // reach the windows behind it.
    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT, typeSysAlert,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.RGBA_8888);

    int viewWidth = (int) UIUtils.dp2px(service, 40.0f);
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    layoutParams.x = 0;
    // The 40 dp size is used only for centring: a 2000 px high display at 3 px per dp gives 1000 -
    // 60 = 940.
    layoutParams.y = displayMetrics.heightPixels / 2 - (viewWidth / 2);

    floatView = inflater.inflate(R.layout.layout_brush_float_view, null);
    changeHelper = new FloatViewChangeHelper(floatView, FloatViewEnum.BRUSH_FLOAT_VIEW);

    // The listener shares these layoutParams and windowManager objects, so its moves update the
    // params this window was added with.
    floatView.setOnTouchListener(new FloatViewTouchListener(FloatViewEnum.BRUSH_FLOAT_VIEW, layoutParams, windowManager, new BrushFloatView$1(this)));

    // Any Throwable from addView is logged and leaves added false, which the steps below treat as
    // failure.
    try {
      windowManager.addView(floatView, layoutParams);
      added = true;

    } catch (Throwable t) {
      Logger.e(TAG, "initWindow() addView异常： " + t.getLocalizedMessage(), t);
    }

    if (this.callback != null) {
      this.callback.onAddResult(added);
    }

    if (added) {
      Logger.d(TAG, "addView() 添加成功，注册监听，开始透明动画");
      startAlphaAnimation2();
    } else {
      // The helper is released here because removeView returns early for a view that was never
      // added.
      changeHelper.unregisterListeners();
      XBToast.makeToast(service, Toast.LENGTH_LONG,
          service.getResources().getString(R.string.add_view_error_tips)).show();
    }
    XBEventUtils.logFloatView(FloatViewEnum.BRUSH_FLOAT_VIEW, "addView", added);
  }

  public final void removeView() {
    if (!added) {
      Logger.d(TAG, "removeView() 没有添加，return");
      return;
    }

    // If removal throws, added stays true and floatView is kept, so a later removeView tries
    // again.
    try {
      if (null != windowManager && null != floatView) {
        windowManager.removeView(floatView);
      }
    } catch (Throwable t) {
      Logger.e(TAG, t.getLocalizedMessage(), t);
      XBEventUtils.logFloatView(FloatViewEnum.BRUSH_FLOAT_VIEW, "removeView", false);
      return;
    }

    if (changeHelper != null) {
      changeHelper.unregisterListeners();
    }

    added = false;
    // Clearing floatView makes setVisibility2 and startAlphaAnimation2 do nothing until the next
    // addView.
    floatView = null;

    // onDismiss fires only after a successful removal.
    if (callback != null) {
      callback.onDismiss();
    }
    XBEventUtils.logFloatView(FloatViewEnum.BRUSH_FLOAT_VIEW, "removeView", false);
  }

  public final void setVisibility2(boolean paramBoolean) {
    // Applies only while the window is added and its view exists; false maps to GONE.
    if (added && null != floatView) {
      floatView.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
    } else {
      Logger.d(TAG, "setVisibility() 没有添加，或者为空了，return");
    }
  }

  public final void startAlphaAnimation2() {
    Logger.d(TAG, "startAlphaAnimation() called;");

    if (null == floatView) {
      return;
    }

    // Each call builds a new one-shot fade from alpha 1 to 0.4 lasting 600 ms after a 2000 ms
    // delay, so the button dims about 2.6 s after the call.
    alphaAnimator = ObjectAnimator.ofFloat(floatView, "alpha", new float[]{1f, 0.4f});
    alphaAnimator.setDuration(600);
    alphaAnimator.setStartDelay(2000);
    alphaAnimator.setRepeatCount(0);
    alphaAnimator.setRepeatMode(ValueAnimator.RESTART);

    alphaAnimator.start();
  }
}
