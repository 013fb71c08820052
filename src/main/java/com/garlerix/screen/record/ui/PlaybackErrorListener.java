/*
 * Logs a playback error and returns false, so MediaPlayer treats it as unhandled and calls any
 * completion listener.
 */
package com.garlerix.screen.record.ui;

import android.media.MediaPlayer;

import com.dream.era.common.utils.Logger;

/**
 * 播放错误监听器
 *
 **/
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.i("EditAudioActivity", "播放错误");
        return false;
    }

}
