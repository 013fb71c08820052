/*
 * Batch-delete button handler: it only opens a ConfirmDialog. Its callback,
 * VideoManagerActivity$5$1, reaches the activity through this listener's activity field and does
 * the delete on confirm. The click is logged right after show, before the user answers.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

class VideoManagerActivity$5 extends DebouncingOnClickListener {
	public final VideoManagerActivity activity;

	public VideoManagerActivity$5(VideoManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void doClick(View view) {
		new ConfirmDialog(activity,
				activity.getResources().getString(R.string.dialog_delete_title),
				String.format(activity.getResources().getString(R.string.dialog_delete_tips), 7),
				new VideoManagerActivity$5$1(this)).show();
		XBEventUtils.logButtonClick(-1, "batch_delete", "VideoManagerActivity");
	}
}
