/*
 * Receives waveform frames loaded for the current block and hands them to WaveLoadTask on the main
 * thread. Load errors are only logged.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.utils.Logger
import com.dream.era.media.waveview.AudioWavePlayView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.ILoadFrameListener
import app.text.StringLogUtils

private const val TAG = "DivideAudioActivity"

class WaveDataListener(private val activity: DivideAudioActivity, private val startPosition: Long, private val waveView: AudioWavePlayView) : ILoadFrameListener {

    override fun onLoadError(i: Int, msg: String) {
        StringLogUtils.logDebugMulti("onError() called; code = ", i, ", msg = ", msg, TAG)
    }

    override fun onLoadSuccess(waveFilePath: String, frameArray: FrameArray) {
        Logger.d(TAG, "onSuccess() called;")

        // The task is posted through mainHandler so the view update runs on the main looper.
        // startPosition is forwarded unchanged, and initWaveView passes the block duration in it.
        activity.mainHandler.post(WaveLoadTask(waveFilePath, frameArray, activity, startPosition, waveView, 7))
    }
}
