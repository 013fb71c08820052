/*
 * Edit button handler: gathers the selected non-null entries and, when there is at least one,
 * passes them to EditMainActivity through its static fields and starts it.
 */
package com.garlerix.screen.record.ui;

import android.content.Intent;
import android.view.View;

import com.garlerix.screen.record.recorder.model.VideoInfo;

import java.util.ArrayList;

class VideoManagerActivity$4 implements View.OnClickListener {
	public final VideoManagerActivity activity;

	public VideoManagerActivity$4(VideoManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ArrayList<VideoInfo> selectedList = new ArrayList<>();
		for (VideoInfo videoInfo : activity.videos) {
			if (videoInfo != null && videoInfo.selected) {
				selectedList.add(videoInfo);
			}
		}
		if (selectedList.size() > 0) {
			EditMainActivity.pendingVideoInfo = null;
			EditMainActivity.pendingVideoList = selectedList;
			Intent intent = new Intent(activity, EditMainActivity.class);
			activity.startActivity(intent);
		}
		// Runs whether or not anything was selected, so a tap with an empty selection just closes
		// this screen.
		activity.finish();

	}
}
