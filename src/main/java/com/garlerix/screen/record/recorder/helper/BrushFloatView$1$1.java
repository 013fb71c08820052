/*
 * Receives the result of opening the brush menu window. When the menu is added, the brush button
 * is hidden, and a recorder float window that is both added and visible is removed and added
 * again. When the menu is dismissed, the button reappears and restarts its fade.
 */
package com.garlerix.screen.record.recorder.helper;

import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;

class BrushFloatView$1$1 implements IAddFloatViewCallback {
  /**
   * Drag listener that created this callback, used to reach the brush float view.
   */
  public final BrushFloatView$1 parent;

  public BrushFloatView$1$1(BrushFloatView$1 parent) {
    this.parent = parent;
  }

  @Override
  public final void onAddResult(boolean isSuccess) {
    if (isSuccess) {
      this.parent.brushFloatView.setVisibility2(false);
      XBFloatViewManager mgr = XBFloatViewManager.Singleton.instance;
      if (mgr.isFloatViewAdded(FloatViewEnum.RECORDER_FLOAT_VIEW) && mgr.isFloatViewVisible(FloatViewEnum.RECORDER_FLOAT_VIEW)) {
        mgr.removeFloatView(FloatViewEnum.RECORDER_FLOAT_VIEW);
        mgr.addFloatView(FloatViewEnum.RECORDER_FLOAT_VIEW, null);
      }
    }
  }

  @Override
  public final void onDismiss() {
    this.parent.brushFloatView.setVisibility2(true);
    this.parent.brushFloatView.startAlphaAnimation2();
  }
}
