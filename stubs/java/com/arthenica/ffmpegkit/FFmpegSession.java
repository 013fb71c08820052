/*
 * Stands in for FFmpegKit's FFmpegSession (com.arthenica:ffmpeg-kit, not served). A session runs
 * the real ffmpeg or ffprobe program of org.bytedeco:ffmpeg as a child process and keeps its
 * exit status, console output and run time.
 */
package com.arthenica.ffmpegkit;

import org.bytedeco.javacpp.Loader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegSession {
    private final String[] arguments;
    private ReturnCode returnCode;
    private String output = "";
    private String failStackTrace;
    private long duration;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    /**
     * Runs the program (the class of org.bytedeco.ffmpeg.ffmpeg or .ffprobe) with the arguments
     * and waits for it. stdout and stderr are read together.
     */
    void run(Class<?> program) {
        long start = System.currentTimeMillis();
        try {
            List<String> command = new ArrayList<>();
            command.add(programPath(program));
            command.addAll(Arrays.asList(arguments));
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            returnCode = new ReturnCode(process.waitFor());
            output = out.toString("UTF-8");
        } catch (Throwable t) {
            failStackTrace = String.valueOf(t);
        }
        duration = System.currentTimeMillis() - start;
    }

    private static synchronized String programPath(Class<?> program) {
        return Loader.load(program);
    }

    /**
     * The exit status, or null when the program could not be started.
     */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getOutput() {
        return output;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }

    public long getDuration() {
        return duration;
    }
}
