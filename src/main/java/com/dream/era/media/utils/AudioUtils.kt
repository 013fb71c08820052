/*
 * Helpers that wrap raw PCM in a WAV header, reduce a spectrum to a loudness figure and read a
 * file's duration through the ffmpeg layer.
 */
package com.dream.era.media.utils

import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.recorder.wav.WavUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * 音频工具类
 */
object AudioUtils {

    /**
     * PCM（16 位）加上 WAV 头写为 WAV 文件
     */
    @JvmStatic
    fun convertPcmToWav(pcmPath: String, wavPath: String, sampleRate: Int, channels: Int) {
        val pcm = File(pcmPath)
        FileOutputStream(wavPath).use { out ->
            out.write(WavUtils.buildHeader(pcm.length(), sampleRate, channels))
            FileInputStream(pcm).use { it.copyTo(out) }
        }
    }

    /**
     * Volume 0..127 of one buffer from its spectrum (FftFactory.toFft): the strongest bin.
     */
    @JvmStatic
    fun calculateVolume(fftData: ByteArray): Int {
        // Starting at 0 with signed bytes keeps the result in 0..127; e.g. [-100, 40, 90] gives
        // 90.
        var max = 0
        for (b in fftData) {
            max = maxOf(max, b.toInt())
        }
        return max
    }

    /**
     * 音频时长，单位毫秒；无法读取时为 0
     */
    @JvmStatic
    fun getAudioDuration(path: String?): Long {
        return XBFfmpegSDK.getMediaInfo(path).durationMs
    }
}
