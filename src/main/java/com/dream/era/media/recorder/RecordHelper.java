/*
 * Recorder lifecycle states, plus an inner thread whose run calls Thread.run and then throws
 * NullPointerException.
 */
package com.dream.era.media.recorder;

public class RecordHelper {
  
  public enum RecordState {
    IDLE,  START, RECORDING, PAUSE,  STOP, CANCEL, FINISH;
  }

  public class AudioRecordThread extends Thread {
    @Override
    public final void run()  {
      super.run();
      throw null;
    }
  }
}
