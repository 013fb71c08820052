package com.dream.era.common.utils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * File times, number labels and PCM sample conversion.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Up to two decimals without trailing zeros: 12.5 gives "12.5", 30.0 gives "30".
     */
    public static String formatPrice(double value) {
        BigDecimal decimal = new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return decimal.scale() < 0 ? decimal.setScale(0).toPlainString() : decimal.toPlainString();
    }

    /**
     * Creation time where the file system keeps one, else the last-modified time; 0 if missing.
     */
    public static long getCreateTime(String path) {
        File file = new File(path);
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
        } catch (IOException | UnsupportedOperationException e) {
            return file.lastModified();
        }
    }

    public static long getLastModified(String path) {
        return new File(path).lastModified();
    }

    /**
     * 16-bit samples to little-endian bytes, as PCM files store them.
     */
    public static byte[] shortsToBytes(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[i * 2] = (byte) (samples[i] & 0xff);
            bytes[i * 2 + 1] = (byte) ((samples[i] >> 8) & 0xff);
        }
        return bytes;
    }
}
