/*
 * Delivers a mute state to AudioRecordManager.muteListener when run. The listener is read at run
 * time, and nothing happens if it is null.
 */
package com.dream.era.media.recorder;

public final class MuteStateRunnable implements Runnable {
  public final int state;

  public MuteStateRunnable(int i) {
    state = i;
  }

  @Override
  public final void run() {
    AudioRecordManager.IRecordMuteListener iRecordMuteListener = AudioRecordManager.muteListener;
    if (iRecordMuteListener != null) {
      iRecordMuteListener.onMute2(state);
    }
  }
}
