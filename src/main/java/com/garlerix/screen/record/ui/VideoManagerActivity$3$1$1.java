/*
 * Runnable whose run method only throws a NullPointerException, via throw null.
 */
package com.garlerix.screen.record.ui;

class VideoManagerActivity$3$1$1 implements Runnable {
	@Override
	public final void run() {
		throw null;
	}
}
