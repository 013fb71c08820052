/*
 * Shows a movable, resizable camera preview in an overlay window owned by a Service, with rotate,
 * close, switch and resize buttons that hide themselves after a pause. attachView builds the
 * window parameters and inflates the layout, creates the XBCameraView with its callbacks, puts a
 * drag listener on the root and a resize listener on the scale button, then adds the window and
 * reports the result to the callback. detachView removes the window and closes the camera. The
 * buttons hide through hideRunnable posted on handler three seconds after scheduleHide, and taps,
 * resizes and camera switches show them again. service, handler and hideRunnable are not assigned
 * here, so they must be set before attachView runs.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Service;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.api.CameraFloatViewTouchListener;
import com.garlerix.screen.record.recorder.api.CameraScaleFloatViewTouchListener;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.recorder.manager.ScrRecorderConfigManager;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.HashMap;

public class CameraFloatView implements IFloatViewService, View.OnClickListener {
  public Service service;
  public WindowManager windowManager;
  public WindowManager.LayoutParams layoutParams;
  public View rootView;
  public RelativeLayout container;
  public TextureView cameraTextureView;
  public XBCameraView cameraView;
  public ImageView rotateButton;
  public ImageView closeButton;
  public ImageView scaleButton;
  public ImageView shiftButton;
  /**
   * True only after windowManager.addView succeeded and until a successful removeView; attachView
   * and detachView return early based on it.
   */
  public volatile boolean added;
  public IAddFloatViewCallback callback;
  public Handler handler;
  /**
   * Handler.removeCallbacks matches by instance, so scheduleHide cancels an earlier hide only
   * while this field still holds the same Runnable.
   */
  public volatile Runnable hideRunnable;

  /**
   * Returns at once when already added; otherwise it rebuilds every view, listener and parameter
   * on each call, so a failed add can be retried.
   */
  public final void attachView(IAddFloatViewCallback callback) {
    if (added) {
      Logger.d("CameraFloatView", "addView() 已经添加了，返回");
      return;
    }

    this.callback = callback;
    windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    XBApplication.instance.getResources().getDisplayMetrics();

    // Android O and later use TYPE_APPLICATION_OVERLAY for overlay windows, and older releases
    // keep TYPE_PHONE.
    int type = WindowManager.LayoutParams.TYPE_PHONE;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
    // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and FLAG_NOT_TOUCH_MODAL lets
    // touches outside the preview reach other windows.
    layoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        type,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.RGBA_8888);
    // Top-left gravity makes x and y offsets from the screen's top-left corner, so the window
    // starts 10 dp in from both edges. The drag listener receives these same params.
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    layoutParams.x = (int) UIUtils.dp2px(service, 10);
    layoutParams.y = (int) UIUtils.dp2px(service, 10);

    rootView = LayoutInflater.from(service).inflate(R.layout.layout_camera_float_view, null);
    container = rootView.findViewById(R.id.rl_container);
    cameraTextureView = rootView.findViewById(R.id.tv_camera);
    rotateButton = rootView.findViewById(R.id.iv_rotate);
    closeButton = rootView.findViewById(R.id.iv_close);
    scaleButton = rootView.findViewById(R.id.iv_scale);
    shiftButton = rootView.findViewById(R.id.iv_shift);

    // The scale button gets no click listener; it gets the resize touch listener further down.
    rotateButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    shiftButton.setOnClickListener(this);

    // Starts the auto-hide timer as soon as the views exist, before the window is added.
    scheduleHide();

    XBCameraView.ICameraOpenCallback openCallback = new XBCameraView.ICameraOpenCallback() {
      @Override
      public void onSuccess() {
      }

      @Override
      public void onError(int errorCode, String errMsg) {
        // 101: camera permission is missing
        if (errorCode == 101) {
          // Opens the main activity with a map holding permission=camera. Every other error code
          // is only logged.
          HashMap map = new HashMap<>();
          map.put("permission", "camera");
          ScrUtils.startMainActivity(service, map);
        } else {
          Logger.error("CameraFloatView", "相机错误，请检查是否正常; errorCode = " + errorCode + ", errMsg = " + errMsg);
        }
      }
    };
    // Rotation starts at 0 and steps by 90 degrees from the rotate button. cameraId starts at
    // 1, and the shift button toggles it between 0 and 1.
    XBCameraView xbCameraView = new XBCameraView();
    xbCameraView.sensorOrientation = 0;
    xbCameraView.cameraId = 1;
    // The state callback and the surface-texture listener are both bound to this same XBCameraView
    // instance.
    xbCameraView.stateCallback = new XBCameraView$1(xbCameraView);
    xbCameraView.context = service;
    xbCameraView.textureView = cameraTextureView;
    xbCameraView.openCallback = openCallback;
    cameraTextureView.setSurfaceTextureListener(new XBCameraView$2(xbCameraView));
    cameraView = xbCameraView;

    CameraFloatViewTouchListener cameraFloatViewTouchListener = new CameraFloatViewTouchListener();
    cameraFloatViewTouchListener.downRawX = 0;
    cameraFloatViewTouchListener.downRawY = 0;
    cameraFloatViewTouchListener.downTime = 0L;
    cameraFloatViewTouchListener.isDragging = false;
    cameraFloatViewTouchListener.viewPosition = new int[2];
    // The drag listener shares this window's layoutParams and windowManager, so any position it
    // sets applies to this window.
    cameraFloatViewTouchListener.layoutParams = layoutParams;
    cameraFloatViewTouchListener.windowManager = windowManager;
    cameraFloatViewTouchListener.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Logger.d("CameraFloatView", "点击事件");
        // A tap toggles the buttons. closeButton's visibility stands for all four because
        // setButtonsVisible always sets them together. Showing the buttons also restarts the hide
        // timer.
        boolean visible = closeButton.getVisibility() == View.VISIBLE;
        if (visible) {
          setButtonsVisible(false);
        } else {
          setButtonsVisible(true);
          scheduleHide();
        }
      }
    };
    // Vertical dragging is bounded from 20 dp to 50 dp short of the screen height. For example, an
    // 800 dp tall screen at density 2 gives minY = 40 px and maxY = (800 - 50) × 2 = 1500 px.
    cameraFloatViewTouchListener.minY = (int) UIUtils.dp2px(ScrRecorderConfigManager.getInstance().context, 20.0F);
    cameraFloatViewTouchListener.maxY = (int) UIUtils.dp2px(ScrRecorderConfigManager.getInstance().context,
        UIUtils.getScreenHeightDp(ScrRecorderConfigManager.getInstance().context, false) - 50);
    rootView.setOnTouchListener(cameraFloatViewTouchListener);

    CameraScaleFloatViewTouchListener cameraScaleFloatViewTouchListener = new CameraScaleFloatViewTouchListener();
    // These size limits are replaced below with dp-based values before the listener is installed.
    cameraScaleFloatViewTouchListener.minSize = 80;
    cameraScaleFloatViewTouchListener.maxSize = 320;
    cameraScaleFloatViewTouchListener.viewPosition = new int[2];
    cameraScaleFloatViewTouchListener.target = rootView;
    cameraScaleFloatViewTouchListener.scaleView = container;
    cameraScaleFloatViewTouchListener.layoutParams = layoutParams;
    cameraScaleFloatViewTouchListener.windowManager = windowManager;
    // When a resize ends, the camera is closed and opened again, but only if the texture's surface
    // exists. That way the preview starts again on the resized view. During a move the buttons
    // only stay shown.
    cameraScaleFloatViewTouchListener.touchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP:
            setButtonsVisible(true);
            scheduleHide();
            cameraView.closeCamera();
            if (cameraView.textureView.isAvailable()) {
              cameraView.openCamera();
            }

            break;

          case MotionEvent.ACTION_MOVE:
            setButtonsVisible(true);
            break;
        }
        return false;
      }
    };
    UIUtils.dp2px(ScrRecorderConfigManager.getInstance().context, 20.0F);
    UIUtils.dp2px(ScrRecorderConfigManager.getInstance().context,
        UIUtils.getScreenHeightDp(ScrRecorderConfigManager.getInstance().context, false) - 50);
    // minSize is 80 dp in pixels and maxSize is four times that. At density 3 this gives 240 px
    // and 960 px.
    cameraScaleFloatViewTouchListener.minSize = (int) UIUtils.dp2px(ScrRecorderConfigManager.getInstance().context, 80.0F);
    cameraScaleFloatViewTouchListener.maxSize = cameraScaleFloatViewTouchListener.minSize * 4;
    scaleButton.setOnTouchListener(cameraScaleFloatViewTouchListener);

    // added follows only the addView outcome. The callback hears the result either way, and a long
    // toast appears on failure.
    boolean added = true;
    try {
      windowManager.addView(rootView, layoutParams);
    } catch (Throwable e) {
      added = false;
      Logger.e("CameraFloatView", "initWindow() addView异常： " + e.getLocalizedMessage(), e);
    }
    this.added = added;

    if (this.callback != null) {
      this.callback.onAddResult(this.added);
    }
    if (this.added) {
      Logger.d("CameraFloatView", "addView() 添加成功，注册监听，开始透明动画");
    } else {
      XBToast.makeToast(service, Toast.LENGTH_LONG, service.getResources().getString(R.string.add_view_error_tips)).show();
    }
    XBEventUtils.logFloatView(FloatViewEnum.CAMERA_FLOAT_VIEW, "addView", this.added);
  }

  /**
   * Removing before posting keeps just one pending hide, so repeated taps push the hide to three
   * seconds after the last one.
   */
  public final void scheduleHide() {
    handler.removeCallbacks(hideRunnable);
    handler.postDelayed(hideRunnable, 3000);
  }

  /**
   * If removeView throws, added stays true and rootView is kept, so a later call can try again,
   * and onDismiss is not sent. The camera is closed and the event logged in either case.
   */
  public final void detachView() {
    if (!added) {
      Logger.d("CameraFloatView", "removeView() 没有添加，return");
      return;
    }

    boolean success = true;
    if (windowManager != null && rootView != null) {
      try {
        windowManager.removeView(rootView);
      } catch (Throwable e) {
        success = false;
        Logger.e("CameraFloatView", e.getLocalizedMessage(), e);
      }
    }
    if (success) {
      added = false;
      rootView = null;
      if (callback != null) {
        callback.onDismiss();
      }
    }
    if (cameraView != null) {
      cameraView.closeCamera();
    }
    XBEventUtils.logFloatView(FloatViewEnum.CAMERA_FLOAT_VIEW, "removeView", false);
  }

  /**
   * GONE rather than INVISIBLE means the hidden buttons take up no layout space.
   */
  public final void setButtonsVisible(boolean isVisible) {
    int visibility = isVisible ? View.VISIBLE : View.GONE;
    rotateButton.setVisibility(visibility);
    closeButton.setVisibility(visibility);
    scaleButton.setVisibility(visibility);
    shiftButton.setVisibility(visibility);
  }

  // 点击事件
  @Override
  public final void onClick(View v) {
    // Steps the rotation 0, 90, 180, 270 and back to 0, then reapplies the texture transform. For
    // example, (270 + 90) % 360 = 0.
    if (v.getId() == R.id.iv_rotate) {
      if (cameraView != null) {
        cameraView.sensorOrientation = (cameraView.sensorOrientation + 90) % 360;
        cameraView.configureTransform();
      }
    } else if (v.getId() == R.id.iv_close) {
      // Close does not detach directly; it asks XBFloatViewManager to hide the camera float view.
      XBFloatViewManager.Singleton.instance.setFloatViewVisible(FloatViewEnum.CAMERA_FLOAT_VIEW, false);
    } else if (v.getId() == R.id.iv_shift) {
      // Toggles cameraId between 0 and 1 and restarts the camera, opening it only when the
      // texture's surface exists. Any other id is left unchanged, but the buttons are still shown
      // and the timer is restarted.
      XBCameraView view = cameraView;
      int facing = view.cameraId;
      if (facing == 0) {
        view.cameraId = 1;
        view.closeCamera();
        if (view.textureView.isAvailable()) {
          view.openCamera();
        }
      } else if (facing == 1) {
        view.cameraId = 0;
        view.closeCamera();
        if (view.textureView.isAvailable()) {
          view.openCamera();
        }
      }
      setButtonsVisible(true);
      scheduleHide();
    }
  }
}
