/*
 * Bridges touch and drag events from the block layout's play bar to the activity's player. A touch
 * pauses playback and remembers whether it was running. Drag progress moves only the waveform.
 * Releasing seeks the player and resumes playback if it was running before.
 */
package com.garlerix.screen.record.ui

import com.garlerix.screen.record.ui.view.AudioBlockLayout
import app.text.StringLogUtils

private const val TAG = "DivideAudioActivity"

class BlockChangeListener(activity: DivideAudioActivity) : AudioBlockLayout.IChangeListener {
    private val activity : DivideAudioActivity

    init {
        this.activity = activity
    }

    override fun onTouchStart() {
        if (activity.isAudioPlaying()) {
            // This is recorded before pausing, because isAudioPlaying reports false once playback
            // is paused.
            activity.resumeAfterSeek = true
        }
        activity.pausePlayback()
    }

    override fun onDragStart(curTime: Long) {
        StringLogUtils.logDebugLong("onStartTrackingTouch() called; curTime = ", curTime, TAG)
    }

    override fun onProgressChanged(curTime: Long) {
        StringLogUtils.logDebugLong("onCurTimeChanged() called; curTime = ", curTime, TAG)
        activity.setWaveViewPosition(curTime)
    }

    override fun onDragEnd(curTime: Long) {
        StringLogUtils.logDebugLong("onStopTrackingTouch() called; curTime = ", curTime, TAG)
        activity.seekTo(curTime.toInt())
        if (activity.resumeAfterSeek) {
            activity.startPlayback()
        }
        // The flag is cleared after every drag end, so the next touch decides afresh.
        activity.resumeAfterSeek = false
    }
}
