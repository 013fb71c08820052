package com.dream.era.media.ffmpeg.callback;

import java.io.File;

/**
 * Result of an XBFfmpegSDK run, delivered on the main thread. Failure carries the message, the
 * run time and the return code alongside the exception.
 */
public interface IFfmpegCallback {
    void onSuccess(File file);

    void onProgress(long progress);

    void onError(String status, long progress, int totalTime, Exception e);
}
