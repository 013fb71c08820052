/*
 * Back-arrow handler: finishes the activity, then logs an iv_back click with -1 as the state
 * value, as the other stateless buttons here do.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.screen.record.utils.XBEventUtils;

class VideoManagerActivity$2 extends DebouncingOnClickListener {
	public final VideoManagerActivity activity;

	public VideoManagerActivity$2(VideoManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void doClick(View view) {
		this.activity.finish();
		XBEventUtils.logButtonClick(-1, "iv_back", "VideoManagerActivity");
	}
}
