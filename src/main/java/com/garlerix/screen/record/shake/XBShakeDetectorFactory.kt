/*
 * Builds a shake detector for the given listener from fixed settings: an acceleration threshold of
 * 11, a window of 250 to 500 ms and a 1 ms sample interval. The millisecond values are converted
 * to nanoseconds before being set on the detector and its sample queue.
 */
package com.garlerix.screen.record.shake

import com.garlerix.screen.record.shake.sensor.SensorSampleQueue

/**
 * 摇一摇检测器工厂
 */
object XBShakeDetectorFactory {
    @JvmStatic
    fun create(controller: IShakeListener): XBShakeDetector {
        val shakeConfig = ShakeConfigBean().apply {
            shakeType = 1
            accThreshold = 11
            minWindowSizeMs = 250
            maxWindowSizeMs = 500
            sensorSampleIntervalMs = 1
        }

        return XBShakeDetector(controller).apply {
            val threshold = shakeConfig.accThreshold
            accThreshold = threshold
            // The squared threshold is kept as well, so 11 gives 121.
            accThresholdSquared = threshold * threshold
            // 窗口大小与采样间隔由毫秒换算为纳秒
            val queue: SensorSampleQueue = sampleQueue
            // For example, 250 ms times 1000000L gives 250,000,000 ns; the Long factor keeps the
            // product a Long.
            queue.minWindowSize = shakeConfig.minWindowSizeMs * 1000000L
            queue.maxWindowSize = shakeConfig.maxWindowSizeMs * 1000000L
            sampleIntervalNanos = shakeConfig.sensorSampleIntervalMs * 1000000L
            businessName = "scr_recorder"
        }
    }
}
