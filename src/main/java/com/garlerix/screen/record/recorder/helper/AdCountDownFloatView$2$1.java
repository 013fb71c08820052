/*
 * Runnable type in the countdown float view helper package.
 */
package com.garlerix.screen.record.recorder.helper;

class AdCountDownFloatView$2$1 implements Runnable {

  @Override
  public final void run() {
    throw null;
  }
}
