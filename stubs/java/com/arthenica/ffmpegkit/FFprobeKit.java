/*
 * Stands in for FFmpegKit's FFprobeKit (com.arthenica:ffmpeg-kit, not served): probes are handed
 * to the real ffprobe program of org.bytedeco:ffmpeg.
 */
package com.arthenica.ffmpegkit;

public class FFprobeKit {

    /**
     * Runs ffprobe with the arguments and returns when it has finished; its report is the
     * session's output.
     */
    public static FFmpegSession executeWithArguments(final String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments);
        session.run(org.bytedeco.ffmpeg.ffprobe.class);
        return session;
    }
}
