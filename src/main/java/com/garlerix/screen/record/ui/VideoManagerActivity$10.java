/*
 * Finishes a batch save on the main thread, where saveCheckedVideos posts it through mainHandler
 * with its two tallies. It closes the progress dialog if it is open, then shows the same summary
 * as a toast and in tvResult, which onItemChecked hides again.
 */
package com.garlerix.screen.record.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.sound.record.R;

class VideoManagerActivity$10 implements Runnable {
	public final VideoManagerActivity activity;
	public final int savedCount;
	public final int selectedCount;

	public VideoManagerActivity$10(VideoManagerActivity activity, int savedCount, int selectedCount) {
		this.activity = activity;
		this.savedCount = savedCount;
		this.selectedCount = selectedCount;
	}

	@Override
	public final void run() {
		Dialog dialog = activity.saveDialog;
		if (dialog != null && dialog.isShowing()) {
			activity.saveDialog.dismiss();
		}
		// Failures are the difference; for example, 3 saved of 5 selected gives 3 and 2.
		String result = String.format(UIUtils.getString(R.string.video_manager_save_result), savedCount, selectedCount - savedCount);
		XBToast.makeToast(activity, Toast.LENGTH_SHORT, result).show();
		activity.tvResult.setText(result);
		activity.tvResult.setVisibility(View.VISIBLE);
		activity.adapter.notifyDataSetChanged();
	}
}
