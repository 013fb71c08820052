package com.garlerix.screen.record.recorder.helper;

class AdProgressFloatView$2 implements Runnable {

  @Override
  public final void run() {
    // Always throws NullPointerException when run.
    throw null;
  }
}
