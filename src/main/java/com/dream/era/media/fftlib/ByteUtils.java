/*
 * Turns 16-bit samples into little-endian bytes, two per short, so the output is twice as long.
 */
package com.dream.era.media.fftlib;

/**
 * 字节转换工具类
 */

public class ByteUtils {

    /**
     * short数组转byte数组（低字节在前）
     * @param src short数组
     * @return byte[]
     */
    public static byte[] toBytes(short[] src) {
        int count = src.length;
        byte[] dest = new byte[count << 1];
        for (int i = 0; i < count; i++) {
            // For 0x1234, this stores 0x34, and the next line stores 0x12.
            dest[i * 2] = (byte) src[i];
            dest[i * 2 + 1] = (byte) (src[i] >> 8);
        }
        return dest;
    }
}
