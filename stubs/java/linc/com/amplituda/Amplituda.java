/*
 * Stands in for Amplituda (linc.com.amplituda, an Android native library built on FFmpeg that is
 * not served). The audio is decoded by the ffmpeg program of org.bytedeco:ffmpeg to 16-bit mono
 * PCM at 44.1 kHz; each frame of 1024 samples gives one amplitude, its peak scaled to 0..100.
 */
package linc.com.amplituda;

import android.content.Context;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import linc.com.amplituda.exceptions.AmplitudaException;

public class Amplituda {
    private static final int FRAME_SAMPLES = 1024;

    /**
     * The context argument is ignored in this stub, whereas the real Amplituda keeps it so it can
     * reach app resources and its cache.
     */
    public Amplituda(Context context) {
    }

    /**
     * Decodes the file at path and measures it; runs on the calling thread.
     */
    public AmplitudaProcessingOutput<String> processAudio(String path) {
        try {
            String ffmpeg = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
            Process process = new ProcessBuilder(ffmpeg, "-v", "error", "-i", path,
                    "-f", "s16le", "-ac", "1", "-ar", "44100", "-").start();
            process.getOutputStream().close();
            ByteArrayOutputStream errors = new ByteArrayOutputStream();
            Thread errorReader = new Thread(() -> copy(process.getErrorStream(), errors));
            errorReader.start();
            List<Integer> amplitudes = new ArrayList<>();
            byte[] frame = new byte[FRAME_SAMPLES * 2];
            try (InputStream in = new BufferedInputStream(process.getInputStream())) {
                int filled;
                while ((filled = readFully(in, frame)) > 0) {
                    int peak = 0;
                    for (int i = 0; i + 1 < filled; i += 2) {
                        int sample = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
                        peak = Math.max(peak, Math.abs(sample));
                    }
                    amplitudes.add(peak * 100 / 32768);
                }
            }
            int exit = process.waitFor();
            errorReader.join();
            if (exit != 0) {
                return new AmplitudaProcessingOutput<>(null, new AmplitudaException(errors.toString("UTF-8").trim()));
            }
            return new AmplitudaProcessingOutput<>(new AmplitudaResult<>(amplitudes), null);
        } catch (Exception e) {
            return new AmplitudaProcessingOutput<>(null, new AmplitudaException(String.valueOf(e)));
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws java.io.IOException {
        int filled = 0;
        int n;
        while (filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) > 0) {
            filled += n;
        }
        return filled;
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (java.io.IOException ignored) {
        }
    }
}
