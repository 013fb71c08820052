/*
 * Stands in for the native part of the com.hugh.sound SoundTouch wrapper: hands on to Debian's
 * libSoundTouch. One SoundTouch processor per Java object (its handle); processFile reads a 16-bit
 * PCM WAV, changes its pitch and writes a WAV of the same rate and channels.
 */
#include <jni.h>
#include <vector>
#include <SoundTouch.h>
#include "wavfile.h"

using soundtouch::SoundTouch;

extern "C" {

JNIEXPORT jlong JNICALL Java_com_hugh_sound_SoundTouch_newInstance(JNIEnv *, jclass) {
    return reinterpret_cast<jlong>(new SoundTouch());
}

JNIEXPORT void JNICALL Java_com_hugh_sound_SoundTouch_deleteInstance(JNIEnv *, jclass, jlong handle) {
    delete reinterpret_cast<SoundTouch *>(handle);
}

JNIEXPORT void JNICALL Java_com_hugh_sound_SoundTouch_setPitchSemiTones(JNIEnv *, jclass, jlong handle, jfloat pitch) {
    reinterpret_cast<SoundTouch *>(handle)->setPitchSemiTones(static_cast<double>(pitch));
}

/* Returns 0 on success, -1 if the input can't be read or the output can't be written. */
JNIEXPORT jint JNICALL
Java_com_hugh_sound_SoundTouch_processFile(JNIEnv *env, jclass, jlong handle, jstring inWav, jstring outWav) {
    SoundTouch *st = reinterpret_cast<SoundTouch *>(handle);
    const char *in = env->GetStringUTFChars(inWav, nullptr);
    const char *out = env->GetStringUTFChars(outWav, nullptr);
    int rate = 0, channels = 0;
    long frames = 0;
    int result = -1;
    int16_t *pcm = wav_read(in, &rate, &channels, &frames);
    if (pcm) {
        st->setSampleRate(rate);
        st->setChannels(channels);
        std::vector<float> input(pcm, pcm + frames * channels);
        for (float &v : input) v /= 32768.0f;
        st->putSamples(input.data(), frames);
        st->flush();
        std::vector<int16_t> output;
        std::vector<float> buf(4096 * channels);
        unsigned n;
        while ((n = st->receiveSamples(buf.data(), 4096)) > 0)
            for (unsigned i = 0; i < n * channels; i++) {
                float v = buf[i] * 32768.0f;
                output.push_back(static_cast<int16_t>(v > 32767.0f ? 32767.0f : (v < -32768.0f ? -32768.0f : v)));
            }
        st->clear();
        result = wav_write(out, output.data(), output.size() / channels, rate, channels);
        free(pcm);
    }
    env->ReleaseStringUTFChars(inWav, in);
    env->ReleaseStringUTFChars(outWav, out);
    return result;
}

}
