/*
 * A Runnable whose whole task is in its single run method.
 */
package com.garlerix.screen.record.ui;

class EditVideoRunnable implements Runnable {
    public final void run() {
        throw null;
    }
}
