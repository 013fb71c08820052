/*
 * Runs one step of the speech-to-text recording flow, chosen by caseIndex. Step 0 handles the end
 * of a recording: it fills empty text, rejects recordings under three seconds and queues step 3 on
 * the listener's executor. Step 1 refreshes the elapsed time, and step 2 resets the views for a
 * new recording. Step 3 turns the PCM data into a WAV, copies it into the wav directory, saves the
 * recognized text, persists the ASR totals and closes the activity. Both constructors take the
 * same three values in a different order.
 */
package com.garlerix.screen.record.ui

import android.text.TextUtils
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.global.api.manager.DependManager
import com.tencent.aai.audio.utils.WavCache
import com.garlerix.screen.record.feature.ASRCountManager
import com.garlerix.screen.record.shake.VibrateManager
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import java.io.File

class RecordingToTextRunnable : Runnable {

    constructor(
            activity: RecordingToTextActivity,
            listener: RecordingToTextActivityStartASRAudioRecognizeStateListener1,
            caseIndex: Int
    ) {
        this.activity = activity
        this.listener = listener
        this.caseIndex = caseIndex
    }

    constructor(
            listener: RecordingToTextActivityStartASRAudioRecognizeStateListener1,
            activity: RecordingToTextActivity,
            caseIndex: Int
    ) {
        this.listener = listener
        this.activity = activity
        this.caseIndex = caseIndex
    }


    override fun run() {
        when (caseIndex) {
            0 -> {
                //结束录制
                val context = activity
                val l = listener
                context.ivStartRecorder?.isSelected = false
                VibrateManager.getInstance().vibrate(context.vibrateDuration)
                // tvText is dereferenced with !!, so it must exist before step 0 runs. An
                // empty result is replaced with a placeholder message.
                if (TextUtils.isEmpty(context.tvText!!.text.toString())) {
                    context.tvText?.text = "没有识别到文字!"
                }
                //判断录音时长
                if (System.currentTimeMillis() - l.startTime < 3 * 1000) {
                    //录音时长太短了
                    context.tvText?.text = "识别异常，请重试"
                    return
                }
                //录音结束
                val duration = System.currentTimeMillis() - l.startTime
                // Integer division truncates, so a 3999 ms recording is reported as 3 seconds.
                val time = duration / 1000L
                DependManager.getGlobalSDKApi()?.sendCustomTimeS(time)
                //通过线程池合成wav音频文件
                l.executor?.execute(
                        RecordingToTextRunnable(l, context, 3))

            }
            1 -> {
                val duration = System.currentTimeMillis() - listener.startTime
                activity.refreshTime(duration)
            }
            2 -> {
                val context = activity
                val l = listener
                context.ivStartRecorder?.isSelected = true
                context.tvText?.text = ""
                val duration = System.currentTimeMillis() - l.startTime
                context.tvDuration?.text = DateUtils.formatDuration(duration)
            }
            else -> {
                //合成wav
                val listener = listener
                // Any caseIndex other than 0, 1 or 2 runs this step. The PCM output stream is
                // closed before makePCMFileToWAVFile reads the PCM data.
                val context = activity
                Logger.d("RecordingToTextActivity", "onStopRecord() 合成 wav 文件；filePath = "
                        + listener.pcmDirPath + "， fileName = " + listener.fileName)
                //合成wav音频文件
                WavCache.closeDataOutputStream(listener.pcmFile)
                //通过PCM音频转换为WAV音频
                WavCache.makePCMFileToWAVFile(listener.pcmDirPath, listener.fileName)
                val wavDir = AudioFileUtil.getWavDir(context)
                val targetFile = IOUtils.getUniquePath(
                        File(wavDir, DateUtils.getDateString("转文字-") + ".wav").absolutePath)
                val sourceFilePath = listener.pcmDirPath + "/" + listener.timestamp + ".wav"
                IOUtils.copyFile(File(sourceFilePath), File(targetFile), true)

                //保存文本结果
                val textName = IOUtils.getFileName(targetFile, true)
                val result = AudioFileUtil.appendTextToFile(
                        context, context.tvText!!.text.toString().trim(),
                        textName)
                Logger.d("RecordingToTextActivity", "trySaveText() 保存文本结果："
                        + result)
                //清空缓存之前的文件
                IOUtils.deleteFile(AudioFileUtil.getTextTempDir(context))
                // The result of getAudioInfo is forced with !!, so an unreadable target file
                // throws before the counters change.
                val `object` = VideoDataUtils.getAudioInfo(targetFile)!!
                val realTimeDuration = `object`.durationMs
                // Each run adds to the totals in ASRCountManager, which are then written back to
                // preferences. For example, a 5000 ms file adds 5000 to the duration and 1 to the
                // count.
                ASRCountManager.totalRealtimeDuration += realTimeDuration
                ASRCountManager.totalRealtimeCount++
                SharePrefHelper.getInstance().putLong(ASRCountManager.totalRealtimeDuration, "key_total_asr_realtime_duration")
                SharePrefHelper.getInstance().putInt(ASRCountManager.totalRealtimeCount, "key_total_asr_realtime_count")
                //上报统计
                ASRCountManager.reportStats(realTimeDuration, "audio_asr_realtime")

                // When opened from a file, the activity only finishes; otherwise
                // AudioFileToTextActivity is started with the audio info first.
                if (!context.fromFile) {
                    context.startActivity(AudioFileToTextActivity.createIntent(context, `object`))
                }
                context.finish()
            }
        }
    }

    /**
     * These lateinit fields are set by either constructor, so both are ready before run is called.
     */
    private lateinit var activity: RecordingToTextActivity
    private lateinit var listener: RecordingToTextActivityStartASRAudioRecognizeStateListener1
    private var caseIndex = 0
}
