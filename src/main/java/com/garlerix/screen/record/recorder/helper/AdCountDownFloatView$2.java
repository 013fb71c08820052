/*
 * Timer tick listener for the countdown float view; each tick first logs the addView timer run.
 */
package com.garlerix.screen.record.recorder.helper;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.utils.TimerTaskUtil;

class AdCountDownFloatView$2 implements TimerTaskUtil.ITimerTaskListener {

  @Override
  public final void onTick() {
    Logger.d("AdCountDownFloatView", "addView() onTimerRun");
    throw null;
  }
}
