/*
 * Stands in for the native part of the com.symevik.webrtc.ns library (WebRTC noise suppression
 * behind WebRTCNoiseSuppression.process): hands on to the WebRTC audio processing module of
 * Debian's libwebrtc-audio-processing.
 *
 * 16-bit PCM WAV in, noise-suppressed WAV out at the same rate and channels. mode 1..3 is the
 * app's level (weak, basic, high) and picks WebRTC's kLow, kModerate and kHigh. Returns 0 on
 * success, -1 on failure.
 */
#include <jni.h>
#include <vector>
#include <webrtc/modules/audio_processing/include/audio_processing.h>
#include "wavfile.h"

extern "C" JNIEXPORT jint JNICALL
Java_com_symevik_webrtc_ns_WebRTCNoiseSuppression_process(JNIEnv *env, jclass, jstring inWav, jstring outWav, jint mode) {
    const char *in = env->GetStringUTFChars(inWav, nullptr);
    const char *out = env->GetStringUTFChars(outWav, nullptr);
    int rate = 0, channels = 0;
    long frames = 0;
    int result = -1;
    int16_t *pcm = wav_read(in, &rate, &channels, &frames);
    if (pcm) {
        webrtc::AudioProcessing *apm = webrtc::AudioProcessing::Create();
        int level = mode < 1 ? 0 : (mode > 4 ? 3 : mode - 1);
        apm->noise_suppression()->set_level(static_cast<webrtc::NoiseSuppression::Level>(level));
        apm->noise_suppression()->Enable(true);
        webrtc::StreamConfig config(rate, channels);
        // the module takes 10 ms chunks of deinterleaved float samples
        const long chunk = rate / 100;
        std::vector<std::vector<float>> buffers(channels, std::vector<float>(chunk));
        std::vector<float *> ptrs(channels);
        for (int c = 0; c < channels; c++) ptrs[c] = buffers[c].data();
        bool ok = chunk > 0;
        for (long pos = 0; ok && pos < frames; pos += chunk) {
            long n = frames - pos < chunk ? frames - pos : chunk;
            for (int c = 0; c < channels; c++)
                for (long i = 0; i < chunk; i++)
                    buffers[c][i] = i < n ? pcm[(pos + i) * channels + c] / 32768.0f : 0.0f;
            ok = apm->ProcessStream(ptrs.data(), config, config, ptrs.data()) == webrtc::AudioProcessing::kNoError;
            for (int c = 0; c < channels; c++)
                for (long i = 0; i < n; i++) {
                    float v = buffers[c][i] * 32768.0f;
                    pcm[(pos + i) * channels + c] = static_cast<int16_t>(v > 32767.0f ? 32767.0f : (v < -32768.0f ? -32768.0f : v));
                }
        }
        delete apm;
        if (ok) result = wav_write(out, pcm, frames, rate, channels);
        free(pcm);
    }
    env->ReleaseStringUTFChars(inWav, in);
    env->ReleaseStringUTFChars(outWav, out);
    return result;
}
