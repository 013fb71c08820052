/*
 * Starts speech recognition on the activity's client with the request, listeners and configuration
 * captured at construction, so the call happens wherever this Runnable is executed.
 */
package com.garlerix.screen.record.ui

import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest

class StartAsrRunnable(private val activity: RecordingToTextActivity, private val request: AudioRecognizeRequest, private val audioRecognizeResultListener: RecordingToTextActivityStartASRAudioRecognizeResultListener1, private val audioRecognizeStateListener: RecordingToTextActivityStartASRAudioRecognizeStateListener1, private val configuration: AudioRecognizeConfiguration): Runnable {

    override fun run() {
        // Does nothing when aaiClient is null.
        activity.aaiClient?.startAudioRecognize(request, audioRecognizeResultListener, audioRecognizeStateListener, configuration)
    }

}
