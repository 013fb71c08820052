/*
 * Stands in for FFmpegKit's ReturnCode (com.arthenica:ffmpeg-kit, not served): the exit status of
 * an ffmpeg or ffprobe run.
 */
package com.arthenica.ffmpegkit;

public class ReturnCode {
    public static final int SUCCESS = 0;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public int getValue() {
        return value;
    }
}
