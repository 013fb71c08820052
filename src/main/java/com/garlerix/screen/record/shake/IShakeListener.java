/*
 * Single-method callback that XBShakeDetector posts to once it recognizes a shake.
 */
package com.garlerix.screen.record.shake;

public interface IShakeListener {

    void onShake();

}
