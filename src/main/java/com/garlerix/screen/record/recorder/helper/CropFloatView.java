/*
 * Shows a full-screen overlay in which the user marks a crop border, then passes that border to
 * ScrRecorderManager.startScreenRecord2. attachView builds a window spanning the whole display,
 * including cutouts and the system-bar area. It seeds the CropImageView with the last border saved
 * for the current orientation. On OK, onClick detaches the overlay, builds CropBorderParams from
 * the view's edges and size, starts the recording and saves the border under the orientation's
 * preference key. The added flag keeps attach and detach from repeating.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;


import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.codec.api.CropBorderParams;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.feature.croprecord.CropRecorderManager;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.ui.view.crop.CropImageView;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CropFloatView implements IFloatViewService, View.OnClickListener {
  public Service service;
  public WindowManager windowManager;
  public WindowManager.LayoutParams layoutParams;
  public View rootView;
  public CropImageView cropView;
  public ImageView okButton;
  public ImageView closeButton;
  /**
   * True only between a successful addView and a successful removeView.
   */
  public volatile boolean added;
  public IAddFloatViewCallback callback;

  public final void attachView(IAddFloatViewCallback callback) {
    if (added) {
      Logger.d("CropFloatView", "addView() 已经添加了，返回");
      return;
    }

    this.callback = callback;
    windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    XBApplication.instance.getResources().getDisplayMetrics();

    int type = WindowManager.LayoutParams.TYPE_PHONE;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
    // MATCH_PARENT on both axes, together with FLAG_LAYOUT_IN_SCREEN and FLAG_FULLSCREEN, lets the
    // crop canvas cover the full display, including the status bar area.
    layoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT,
        type,
        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.RGBA_8888);
    // These flags hide the status and navigation bars. IMMERSIVE_STICKY lets the bars appear
    // briefly on a swipe and then hide again.
    layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    // On Android P and later, the window may also extend into display cutouts along the short
    // edges.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    layoutParams.dimAmount = 0;
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    // On Android R and later, fitting no inset types stops the window from being shrunk to avoid
    // system bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      layoutParams.setFitInsetsTypes(0);
    }
    rootView = LayoutInflater.from(service).inflate(R.layout.layout_crop_float_view, null);
    closeButton = rootView.findViewById(R.id.iv_close);
    okButton = rootView.findViewById(R.id.iv_ok);
    cropView = rootView.findViewById(R.id.crop_view);

    // the last crop border is stored separately for portrait and landscape
    boolean portrait = service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    // If the stored text is not a JSON object, the JSONException is logged and the crop view
    // receives null defaults.
    String lastParams = SharePrefHelper.getInstance().getString(
        portrait ? "key_last_crop_params_portrait" : "key_last_crop_params_landscape", "");
    CropBorderParams defaultParams = null;
    try {
      defaultParams = CropRecorderManager.parseParams(new JSONObject(lastParams));
    } catch (JSONException e) {
      Logger.d("CropRecorderManager", e.getLocalizedMessage());
    }
    cropView.setDefaultCropParams(defaultParams);
    cropView.setVisibility(View.VISIBLE);

    closeButton.setOnClickListener(this);
    okButton.setOnClickListener(this);

    // added follows only the addView outcome, so after a failure a later attachView builds
    // everything again. The callback hears the result either way.
    boolean added = true;
    try {
      windowManager.addView(rootView, layoutParams);
    } catch (Throwable e) {
      added = false;
      Logger.e("CropFloatView", "initWindow() addView异常： " + e.getLocalizedMessage(), e);
    }
    this.added = added;

    if (this.callback != null) {
      this.callback.onAddResult(this.added);
    }
    if (this.added) {
      Logger.d("CropFloatView", "addView() 添加成功，注册监听，开始透明动画");
    } else {
      XBToast.makeToast(service, Toast.LENGTH_LONG, service.getResources().getString(R.string.add_view_error_tips)).show();
    }
    XBEventUtils.logFloatView(FloatViewEnum.CROP_FLOAT_VIEW, "addView", this.added);
  }

  /**
   * If removeView throws, added stays true and rootView is kept for another attempt, and onDismiss
   * is sent only on success.
   */
  public final void detachView() {
    if (!added) {
      Logger.d("CropFloatView", "removeView() 没有添加，return");
      return;
    }

    boolean success = true;
    if (windowManager != null && rootView != null) {
      try {
        windowManager.removeView(rootView);
      } catch (Throwable e) {
        success = false;
        Logger.e("CropFloatView", e.getLocalizedMessage(), e);
      }
    }
    if (success) {
      added = false;
      rootView = null;
      if (callback != null) {
        callback.onDismiss();
      }
    }
    XBEventUtils.logFloatView(FloatViewEnum.CROP_FLOAT_VIEW, "removeView", false);
  }

  // 点击事件
  @Override
  public final void onClick(View v) {
    if (v.getId() == R.id.iv_close) {
      detachView();
    } else if (v.getId() == R.id.iv_ok) {
      // The overlay is detached first, then the border is read from cropView's getters.
      detachView();
      CropBorderParams.Builder builder = new CropBorderParams.Builder();
      builder.top = cropView.getTopPx();
      builder.right = cropView.getRightPx();
      builder.bottom = cropView.getBottomPx();
      builder.left = cropView.getLeftPx();
      // isPortrait compares the canvas sides. A 1080 × 2340 canvas counts as portrait, while a
      // square canvas counts as landscape.
      builder.isPortrait = cropView.getHeight() > cropView.getWidth();
      builder.canvasWidth = cropView.getWidth();
      builder.canvasHeight = cropView.getHeight();
      CropBorderParams params = builder.build();
      ScrRecorderManager.getInstance().startScreenRecord2(params, false);

      // The preference key follows the device orientation at the moment OK is tapped, not
      // builder.isPortrait. This matches the key that attachView reads.
      boolean portrait = service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
      JSONObject object = CropRecorderManager.toJson(params);
      // The border is saved only when toJson returns an object with non-empty text.
      if (object != null && !TextUtils.isEmpty(object.toString())) {
        String json = object.toString();
        SharePrefHelper.getInstance().putString(
            portrait ? "key_last_crop_params_portrait" : "key_last_crop_params_landscape", json);
      }
    }
  }
}
