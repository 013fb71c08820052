/*
 * Starts cutAudioSegment on the given activity with readWaveform false when confirmed; cancel does
 * nothing.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.ICallback

class EditAudioActivity22InitView11Callback(private val activity: EditAudioActivity22) :
    ICallback {
    override fun onConfirm() {
        EditAudioActivity22.cutAudioSegment(activity, false)
    }

    override fun onCancel() {}
}
