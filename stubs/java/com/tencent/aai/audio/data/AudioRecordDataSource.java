/*
 * Stands in for AudioRecordDataSource of Tencent's real-time speech recognition SDK
 * (com.tencent.aai, not served): reads the microphone through Android's AudioRecord at 16 kHz,
 * mono, 16-bit.
 */
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordDataSource {
    public static final int SAMPLE_RATE = 16000;

    private AudioRecord audioRecord;
    private int bufferSize;

    /**
     * saveFiles: the SDK's own copy of the audio; the app saves the PCM itself, so none is kept.
     */
    public AudioRecordDataSource(boolean saveFiles) {
    }

    /**
     * Starts recording; throws IllegalStateException when the microphone cannot be opened.
     */
    public void start() {
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5 * 2);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            stop();
            throw new IllegalStateException("AudioRecord not initialized");
        }
        audioRecord.startRecording();
    }

    /**
     * Samples per read.
     */
    public int maxLengthOnceRead() {
        return bufferSize / 2;
    }

    /**
     * Reads up to len samples; returns how many, or a negative AudioRecord error.
     */
    public int read(short[] buffer, int len) {
        AudioRecord record = audioRecord;
        return record == null ? AudioRecord.ERROR_INVALID_OPERATION : record.read(buffer, 0, len);
    }

    public void stop() {
        AudioRecord record = audioRecord;
        audioRecord = null;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            record.release();
        }
    }
}
