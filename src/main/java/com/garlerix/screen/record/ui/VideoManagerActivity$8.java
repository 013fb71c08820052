/*
 * Runs loadVideos on a ThreadPlus worker when onUpdateEvent or deleteBatch2 is called on the main
 * thread.
 */
package com.garlerix.screen.record.ui;

class VideoManagerActivity$8 implements Runnable {
	public final VideoManagerActivity activity;

	public VideoManagerActivity$8(VideoManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.loadVideos();
	}
}
