/*
 * Mp3EncodeThread finish listener: onFinish passes a debug message to Logger.d, then throws
 * NullPointerException through throw null.
 */
package com.dream.era.media.recorder;

import com.dream.era.media.recorder.mp3.Mp3EncodeThread;
import com.dream.era.common.utils.Logger;

/**
 * 编码结束的回调
 */
class RecordHelper$6 implements Mp3EncodeThread.EncodeFinishListener {
  @Override
  public final void onFinish() {
    Logger.d("RecordHelper", "stopMp3Encoded() mp3Encode线程结束完成；将mp3EncodeThread置空");
    throw null;
  }
}
