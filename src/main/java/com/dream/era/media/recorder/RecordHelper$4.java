/*
 * Error-notice Runnable: passes a debug message with a null error to Logger.d, then throws
 * NullPointerException.
 */
package com.dream.era.media.recorder;

import com.dream.era.common.utils.Logger;

/**
 * 异常通知
 */
class RecordHelper$4 implements Runnable {
  @Override
  public final void run() {
    final Exception error = null;
    Logger.d("RecordHelper", "notifyError() 主线程回调onError()" + " error = " + error);
    throw null;
  }
}
