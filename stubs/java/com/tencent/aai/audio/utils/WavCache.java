/*
 * Stands in for WavCache of Tencent's real-time speech recognition SDK (com.tencent.aai, not
 * served): writes the microphone's 16-bit PCM to a file and turns that file into a WAV file
 * (16 kHz, mono, 16-bit, 44-byte header) beside it.
 */
package com.tencent.aai.audio.utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WavCache {
    private static final int SAMPLE_RATE = 16000;

    /**
     * Opens dir/name for PCM (creating dir), or returns null when it cannot be opened.
     */
    public static DataOutputStream creatPmcFileByPath(String dir, String name) {
        try {
            new File(dir).mkdirs();
            return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, name))));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the first len samples little-endian, as PCM files and WAV data hold them.
     */
    public static void savePcmData(DataOutputStream out, short[] data, int len) {
        if (out == null || data == null) {
            return;
        }
        try {
            synchronized (out) {
                for (int i = 0; i < len && i < data.length; i++) {
                    out.writeShort(Short.reverseBytes(data[i]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes dir/<name without ".pcm">.wav from the PCM file dir/name.
     */
    public static void makePCMFileToWAVFile(String dir, String name) {
        File pcm = new File(dir, name);
        String base = name.endsWith(".pcm") ? name.substring(0, name.length() - 4) : name;
        File wav = new File(dir, base + ".wav");
        long dataLen = pcm.length();
        try (InputStream in = new FileInputStream(pcm);
             OutputStream out = new BufferedOutputStream(new FileOutputStream(wav))) {
            out.write(header(dataLen));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] header(long dataLen) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, (int) (dataLen + 36));
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        h[32] = 2; // block align
        h[34] = 16; // bits per sample
        put(h, 36, "data");
        putInt(h, 40, (int) dataLen);
        return h;
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, int v) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (v >> (8 * i));
        }
    }
}
