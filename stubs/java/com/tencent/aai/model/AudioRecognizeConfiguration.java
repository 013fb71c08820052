/*
 * Stands in for AudioRecognizeConfiguration of Tencent's real-time speech recognition SDK
 * (com.tencent.aai, not served): how often volume is reported. The long-silence stop
 * (setSilentDetectTimeOut, audioFlowSilenceTimeOut) is not done by the stand-in client, so those
 * settings are not kept.
 */
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {
    private int minVolumeCallbackTime;

    public int getMinVolumeCallbackTime() {
        return minVolumeCallbackTime;
    }

    public static class Builder {
        private final AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration();

        public Builder setSilentDetectTimeOut(boolean enabled) {
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int ms) {
            return this;
        }

        public Builder minVolumeCallbackTime(int ms) {
            configuration.minVolumeCallbackTime = ms;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return configuration;
        }
    }
}
