/*
 * Runs when an Mp3EncodeThread finishes. It releases the given Mp3Recorder, then reports onStop()
 * to that recorder's listener. Both mode branches do the same work and differ only in log text.
 * Mp3Recorder passes mode 0.
 */
package com.dream.era.media.recorder

import com.dream.era.media.recorder.mp3.Mp3EncodeThread
import com.dream.era.common.utils.Logger

class RecorderFinishListener(val recorder: Mp3Recorder, val mode: Int) :
    Mp3EncodeThread.EncodeFinishListener {
    override fun onFinish() {
        val recorder = this.recorder
        when (this.mode) {
            0 -> {
                run {
                    Logger.d("Mp3Recorder", "doRecording() mp3EncodeThread 已经安全停止")
                    recorder.release()
                    recorder.listener?.onStop()
                }
            }

            else -> {
                run {
                    Logger.d("Mp3Recorder", "doDoubleRecording() mp3EncodeThread 已经安全停止")
                    recorder.release()
                    recorder.listener?.onStop()
                }
            }
        }
    }
}
