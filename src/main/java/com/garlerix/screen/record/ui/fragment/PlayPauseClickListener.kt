/*
 * Toggles playback: resumes when PlayerManager reports it is not playing, otherwise pauses.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View
import com.garlerix.screen.record.player.PlayerManager

/**
 * 播放/暂停
 */
internal class PlayPauseClickListener: View.OnClickListener {

    override fun onClick(v: View) {
        if(!PlayerManager.isPlaying()) {
            PlayerManager.resumePlay()
        } else {
            PlayerManager.pausePlay()
        }
    }
}
