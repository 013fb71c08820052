/*
 * Shared by the native stand-ins under stubs/native (not a library of its own): reads and writes
 * 16-bit PCM WAV files for the JNI shims that stand in for the app's Android audio libraries.
 * Samples are little-endian, as on the x86_64 and aarch64 hosts these shims are built for.
 */
#ifndef STUBS_WAVFILE_H
#define STUBS_WAVFILE_H

#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Reads a whole file into a new buffer; returns NULL on failure. */
static inline unsigned char *wav_read_all(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = (unsigned char *) malloc(n > 0 ? (size_t) n : 1);
    if (buf && n > 0 && fread(buf, 1, (size_t) n, f) != (size_t) n) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    *size = n;
    return buf;
}

static inline uint32_t wav_u32(const unsigned char *p) {
    return (uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16) | ((uint32_t) p[3] << 24);
}

/*
 * Reads a 16-bit PCM WAV: returns the interleaved samples (free() them) and sets the rate,
 * channels and frame count; NULL if the file is missing or not 16-bit PCM. A data chunk whose size
 * runs past the end of the file (streamed WAVs) is cut to what the file holds.
 */
static inline int16_t *wav_read(const char *path, int *rate, int *channels, long *frames) {
    long size = 0;
    unsigned char *buf = wav_read_all(path, &size);
    if (!buf) return NULL;
    int16_t *samples = NULL;
    int bits = 0, format = 0;
    *rate = 0;
    *channels = 0;
    if (size >= 12 && memcmp(buf, "RIFF", 4) == 0 && memcmp(buf + 8, "WAVE", 4) == 0) {
        long pos = 12;
        while (pos + 8 <= size) {
            uint32_t len = wav_u32(buf + pos + 4);
            const unsigned char *body = buf + pos + 8;
            if (memcmp(buf + pos, "fmt ", 4) == 0 && len >= 16 && pos + 8 + 16 <= size) {
                format = body[0] | (body[1] << 8);
                *channels = body[2] | (body[3] << 8);
                *rate = (int) wav_u32(body + 4);
                bits = body[14] | (body[15] << 8);
            } else if (memcmp(buf + pos, "data", 4) == 0) {
                if ((format == 1 || format == 0xFFFE) && bits == 16 && *channels > 0 && *rate > 0) {
                    long avail = size - (pos + 8);
                    long bytes = (long) len < avail ? (long) len : avail;
                    *frames = bytes / (2L * *channels);
                    samples = (int16_t *) malloc((size_t) (*frames * *channels * 2) + 2);
                    if (samples) memcpy(samples, body, (size_t) (*frames * *channels * 2));
                }
                break;
            }
            pos += 8 + (long) len + (len & 1);
        }
    }
    free(buf);
    return samples;
}

/* Writes interleaved 16-bit samples as a PCM WAV with a 44-byte header; returns 0 on success. */
static inline int wav_write(const char *path, const int16_t *samples, long frames, int rate, int channels) {
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    uint32_t data = (uint32_t) (frames * channels * 2);
    uint32_t byteRate = (uint32_t) rate * channels * 2;
    unsigned char h[44];
    uint32_t v[] = {36 + data, 16, (uint32_t) rate, byteRate, data};
    memcpy(h, "RIFF", 4);
    memcpy(h + 8, "WAVEfmt ", 8);
    memcpy(h + 36, "data", 4);
    for (int i = 0; i < 4; i++) {
        h[4 + i] = (unsigned char) (v[0] >> (8 * i));
        h[16 + i] = (unsigned char) (v[1] >> (8 * i));
        h[24 + i] = (unsigned char) (v[2] >> (8 * i));
        h[28 + i] = (unsigned char) (v[3] >> (8 * i));
        h[40 + i] = (unsigned char) (v[4] >> (8 * i));
    }
    h[20] = 1; h[21] = 0;                                   /* PCM */
    h[22] = (unsigned char) channels; h[23] = 0;
    h[32] = (unsigned char) (channels * 2); h[33] = 0;      /* block align */
    h[34] = 16; h[35] = 0;                                  /* bits per sample */
    int ok = fwrite(h, 1, 44, f) == 44 && fwrite(samples, 2, (size_t) frames * channels, f) == (size_t) frames * channels;
    return (fclose(f) == 0 && ok) ? 0 : -1;
}

#endif
