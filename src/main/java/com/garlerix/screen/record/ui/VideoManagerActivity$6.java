/*
 * VIP button handler: opens the VIP page tagged with the source videoManager. onCreate hides this
 * button, so it acts only once the button is visible.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.global.api.GlobalSDK;

class VideoManagerActivity$6 extends DebouncingOnClickListener {
	public final VideoManagerActivity activity;

	public VideoManagerActivity$6(VideoManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void doClick(View view) {
		GlobalSDK.openVipPage(this.activity, "videoManager");
	}
}
