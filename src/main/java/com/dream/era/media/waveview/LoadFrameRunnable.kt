/*
 * Defers a WaveViewUtils load so it can be posted or pooled: kind 0 re-enters the guarded
 * loadFrameArray2, and other kinds run doLoadFrameArray2 directly.
 */
package com.dream.era.media.waveview

import android.content.Context

class LoadFrameRunnable(private val context: Context, private val filePath: String, private val duration: Long, private val frameDuration: Int, private val listener: ILoadFrameListener?, private val kind: Int) : Runnable {
    override fun run () {
        when (kind) {
            0 -> WaveViewUtils.loadFrameArray2(context, filePath, duration, frameDuration, listener)
            else -> WaveViewUtils.doLoadFrameArray2(context, filePath, duration, frameDuration, listener)
        }
    }

}
