/*
 * Starts cutAudioSegment on the given activity with readWaveform true when confirmed; cancel does
 * nothing.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.ICallback

class EditAudioActivity22InitView10Callback(private val activity: EditAudioActivity22) :
    ICallback {

    override fun onConfirm() {
        EditAudioActivity22.cutAudioSegment(activity, true)
    }

    override fun onCancel() {}
}
