/*
 * Playback listener for XBSurfaceView. onProgress logs the total duration and the current
 * position, onPlayEnd logs the end of playback, and onVideoSize does nothing.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.common.utils.Logger;

class EditVideoPlayingListener implements XBSurfaceView.OnVideoPlayingListener {
    public final void onStart() {
        throw null;
    }

    public final void onProgress(int duration, int current) {
        Logger.d("surface", "播放进度总时长" + duration + " 当前播放进度" + current);
        throw null;
    }

    public final void onDurationReady(int duration) {
        throw null;
    }

    public final void onVideoSize() {
    }

    public final void onPlayEnd() {
        Logger.d(EditVideoActivity.TAG, "onPlayOver() 播放结束");
        throw null;
    }
}
