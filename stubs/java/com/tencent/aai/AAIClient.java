/*
 * Stands in for AAIClient of Tencent's real-time speech recognition SDK (com.tencent.aai, not
 * served; the real one streams to Tencent's cloud). This one records from the request's
 * AudioRecordDataSource on its own thread, hands each buffer to the state listener and to the
 * local recogniser (example.speech.Pocketsphinx), and reports each utterance it recognises as a
 * segment. Without the recogniser the recording still runs and no text comes. Credentials are
 * not used. A long-silence stop (AudioRecognizeConfiguration.setSilentDetectTimeOut) is not done.
 */
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import example.speech.Pocketsphinx;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AAIClient {
    /** ClientException code: the microphone could not be opened. */
    public static final int ERROR_AUDIO_RECORD = -1;

    /** The running session's flag; stopping clears it. */
    private volatile AtomicBoolean running = new AtomicBoolean();

    public AAIClient(Context context, int appId, int projectId, String secretId,
                     LocalCredentialProvider credentialProvider) {
    }

    /**
     * Starts recording and recognition; returns at once. Callbacks come from the client's threads.
     */
    public synchronized void startAudioRecognize(final AudioRecognizeRequest request,
                                                 final AudioRecognizeResultListener resultListener,
                                                 final AudioRecognizeStateListener stateListener,
                                                 final AudioRecognizeConfiguration configuration) {
        stopAudioRecognize();
        final AtomicBoolean session = new AtomicBoolean(true);
        running = session;
        new Thread(() -> record(session, request, resultListener, stateListener, configuration), "AAIClient").start();
    }

    /**
     * Ends the recording; the state listener then gets onStopRecord, after the last text.
     */
    public void stopAudioRecognize() {
        running.set(false);
    }

    public void release() {
        stopAudioRecognize();
    }

    private void record(AtomicBoolean session, AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                        AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        AudioRecordDataSource source = request.getPcmAudioDataSource();
        try {
            source.start();
        } catch (RuntimeException e) {
            resultListener.onFailure(request, new ClientException(ERROR_AUDIO_RECORD, String.valueOf(e)), null, null);
            return;
        }
        stateListener.onStartRecord(request);
        final StringBuilder allText = new StringBuilder();
        final int[] seq = {0};
        Pocketsphinx recognizer;
        try {
            recognizer = new Pocketsphinx(request.getVadSilenceTime(), text -> {
                allText.append(text);
                resultListener.onSegmentSuccess(request, new AudioRecognizeResult(text), seq[0]++);
            });
        } catch (IOException e) {
            recognizer = null; // no recogniser here: the recording runs without text
        }
        long lastVolumeTime = 0;
        int len = source.maxLengthOnceRead();
        while (session.get()) {
            short[] buffer = new short[len];
            int n = source.read(buffer, len);
            if (n < 0) {
                break;
            }
            if (n == 0) {
                continue;
            }
            stateListener.onNextAudioData(buffer, n);
            long now = System.currentTimeMillis();
            if (now - lastVolumeTime >= configuration.getMinVolumeCallbackTime()) {
                lastVolumeTime = now;
                float db = decibels(buffer, n);
                stateListener.onVoiceVolume(request, (int) Math.min(100, db));
                stateListener.onVoiceDb(db);
            }
            if (recognizer != null) {
                try {
                    recognizer.input().write(littleEndian(buffer, n));
                } catch (IOException e) {
                    recognizer.finish(); // the program has ended: no more text
                    recognizer = null;
                }
            }
        }
        session.set(false);
        source.stop();
        if (recognizer != null) {
            recognizer.finish();
        }
        stateListener.onStopRecord(request);
        resultListener.onSuccess(request, allText.toString());
    }

    /** Mean power of the samples in dB above one unit (a full-scale tone gives about 87). */
    private static float decibels(short[] buffer, int n) {
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (double) buffer[i] * buffer[i];
        }
        return sum <= n ? 0f : (float) (10 * Math.log10(sum / n));
    }

    private static byte[] littleEndian(short[] buffer, int n) {
        byte[] bytes = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            bytes[2 * i] = (byte) buffer[i];
            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
        }
        return bytes;
    }
}
