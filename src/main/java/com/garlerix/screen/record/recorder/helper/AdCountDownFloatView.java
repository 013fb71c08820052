/*
 * Countdown float view service that subscribes itself to app lifecycle events as soon as it is
 * constructed. Entering the foreground or the background only logs that there is no view to show
 * or hide. Create, resume and exit do nothing.
 */
package com.garlerix.screen.record.recorder.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dream.era.common.lifecycle.AppLifecycleCallback;
import com.dream.era.common.lifecycle.LifecycleSDK;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.recorder.api.IFloatViewService;

public class AdCountDownFloatView implements IFloatViewService, AppLifecycleCallback {

  private static final String  TAG = "AdCountDownFloatView";

  /**
   * Each new instance registers itself with LifecycleSDK here; the context and srchWord arguments
   * are not kept.
   */
  public AdCountDownFloatView(Context context, String srchWord) {
    new Handler(Looper.getMainLooper());

    LifecycleSDK.registerCallback(this);
  }

  @Override
  public final void onEnterForeground() {
    Logger.d(TAG, "onEnterForeground() called;");
    Logger.d(TAG, "setVisibility() 没有添加，或者为空了，return");
  }

  @Override
  public final void onAppCreate() {

  }

  @Override
  public final void onAppResume() {

  }

  @Override
  public final void onEnterBackground() {
    Logger.d(TAG, "onEnterBackground() called;");
    Logger.d(TAG, "setVisibility() 没有添加，或者为空了，return");
  }

  @Override
  public final void onAppExit() {

  }
}
