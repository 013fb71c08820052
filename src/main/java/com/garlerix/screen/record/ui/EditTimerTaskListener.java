/*
 * Timer listener that, on each tick, fetches a VideoInfo through getVideoInfo2. It acts only when
 * the info is non-null, not an error, and has positive rotation and duration. It then posts an
 * UpdateVideoEvent and builds the FinishActivity intent for that video.
 */
package com.garlerix.screen.record.ui;

import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.utils.TimerTaskUtil;
import com.garlerix.screen.record.utils.VideoDataUtils;

import org.greenrobot.eventbus.EventBus;

class EditTimerTaskListener implements TimerTaskUtil.ITimerTaskListener {
    public final void onTick() {
        VideoInfo videoInfo = VideoDataUtils.getVideoInfo2(null, null);
        // All four checks must pass; an error entry, or one with zero rotation or duration, leaves
        // the tick without effect.
        if (videoInfo != null && !videoInfo.isError && videoInfo.rotation > 0 && videoInfo.durationMs > 0) {
            EventBus.getDefault().post(new UpdateVideoEvent());
            FinishActivity.createIntent(null, videoInfo);
            throw null;
        }
    }
}
