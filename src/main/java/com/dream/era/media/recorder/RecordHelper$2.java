/*
 * Runnable whose run always throws NullPointerException through throw null.
 */
package com.dream.era.media.recorder;

class RecordHelper$2 implements Runnable {
  @Override
  public final void run() {
    throw null;
  }
}
