/*
 * Shows an overlay near the bottom center of the screen that takes no touches, and slides its
 * close icon up 50 dp once the window is added. attachView has addToWindow create the window,
 * reports the result to the callback and starts the animation only on success. detachView removes
 * the window. Both methods are synchronized on the instance and check added first, so a repeated
 * attach or detach only logs and returns.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

public class DeleteFloatView implements IFloatViewService {
  public Service service;
  public WindowManager windowManager;
  public WindowManager.LayoutParams layoutParams;
  public View rootView;
  public ImageView closeIcon;

  /**
   * Horizontal screen center in pixels, for example 540 on a 1080 px wide display.
   */
  public int centerX;
  /**
   * Pixel y position 94 dp (208 - 114) above the bottom of the screen. At density 3 on a 2340 px
   * tall display, this is 2340 - 282 = 2058.
   */
  public int targetY;

  public volatile boolean added;
  public IAddFloatViewCallback callback;
  public ObjectAnimator translationAnimator;

  public final synchronized void attachView(IAddFloatViewCallback callback) {
    if (added) {
      Logger.d("DeleteFloatView", "addView() 已经添加了，返回");
      return;
    }

    this.callback = callback;
    // added follows addToWindow's result, so after a failed add, a later call builds the window
    // and tries again.
    added = addToWindow();
    if (this.callback != null) {
      this.callback.onAddResult(added);
    }

    if (added) {
      Logger.d("DeleteFloatView", "addView() 添加成功，注册监听，开始透明动画");
      startTranslationAnimation();
    } else {
      XBToast.makeToast(service, Toast.LENGTH_LONG, service.getResources().getString(R.string.add_view_error_tips)).show();
    }
    XBEventUtils.logFloatView(FloatViewEnum.DELETE_FLOAT_VIEW, "addView", added);
  }

  /**
   * Returns false only when addView throws. Each call replaces windowManager, layoutParams,
   * rootView and closeIcon.
   */
  public final boolean addToWindow() {
    windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = XBApplication.instance.getResources().getDisplayMetrics();

    int type = WindowManager.LayoutParams.TYPE_PHONE;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
    // FLAG_NOT_TOUCHABLE passes every touch through to the windows underneath, so this overlay
    // only displays and never receives input.
    layoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        type,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.RGBA_8888);
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    // The window's left edge sits 44 dp left of the screen center and its top 208 dp above the
    // bottom. For example, a 1080 × 2340 px display at density 3 gives x = 540 - 132 = 408 and y =
    // 2340 - 624 = 1716.
    layoutParams.x = metrics.widthPixels / 2 - (int) UIUtils.dp2px(service, 44);
    layoutParams.y = metrics.heightPixels - (int) UIUtils.dp2px(service, 208);

    centerX = metrics.widthPixels / 2;
    targetY = metrics.heightPixels - (int) UIUtils.dp2px(service, 208 - 114);
    rootView = LayoutInflater.from(service).inflate(R.layout.layout_delete_float_view, null);
    closeIcon = rootView.findViewById(R.id.iv_close);

    try {
      windowManager.addView(rootView, layoutParams);
    } catch (Throwable e) {
      Logger.e("DeleteFloatView", "initWindow() addView异常： " + e.getLocalizedMessage(), e);
      return false;
    }
    return true;
  }

  public final synchronized void detachView() {
    if (!added) {
      Logger.d("DeleteFloatView", "removeView() 没有添加，return");
      return;
    }

    boolean success = true;
    if (windowManager != null && rootView != null) {
      try {
        windowManager.removeView(rootView);
      } catch (Throwable e) {
        success = false;
        Logger.e("DeleteFloatView", e.getLocalizedMessage(), e);
      }
    }
    if (success) {
      added = false;
      rootView = null;
      if (callback != null) {
        callback.onDismiss();
      }
    }
    // Logs the current added value, which is still true when removal failed.
    XBEventUtils.logFloatView(FloatViewEnum.DELETE_FLOAT_VIEW, "removeView", added);
  }

  /**
   * Returns without animating when no view has been inflated. The animator is kept in
   * translationAnimator.
   */
  public final void startTranslationAnimation() {
    Logger.d("DeleteFloatView", "startAlphaAnimation() called;");
    if (rootView == null) {
      return;
    }

    // Moves the icon from 0 to 50 dp upward over 600 ms after a 10 ms delay. The int cast
    // truncates the distance, so 52.5 px becomes -52. With a repeat count of 0 the animation plays
    // once, and the repeat mode never applies.
    translationAnimator = ObjectAnimator.ofFloat(closeIcon, "translationY", new float[]{0, -(int) UIUtils.dp2px(service, 50)});
    translationAnimator.setDuration(600);
    translationAnimator.setStartDelay(10);
    translationAnimator.setRepeatCount(0);
    translationAnimator.setRepeatMode(ValueAnimator.RESTART);  // 重新启动
    translationAnimator.start();
  }
}
