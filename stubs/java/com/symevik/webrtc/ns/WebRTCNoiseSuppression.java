package com.symevik.webrtc.ns;

/**
 * Stands in for the WebRTC noise suppression class of the com.symevik.webrtc.ns library: handed on
 * through the JNI shim stubs/native/webrtc_ns (libwebrtc_ns.so) to the WebRTC audio processing
 * module of Debian's libwebrtc-audio-processing.
 */
public final class WebRTCNoiseSuppression {
    static {
        System.loadLibrary("webrtc_ns");
    }

    private WebRTCNoiseSuppression() {
    }

    /**
     * Writes the 16-bit PCM WAV inWav with its noise suppressed to outWav, same rate and channels.
     * mode is the level: 1 weak, 2 basic, 3 high. Returns 0 on success, -1 on failure.
     */
    public static native int process(String inWav, String outWav, int mode);
}
