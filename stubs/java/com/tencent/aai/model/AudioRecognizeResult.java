/*
 * Stands in for AudioRecognizeResult of Tencent's real-time speech recognition SDK
 * (com.tencent.aai, not served): the recognised text.
 */
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String text;

    public AudioRecognizeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
