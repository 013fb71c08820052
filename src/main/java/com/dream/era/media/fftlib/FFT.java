/*
 * Recursive radix-2 FFT: splits the input into even and odd indices, transforms each half, then
 * joins them with the twiddle factor e^(-2πik/N). The length must be a power of two. Odd lengths
 * are rejected at each level, so 6 fails at its length-3 half.
 */
package com.dream.era.media.fftlib;

/**
 * @description: 快速傅里叶变换
 */
public class FFT {

  // 对复数序列x进行快速傅里叶变换
  public static Complex[] transform(Complex[] x) {
    int N = x.length;

    // base case
    if (N == 1) {
      return new Complex[] {x[0]};
    }

    // 判断是否为2的N次方
    if (N % 2 != 0) {
      throw new IllegalArgumentException("n is not a power of 2");
    }

    // fft of even terms 分治 讲奇数项与偶数项分别进行FFT
    Complex[] q = new Complex[N / 2];
    for (int k = 0; k < N / 2; k++) {
      q[k] = x[2 * k];
    }
    Complex[] q0 = transform(q);

    // fft of odd terms
    for (int k = 0; k < N / 2; k++) {
      q[k] = x[2 * k + 1];
    }
    Complex[] q1 = transform(q);

    // 组合成N次fft
    Complex[] y = new Complex[N];
    for (int k = 0; k < N / 2; k++) {
      // For N=4 and k=1 the angle is -π/2, giving cos 0 and sin -1, a twiddle of -i.
      double kth = -2 * k * Math.PI / N;
      double cos = Math.cos(kth);
      double sin = Math.sin(kth);
      Complex odd = q1[k];
      // Butterfly step: y[k] is even plus twiddle·odd, and y[k+N/2] is even minus twiddle·odd.
      y[k] = new Complex(q0[k].real + (cos * odd.real - sin * odd.imaginary),
          q0[k].imaginary + (odd.real * sin + odd.imaginary * cos));
      y[k + N / 2] = new Complex(q0[k].real - (cos * odd.real - sin * odd.imaginary),
          q0[k].imaginary - (sin * odd.real + cos * odd.imaginary));
    }
    return y;
  }
}
