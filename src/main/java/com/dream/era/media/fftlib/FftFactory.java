package com.dream.era.media.fftlib;

/**
 * 把一段 16 位 PCM 转换为频谱幅度
 */
public class FftFactory {

    /**
     * Spectrum of the PCM bytes (16-bit little endian): the magnitude of each of the first N/2 bins,
     * N being the largest power of two that fits, as an amplitude in 0..127 (a full-scale sine
     * gives 127 in its bin).
     */
    public byte[] toFft(byte[] data) {
        int samples = data.length / 2;
        int n = 1;
        while (n * 2 <= samples) {
            n *= 2;
        }
        if (samples < 2) {
            return new byte[0];
        }
        Complex[] x = new Complex[n];
        for (int i = 0; i < n; i++) {
            short s = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] << 8));
            x[i] = new Complex(s, 0);
        }
        Complex[] y = FFT.transform(x);
        byte[] result = new byte[n / 2];
        for (int k = 0; k < n / 2; k++) {
            double amplitude = Math.hypot(y[k].real, y[k].imaginary) * 2 / n;
            result[k] = (byte) Math.min(127, (int) (amplitude / 256));
        }
        return result;
    }
}
