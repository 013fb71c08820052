package com.dream.era.media.ffmpeg.callback;

import java.io.File;

/**
 * Failure callback carries the progress and totalTime alongside the exception.
 */
public interface IFfmpegCallback {
    void onSuccess3(File file);

    void onProgress(long progress);

    void onError(String status, long progress, int totalTime, Exception e);
}
