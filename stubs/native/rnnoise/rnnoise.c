/*
 * Stands in for the app's Android native library librnnoise (RNNoise denoiser behind
 * com.dream.era.media.rnnoise.RNNoiseSDK.denoise): the noise suppression is handed on to Debian's
 * libspeexdsp preprocessor.
 *
 * Like RNNoise, it takes a headerless file of 16-bit little-endian PCM, runs it as one stream in
 * frames of 480 samples (RNNoise's 10 ms at 48 kHz) and writes the same number of samples, so the
 * output keeps the input's rate and channels. Returns the output path, or null on failure.
 */
#include <jni.h>
#include <speex/speex_preprocess.h>
#include "wavfile.h"

#define FRAME 480
#define RATE 48000
/* strongest suppression of the app's denoisers (its "super" level) */
#define SUPPRESS_DB (-30)

JNIEXPORT jstring JNICALL
Java_com_dream_era_media_rnnoise_RNNoiseSDK_denoise(JNIEnv *env, jobject self, jstring inputPath, jstring outPutPath) {
    const char *in = (*env)->GetStringUTFChars(env, inputPath, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outPutPath, NULL);
    jstring result = NULL;
    long size = 0;
    unsigned char *pcm = wav_read_all(in, &size);
    if (pcm) {
        long count = size / 2;
        SpeexPreprocessState *st = speex_preprocess_state_init(FRAME, RATE);
        int on = 1, db = SUPPRESS_DB;
        speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_DENOISE, &on);
        speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &db);
        int16_t frame[FRAME];
        for (long pos = 0; pos < count; pos += FRAME) {
            long n = count - pos < FRAME ? count - pos : FRAME;
            memset(frame, 0, sizeof frame);
            memcpy(frame, pcm + pos * 2, (size_t) n * 2);
            speex_preprocess_run(st, frame);
            memcpy(pcm + pos * 2, frame, (size_t) n * 2);
        }
        speex_preprocess_state_destroy(st);
        FILE *f = fopen(out, "wb");
        if (f) {
            int ok = fwrite(pcm, 1, (size_t) count * 2, f) == (size_t) count * 2;
            if (fclose(f) == 0 && ok) result = outPutPath;
        }
        free(pcm);
    }
    (*env)->ReleaseStringUTFChars(env, inputPath, in);
    (*env)->ReleaseStringUTFChars(env, outPutPath, out);
    return result;
}
