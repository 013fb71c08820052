/*
 * Logs a line under the EditAudioActivity tag each time a MediaPlayer finishes a seek.
 */
package com.garlerix.screen.record.ui;

import android.media.MediaPlayer;

import com.dream.era.common.utils.Logger;

/**
 * 定位监听器
 *
 **/
public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.i("EditAudioActivity", "定位完成");
    }

}
