/*
 * Runnable that hides the four control buttons of the CameraFloatView passed to its constructor.
 */
package com.garlerix.screen.record.recorder.helper;

class CameraFloatView$4
  implements Runnable
{

  public final void run()
  {
    floatView.setButtonsVisible(false);
  }

  public CameraFloatView$4(CameraFloatView view)
  {
    floatView = view;
  }

  public final CameraFloatView floatView;
}
