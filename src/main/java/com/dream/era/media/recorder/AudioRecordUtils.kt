/*
 * Works on 16-bit PCM ShortArrays: it expands mono to stereo, mixes two buffers and scales volume.
 * It also holds two silence detectors whose timers live in object-wide fields. Each detector is
 * fed one buffer per read: any non-zero sample resets its timer, the first all-zero buffer starts
 * it, and once silence lasts past a threshold the detector returns an error code and starts timing
 * again.
 */
package com.dream.era.media.recorder

import com.dream.era.common.utils.Logger
import kotlin.math.max
import kotlin.math.min

object AudioRecordUtils {

    /**
     * A value of 0 means no silence is being timed, and any other value is the wall-clock start in
     * ms. Because this is an object, every caller shares the same timer.
     */
    internal var innerSilenceStartMs = 0L
    internal var micSilenceStartMs = 0L


    /**
     * 检测 静音
     *
     * @return if  innerMute  return  200 else 0
     */
    fun checkInnerMute2(shortArray: ShortArray): Int {
        Logger.d(
            "AudioRecordUtils",
            "checkInnerMute() 为麦克风，启用静音检测，可能存在漏网之鱼"
        )
        // An empty array has no non-zero sample, so it counts as silence.
        val hasSound = shortArray.any { it.toInt() != 0 }
        //无错误，重置静音
        if (hasSound) {
            val innerMuteMs: Long = System.currentTimeMillis() - innerSilenceStartMs
            if (innerSilenceStartMs > 0L) {
                Logger.d(
                    "AudioRecordUtils",
                    "checkMicMute() 静音了时长：$innerMuteMs"
                )
            }
            innerSilenceStartMs = 0L
            return 0
        }
        Logger.d("AudioRecordUtils", "checkInnerMute() 静音了")
        if (innerSilenceStartMs <= 0) {
            innerSilenceStartMs = System.currentTimeMillis()
            return 0
        }
        //此时已经在静音中
        if (System.currentTimeMillis() - innerSilenceStartMs >= 20 * 1000L) {
            Logger.d(
                "AudioRecordUtils",
                "checkInnerMute() 为内录声音 读取到的buffer都为0，属于静音了，应该是麦克风被抢占了"
            )
            innerSilenceStartMs = 0L
            //有错误
            return 200
        }
        return 0
    }

    /**
     * 检测 静音
     *
     * @return if  micMute  return  100 else 0
     */
    fun checkMicMute2(shortArray: ShortArray): Int {
        Logger.d(
            "AudioRecordUtils",
            "checkMicMute() 为麦克风，启用静音检测，可能存在漏网之鱼"
        )
        val hasSound = shortArray.any { it.toInt() != 0 }
        //无错误，重置静音
        if (hasSound) {
            val micMuteMs: Long = System.currentTimeMillis() - micSilenceStartMs
            if (micSilenceStartMs > 0L) {
                Logger.d(
                    "AudioRecordUtils",
                    "checkMicMute() 静音了时长：$micMuteMs"
                )
            }
            micSilenceStartMs = 0L
            return 0
        }
        Logger.d("AudioRecordUtils", "checkMicMute() 静音了")
        if (micSilenceStartMs <= 0) {
            micSilenceStartMs = System.currentTimeMillis()
            return 0
        }
        //此时已经在静音中
        if (System.currentTimeMillis() - micSilenceStartMs >= 3 * 1000L) {
            Logger.d(
                "AudioRecordUtils",
                "checkMicMute() 为麦克风 读取到的buffer都为0，属于静音了，应该是麦克风被抢占了"
            )
            //有错误
            micSilenceStartMs = 0L
            return 100
        }
        return 0
    }


    /**
     * 复制采样点 以支持从单声道 变 双声道
     */
    fun duplicateSamples(samples: ShortArray): ShortArray {
        if (samples.isEmpty()) {
            return samples
        }
        // Each input sample fills two adjacent slots, so [a, b] becomes [a, a, b, b].
        val newSamples = ShortArray(samples.size * 2)
        for (i in newSamples.indices) {
            newSamples[i] = samples[i / 2]
        }
        return newSamples
    }


    /**
     * 混音操作
     */
    fun mixBuffers(
        bufferA: ShortArray, readA: Int, bufferB: ShortArray, readB: Int, stepSample: Int
    ): ShortArray {
        if (bufferA.isEmpty() && bufferB.isEmpty()) {
            return ShortArray(0)
        }
        if (readA <= 0 && readB <= 0) {
            return ShortArray(0)
        }
        // B is stretched by repeating each sample stepSample times, so stepSample must be
        // positive. Example: readA=4, readB=1 and stepSample=2 give length 4, where slots 0–1 mix
        // A with B[0] and slots 2–3 take A alone.
        val readWriteSample = max(readA, readB * stepSample)
        val mixedBuffer = ShortArray(readWriteSample)
        for (i in 0 until readWriteSample) {
            val sample1: Int
            // Past A's read count, only B contributes, so a longer B is copied through unchanged.
            if (i >= readA) {
                sample1 = bufferB[i / stepSample].toInt()
            } else {
                if (i >= readB * stepSample) {
                    sample1 = bufferA[i].toInt()
                } else {
                    val sample2 = bufferB[i / stepSample]
                    // Adding two Shorts in Kotlin gives an Int, so the sum cannot wrap before the
                    // clamp. For example, 30000 + 10000 = 40000 is clamped to 32767.
                    sample1 = bufferA[i] + sample2
                }
            }
            val mixed = when {
                sample1 < Short.MIN_VALUE -> Short.MIN_VALUE.toInt()
                sample1 > Short.MAX_VALUE -> Short.MAX_VALUE.toInt()
                else -> sample1
            }
            mixedBuffer[i] = mixed.toShort()
        }
        return mixedBuffer
    }

    fun scaleVolume(samples: ShortArray, volume: Int) {
        if (samples.isEmpty() || volume == 100) {
            return
        }
        // volume is a percentage and the buffer is changed in place. Example: at 50, a sample of
        // 1001 becomes 500 because toInt truncates, and at 200, 20000 is clamped to 32767.
        val ratio = volume * 1F / 100
        for (i in samples.indices) {
            samples[i] = max(min((samples[i] * ratio).toInt(), Short.MAX_VALUE.toInt()), Short.MIN_VALUE.toInt()).toShort()
        }
    }
}
