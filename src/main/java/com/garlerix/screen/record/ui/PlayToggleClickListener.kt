/*
 * Toggles playback from the play row. It reads the play button's selected state as the current
 * play state, and clicks are debounced by the base class.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.listener.DebouncingOnClickListener

class PlayToggleClickListener(activity: DivideAudioActivity) : DebouncingOnClickListener() {
    private val activity : DivideAudioActivity

    init {
        this.activity = activity
    }

    override fun doClick(v: View) {
        if (!activity.ivPlay!!.isSelected) {
            activity.startPlayback()
        } else {
            activity.pausePlayback()
        }
    }
}
