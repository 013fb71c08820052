/*
 * Lets tryBatchSave run saveCheckedVideos on a ThreadPlus worker instead of the main thread.
 */
package com.garlerix.screen.record.ui;

class VideoManagerActivity$7 implements Runnable {
	public final VideoManagerActivity activity;

	public VideoManagerActivity$7(VideoManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.saveCheckedVideos();
	}
}
