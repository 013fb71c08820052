/*
 * Shows a centered text message in an overlay window that disappears on the first touch inside it
 * or after five seconds. show sets up and adds the window and posts the timed dismiss on handler,
 * which must be assigned beforehand. dismiss removes the view and clears windowManager and
 * rootView.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.sound.record.R;

public class CommonToastFloatView {
  public Context context;
  public WindowManager windowManager;
  public WindowManager.LayoutParams layoutParams;
  public Handler handler;
  public View rootView;

  /**
   * Both the touch handler and the delayed task call this. Once the fields are cleared, whichever
   * call comes later has nothing to remove.
   */
  public final synchronized void dismiss() {
    if (windowManager != null && rootView != null) {
      try {
        windowManager.removeView(rootView);
      } catch (Throwable e) {
        Logger.e("CommonToastFloatView", e.getLocalizedMessage(), e);
      }
    }
    windowManager = null;
    rootView = null;
  }

  /**
   * Returns false and shows nothing for null or empty content. Otherwise it returns true, even
   * when addView threw.
   */
  public final boolean show(Service service, String content) {
    if (TextUtils.isEmpty(content)) {
      return false;
    }

    context = service;
    windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    XBApplication.instance.getResources().getDisplayMetrics();

    int type = WindowManager.LayoutParams.TYPE_PHONE;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
    // FLAG_WATCH_OUTSIDE_TOUCH reports touches outside as ACTION_OUTSIDE, but the listener below
    // reacts only to ACTION_DOWN.
    layoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        type,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        PixelFormat.RGBA_8888);
    layoutParams.gravity = Gravity.CENTER;

    rootView = LayoutInflater.from(context).inflate(R.layout.layout_common_toast_view, null);
    TextView tips = rootView.findViewById(R.id.tv_tips);
    tips.setText(content);

    rootView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            dismiss();
            break;
        }
        return false;
      }
    });

    try {
      windowManager.addView(rootView, layoutParams);
    } catch (Throwable e) {
      Logger.e("CommonToastFloatView", "initWindow() addView异常： " + e.getLocalizedMessage(), e);
    }
    // The five-second dismiss is posted even when addView failed and is not cancelled by an
    // earlier touch dismiss; in those cases it finds nothing left to remove.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    }, 5000);
    return true;
  }
}
