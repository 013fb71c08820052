/*
 * Reacts to drag and click gestures on the brush float button. Starting a drag or clicking cancels
 * any running fade and makes the button fully opaque, and ending a drag restarts the fade. A click
 * also opens the brush menu window with a callback that hides and later restores the button, then
 * logs the button click.
 */
package com.garlerix.screen.record.recorder.helper;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.recorder.api.FloatViewTouchListener;
import com.garlerix.screen.record.utils.XBEventUtils;

class BrushFloatView$1 implements FloatViewTouchListener.IListener {
  public final BrushFloatView brushFloatView;

  public BrushFloatView$1(BrushFloatView brushFloatView) {
    this.brushFloatView = brushFloatView;
  }

  @Override
  public final void onDragStart() {
    Logger.d("BrushFloatView", "onTouchStart() 开始拖动");
    if (this.brushFloatView.floatView != null) {
      if (null != this.brushFloatView.alphaAnimator) {
        this.brushFloatView.alphaAnimator.cancel();
      }
      // Cancelling leaves the view at whatever alpha the animation had reached, so opacity is
      // reset explicitly.
      this.brushFloatView.floatView.setAlpha(1f);
    }
  }

  @Override
  public final void onDragEnd() {
    Logger.d("BrushFloatView", "onTouchEnd() 结束拖动");
    this.brushFloatView.startAlphaAnimation2();
  }

  @Override
  public final void onClick() {
    Logger.d("BrushFloatView", "点击事件");
    XBFloatViewManager.Singleton.instance.addFloatView(FloatViewEnum.BRUSH_MENU_FLOAT_VIEW, new BrushFloatView$1$1(this));
    if (this.brushFloatView.floatView != null) {
      if (null != this.brushFloatView.alphaAnimator) {
        this.brushFloatView.alphaAnimator.cancel();
      }
      this.brushFloatView.floatView.setAlpha(1f);
    }
    XBEventUtils.logButtonClick(-1, "xb_float_view", "BrushFloatView");
  }
}
