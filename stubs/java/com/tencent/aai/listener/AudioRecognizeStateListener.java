/*
 * Stands in for AudioRecognizeStateListener of Tencent's real-time speech recognition SDK
 * (com.tencent.aai, not served): recording start/stop, volume and each buffer of PCM read.
 */
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    void onVoiceVolume(AudioRecognizeRequest request, int volume);

    void onNextAudioData(short[] audioDatas, int readBufferLength);

    void onVoiceDb(float voiceDb);

    void onSilentDetectTimeOut();
}
