/*
 * Immutable complex value used by FFT, compared by exact component equality and printed with its
 * modulus.
 */
package com.dream.era.media.fftlib;

import java.util.Objects;

/**
 * @description: 定义一个复数类
 */
public class Complex {
  public final double real;   // 实部
  public final double imaginary;  // 虚部

  public Complex(double real, double imaginary) {
    this.real = real;
    this.imaginary = imaginary;
  }

  // 输出模长及复数形式
  @Override
  public final String toString() {
    return String.format("hypot: %s, complex: %s+%si", Math.hypot(real, imaginary),real, imaginary);
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == null) {return false;}
    if (getClass() != obj.getClass()) {return false;}
    final Complex other = (Complex) obj;
    if (this.real != other.real || this.imaginary != other.imaginary) {return false;}
    return true;
  }

  @Override
  public final int hashCode() {
    // Adding 0.0 turns -0.0 into 0.0, so -0.0 and 0.0 hash alike, just as equals treats them as
    // equal because -0.0 != 0.0 is false.
    return Objects.hash(real + 0.0, imaginary + 0.0);
  }
}
