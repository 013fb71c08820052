/*
 * Turns Amplituda's amplitude list into one value per frame of the requested duration, appends
 * those to the given FrameArray and reports the result to the listener. It also clears
 * WaveViewUtils.isLoading, so a load waiting in loadFrameArray2 can start on its next retry.
 */
package com.dream.era.media.waveview

import app.text.StringLogUtils
import com.dream.era.common.utils.Logger
import linc.com.amplituda.AmplitudaResult
import linc.com.amplituda.callback.AmplitudaSuccessListener

class AmplitudaSuccessCallback(private val startTime: Long, private val duration: Long, private val frameDuration: Int, private val frameArray: FrameArray, private val listener: ILoadFrameListener?, private val filePath: String) : AmplitudaSuccessListener<String> {
    override fun onSuccess (result: AmplitudaResult<String>) {
        StringLogUtils.logDebugLong("doLoadFrameArray() 处理成功，耗时: ", (System.currentTimeMillis() - startTime), "WaveViewUtils")
        WaveViewUtils.isLoading = false
        val list = result.amplitudesAsList()
        if (list != null && list.size > 0) {
            // Input amplitudes per output frame, kept as a float step; 1000 amplitudes, duration
            // 10000 and frameDuration 50 give 200 frames and rate 5, so every fifth amplitude is
            // kept.
            var rate = list.size / (duration / frameDuration * 1.0f)
            var i = 0.0f
            while (i < list.size) {
                var amplitude = (list[i.toInt()].toFloat())
                amplitude *= 1.0f
                frameArray.frames.add(amplitude)
                i += rate
            }
            Logger.d("WaveViewUtils", "doLoadFrameArray() 采样完成，调用 onSuccess; list.size = ${list.size}, duration = ${duration}, frameDuration = ${frameDuration}, rate = ${rate}, frameArray.size = ${frameArray.frames.size}")
            listener!!.onLoadSuccess(filePath, frameArray)
        } else {
            listener!!.onLoadError(102, "处理成功，但是数据为空")
        }
    }
}
