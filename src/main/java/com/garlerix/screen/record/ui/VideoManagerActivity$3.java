/*
 * Batch-save button handler: it arms batchSavePending and then calls tryBatchSave, which saves
 * only while that flag is set and clears it first.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.settings.SafeParamsHelper;

class VideoManagerActivity$3 extends DebouncingOnClickListener {
	public final VideoManagerActivity activity;

	public VideoManagerActivity$3(VideoManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void doClick(View view) {
		// Without this, tryBatchSave returns at once and logs that it has already run.
		activity.batchSavePending = true;
		SafeParamsHelper.getInstance().isBatchSaveVideoAdEnable2();
		Logger.d("VideoManagerActivity", "批量保存，没有开广告");
		activity.tryBatchSave();
	}
}
