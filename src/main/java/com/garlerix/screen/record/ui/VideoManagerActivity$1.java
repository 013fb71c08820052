/*
 * Flips the activity between all selected and none selected when the select-all label is tapped,
 * setting the selected flag of each non-null entry in videos. It then refreshes the label text,
 * the checked count, the bottom bar and the adapter.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

class VideoManagerActivity$1 extends DebouncingOnClickListener {
	public final VideoManagerActivity activity;

	public VideoManagerActivity$1(VideoManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void doClick(View v) {
		// The direction comes from allSelected, not from the items, and onItemChecked does not
		// touch that flag; so after one item is unchecked by hand, a tap still clears every item.
		if (activity.allSelected) {
			for (VideoInfo videoInfo : activity.videos) {
				if (videoInfo != null) {
					videoInfo.selected = false;
				}
			}
			activity.allSelected = false;
			activity.tvAll.setText(UIUtils.getString(R.string.video_manager_select_all));
		} else {
			for (VideoInfo videoInfo : activity.videos) {
				if (videoInfo != null) {
					videoInfo.selected = true;
				}
			}
			activity.allSelected = true;
			activity.tvAll.setText(UIUtils.getString(R.string.cancel));
		}
		// 更新计数
		int count = activity.getCheckedCount();
		activity.tvCheckedCount.setText(String.format(UIUtils.getString(R.string.scr_video_manager_checked_count), count));

		// 更新底部栏显示
		if (count > 0) {
			activity.llBottom.setVisibility(View.VISIBLE);
		} else {
			activity.llBottom.setVisibility(View.GONE);
		}
		activity.adapter.notifyDataSetChanged();
		// Logs 1 after selecting all and 0 after clearing, read from the flag that was just
		// updated.
		XBEventUtils.logButtonClick(activity.allSelected ? 1 : 0, "tv_all", "VideoManagerActivity");
	}
}
