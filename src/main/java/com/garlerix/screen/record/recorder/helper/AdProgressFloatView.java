/*
 * Progress float view service that answers app lifecycle callbacks. Entering the foreground or the
 * background only logs that there is no view to change, and create, resume and exit do nothing. It
 * does not register itself for these callbacks.
 */
package com.garlerix.screen.record.recorder.helper;

import com.dream.era.common.lifecycle.AppLifecycleCallback;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.recorder.api.IFloatViewService;

public class AdProgressFloatView implements IFloatViewService, AppLifecycleCallback {
  private static final String  TAG = "AdProgressFloatView";

  @Override
  public final void onEnterForeground() {
    Logger.d(TAG, "onEnterForeground() called;");
    Logger.d(TAG, "setVisibility() 没有添加，或者为空了，return");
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
  public final void onAppCreate() {

  }

  @Override
  public final void onAppExit() {

  }
}
