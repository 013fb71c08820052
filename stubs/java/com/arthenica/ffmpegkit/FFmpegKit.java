/*
 * Stands in for FFmpegKit (com.arthenica:ffmpeg-kit, an Android native library that is not
 * served): commands are handed to the real ffmpeg program of org.bytedeco:ffmpeg.
 */
package com.arthenica.ffmpegkit;

public class FFmpegKit {

    /**
     * Runs ffmpeg with the arguments and returns when it has finished.
     */
    public static FFmpegSession executeWithArguments(final String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments);
        session.run(org.bytedeco.ffmpeg.ffmpeg.class);
        return session;
    }
}
