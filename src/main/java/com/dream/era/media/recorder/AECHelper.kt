/*
 * Attaches the platform noise suppressor, acoustic echo canceler and automatic gain control to one
 * audio session. initEffects handles the three effects in the same way: it checks a per-effect
 * flag and device support, releases any instance kept from an earlier call, creates a new one for
 * the session and sets whether it is enabled. The instances stay in fields between calls, so a
 * later call with another session replaces them.
 */
package com.dream.era.media.recorder

import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import com.dream.era.common.utils.Logger

/**
 * 音频效果增强 AEC
 */
internal class AECHelper {

    /**
     * Each field stays null if its effect was skipped, is unsupported on the device, or could not
     * be created.
     */
    private var noiseSuppressor: NoiseSuppressor? = null
    private var echoCanceler: AcousticEchoCanceler? = null
    private var gainControl: AutomaticGainControl? = null


    /**
     * For each flag, -1 skips that effect and leaves any earlier instance in place, 1 enables it,
     * and any other value such as 0 still creates the effect but disables it. A session id of 0
     * returns before any effect is touched.
     */
    fun initEffects(
        audioSessionId: Int, noiseSuppressorEnable: Int, aecEnable: Int, agcEnable: Int
    ) {
        val TAG = "AECHelper"
        if (audioSessionId == 0) {
            return
        }
        if (noiseSuppressorEnable != -1) {
            if (NoiseSuppressor.isAvailable()) {
                // Each effect has its own try block, so an exception from one effect is printed
                // and setup still continues with the next effect.
                try {
                    if (noiseSuppressor != null) {
                        // The previous instance is released before the new one is created, so
                        // repeated calls do not keep two engines attached.
                        noiseSuppressor!!.release()
                        noiseSuppressor = null
                    }
                    // create returns null when the effect cannot be attached to this session, and
                    // the null check below handles that case.
                    noiseSuppressor = NoiseSuppressor.create(audioSessionId)
                    if (noiseSuppressor != null) {
                        noiseSuppressor!!.setEnabled(noiseSuppressorEnable == 1)
                        Logger.d(TAG, "NoiseSuppressor 设置成功：enable: " + (noiseSuppressorEnable == 1))
                    } else {
                        Logger.d(TAG, "NoiseSuppressor Failed 不支持设置.")
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            } else {
                Logger.d(TAG, "Doesn't support NoiseSuppressor：[噪声抑制器开始失败]")
            }
        } else {
            Logger.d(TAG, "开关未打开；NoiseSuppressor：[噪声抑制器开始失败]")
        }

        if (aecEnable != -1) {
            if (AcousticEchoCanceler.isAvailable()) {
                try {
                    if (echoCanceler != null) {
                        echoCanceler!!.release()
                        echoCanceler = null
                    }
                    echoCanceler = AcousticEchoCanceler.create(audioSessionId)
                    if (echoCanceler != null) {
                        echoCanceler!!.setEnabled(aecEnable == 1)
                        Logger.d(TAG, "AcousticEchoCanceler 设置成功：enable: " + (aecEnable == 1))
                    } else {
                        Logger.d(TAG, "Failed to initAEC. 不支持设置")
                        echoCanceler = null
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            } else {
                Logger.d(TAG, "Doesn't support AcousticEchoCanceler：[声学回声消除器开启失败]")
            }
        } else {
            Logger.d(TAG, "开关未打开；AcousticEchoCanceler：[声学回声消除器开启失败]")
        }


        if (agcEnable != -1) {
            if (AutomaticGainControl.isAvailable()) {
                try {
                    if (gainControl != null) {
                        gainControl!!.release()
                        gainControl = null
                    }
                    gainControl = AutomaticGainControl.create(audioSessionId)
                    if (gainControl != null) {
                        gainControl!!.setEnabled(agcEnable == 1)
                        Logger.d(TAG, "AutomaticGainControl 设置成成功：enabled：" + if (agcEnable == 1) "true" else "false")
                    } else {
                        Logger.d(TAG, "AutomaticGainControl； 不支持")
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            } else {
                Logger.d(TAG, "Doesn't support AutomaticGainControl：[自动增益控制开启失败]")
            }
        } else {
            Logger.d(TAG, "开关未打开 AutomaticGainControl：[自动增益控制开启失败]")
        }
    }

    companion object {
        private const val TAG: String = "AECHelper"
    }
}
