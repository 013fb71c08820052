/*
 * Runnable with no state; run always ends by throwing a NullPointerException.
 */
package com.garlerix.screen.record.ui;

    class SplashActivity$1 implements Runnable {

    @Override
    public final void run() {
        throw null;
    }
}
