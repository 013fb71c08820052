/*
 * Tracks one recording session of the recognizer for RecordingToTextActivity. onStartRecord sets
 * startTime and opens a PCM file in the text temp dir, named by a timestamp. Each audio buffer in
 * onNextAudioData posts a mode-1 RecordingToTextRunnable and queues that buffer's write to the
 * file on a single-thread executor, so the writes happen one at a time in the order they were
 * queued. The runnable is handed this listener with mode 2 at start and mode 1 for each buffer. It
 * gets mode 0 at stop, but only while the activity is not destroyed.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.Logger
import com.tencent.aai.audio.utils.WavCache
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.model.AudioRecognizeRequest
import com.garlerix.screen.record.utils.AudioFileUtil
import java.io.DataOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The recording states of RecordingToTextActivity.startASR: the PCM goes to a file in the text
 * temp dir, the time shows as it runs, and the stop hands on to RecordingToTextRunnable.
 */
class RecordingToTextActivityStartASRAudioRecognizeStateListener1(private val activity: RecordingToTextActivity) : AudioRecognizeStateListener {

    /**
     * This is the stream for the current session, replaced by each onStartRecord.
     */
    var pcmFile: DataOutputStream? = null
    var fileName = ""
    var timestamp = ""
    var pcmDirPath = ""
    /**
     * The executor is created on the first start and reused by later sessions, so writes from one
     * session queue behind any that are still pending.
     */
    var executor: ExecutorService? = null
    /**
     * Wall-clock milliseconds of the latest start.
     */
    var startTime = 0L

    /**
     * 录音开始
     */
    override fun onStartRecord(request: AudioRecognizeRequest?) {
        Logger.d("RecordingToTextActivity", "onStartRecord() called;")
        // isRecording is changed only through the main handler, both here and in onStopRecord.
        activity.mainHandler.post { activity.isRecording = true }

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor()
        }


        // startTime is set before the mode-2 runnable is posted.
        startTime = System.currentTimeMillis()
        activity.mainHandler.post(RecordingToTextRunnable(activity, this, 2))

        pcmDirPath =
            AudioFileUtil.getTextTempDir(activity).absolutePath

        // fileName is this timestamp plus ".pcm", so it changes with every session.
        timestamp = DateUtils.getDateString("")
        fileName = timestamp + ".pcm"

        pcmFile = WavCache.creatPmcFileByPath(pcmDirPath, fileName)
    }

    /**
     * 录音结束
     */
    override fun onStopRecord(request: AudioRecognizeRequest?) {
        Logger.d("RecordingToTextActivity", "onStopRecord() called;")
        activity.mainHandler.post { activity.isRecording = false }
        // Leaving the screen discards the recording; otherwise the text and wav are
        // saved.
        if (!activity.isDestroyed) {
            // If the activity is destroyed, no mode-0 runnable is posted, so the session's text
            // and wav are never saved.
            activity.mainHandler.post(RecordingToTextRunnable(activity, this, 0))
        }
    }

    /**
     * 语音的实时音量
     */
    override fun onVoiceVolume(request: AudioRecognizeRequest?, volume: Int) {
        Logger.d(
            "RecordingToTextActivity",
            "onVoiceVolume() called; volume = $volume"
        )
    }

    /**
     * 上传的语音回调
     */
    override fun onNextAudioData(
        audioDatas: ShortArray?, readBufferLength: Int
    ) {
        Logger.d(
            "RecordingToTextActivity",
            "onNextAudioData() called; readBufferLength = $readBufferLength"
        )
        // One runnable is posted per buffer read, so the main queue gets an update for every
        // buffer.
        activity.mainHandler.post(RecordingToTextRunnable(activity, this, 1))
        // 录音数据写入 pcm 文件
        executor?.execute {
            // The write runs on the executor thread, and pcmFile is read there when the task runs,
            // not when it was queued.
            WavCache.savePcmData(pcmFile, audioDatas, readBufferLength)
        }
    }

    /**
     * 录音机的音量大小回调，voiceDb越大代表音量越高
     */
    override fun onVoiceDb(voiceDb: Float) {
        Logger.d("RecordingToTextActivity", "onVoiceDb() called; voiceDb = $voiceDb")
    }

    override fun onSilentDetectTimeOut() {
        Logger.d("RecordingToTextActivity", "onSilentDetectTimeOut() called;")
    }
}
