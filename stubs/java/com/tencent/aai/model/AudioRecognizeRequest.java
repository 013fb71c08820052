/*
 * Stands in for AudioRecognizeRequest of Tencent's real-time speech recognition SDK
 * (com.tencent.aai, not served): where the PCM comes from and how utterances are cut. The cloud
 * options (engine, filters, number conversion) have no counterpart in the local recogniser and
 * are not kept.
 */
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;

public class AudioRecognizeRequest {
    private AudioRecordDataSource dataSource;
    private int vadSilenceTime;
    private int needVad;

    public AudioRecordDataSource getPcmAudioDataSource() {
        return dataSource;
    }

    /**
     * Silence in ms that ends an utterance, or 0 when cutting (vad) is off.
     */
    public int getVadSilenceTime() {
        return needVad == 1 ? vadSilenceTime : 0;
    }

    public static class Builder {
        private final AudioRecognizeRequest request = new AudioRecognizeRequest();

        public Builder pcmAudioDataSource(AudioRecordDataSource dataSource) {
            request.dataSource = dataSource;
            return this;
        }

        public Builder setEngineModelType(String engineModelType) {
            return this;
        }

        public Builder setFilterDirty(int filterDirty) {
            return this;
        }

        public Builder setFilterModal(int filterModal) {
            return this;
        }

        public Builder setFilterPunc(int filterPunc) {
            return this;
        }

        public Builder setConvert_num_mode(int convertNumMode) {
            return this;
        }

        public Builder setVadSilenceTime(int vadSilenceTime) {
            request.vadSilenceTime = vadSilenceTime;
            return this;
        }

        public Builder setNeedvad(int needVad) {
            request.needVad = needVad;
            return this;
        }

        public AudioRecognizeRequest build() {
            return request;
        }
    }
}
