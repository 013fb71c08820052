/*
 * Click handler that logs each tap on the countdown float view under its tag.
 */
package com.garlerix.screen.record.recorder.helper;

import android.view.View;

import com.dream.era.common.utils.Logger;

class AdCountDownFloatView$1 implements View.OnClickListener {

  @Override
  public final void onClick(View view) {
    Logger.d("AdCountDownFloatView", "点击事件");
    throw null;
  }
}
