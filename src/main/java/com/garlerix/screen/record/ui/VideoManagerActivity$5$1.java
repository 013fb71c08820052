/*
 * Confirm-dialog callback for batch delete: cancel does nothing, and confirm runs deleteBatch2.
 * That method collects the selected entries, hands them to ClearCacheManager.addPaths, shows a
 * toast, starts a rescan of the list and posts UpdateVideoEvent.
 */
package com.garlerix.screen.record.ui;

import android.widget.Toast;

import com.dream.era.common.listener.ICallback;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.settings.SafeParamsHelper;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.sound.record.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class VideoManagerActivity$5$1 implements ICallback {
	public final VideoManagerActivity$5 deleteClickListener;

	public VideoManagerActivity$5$1(VideoManagerActivity$5 deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onConfirm() {
		SafeParamsHelper.getInstance().isBatchDeleteVideoAdEnable2();
		Logger.d("VideoManagerActivity", "批量删除，没有开广告");
		deleteBatch2();
	}

	// 删除操作
	void deleteBatch2() {
		// Takes the same lock as tryBatchSave. A running file scan holds only its own lock.
		final VideoManagerActivity activity = this.deleteClickListener.activity;
		synchronized (activity) {
			ArrayList<VideoInfo> checkedList = new ArrayList<>();
			for (VideoInfo videoInfo : activity.videos) {
				if (videoInfo != null && videoInfo.selected) {
					checkedList.add(videoInfo);
				}
			}
			ClearCacheManager.addPaths(checkedList);
			XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.file_has_trash)).show();

			// Off the main thread the rescan runs in place; on it, VideoManagerActivity$8 moves
			// the rescan to a ThreadPlus worker so the file scan does not block the UI.
			if (UIUtils.isMainThread()) {
				ThreadPlus.execute(new VideoManagerActivity$8(activity));
			} else {
				activity.loadVideos();
			}

			Logger.d("VideoManagerActivity", "执行了删除，发送刷新通知");
			// The activity itself is registered for this event, so its onUpdateEvent starts one
			// more rescan after the one above.
			EventBus.getDefault().post(new UpdateVideoEvent());
		}
	}
}
