/*
 * Collects the recognizer's text for RecordingToTextActivity. Slice and segment results both go
 * into activity.resultMap, keyed by their sequence number as a string. After each one, the whole
 * map is joined and shown again, and whichever result arrives last for a given seq is the one that
 * shows. Only one client error code leads to a retry of recognition; every other failure is just
 * logged.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.utils.Logger
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult

/**
 * The recognition results of RecordingToTextActivity.startASR: text by segment, shown as it comes.
 */
class RecordingToTextActivityStartASRAudioRecognizeResultListener1(private val activity: RecordingToTextActivity) : AudioRecognizeResultListener {

    /**
     * 一段语音的识别结果
     */
    override fun onSegmentSuccess(
        request: AudioRecognizeRequest?,
        result: AudioRecognizeResult?,
        seq: Int
    ) {
        // A null result changes nothing. Otherwise the display is rebuilt from the whole map each
        // time rather than appended to.
        result?.apply {
            activity.resultMap[seq.toString()] = text
            activity.showMsg(with(activity) { resultMap.joinResults() })
        }
    }

    /**
     * 使用一句话识别时回调该方法，告诉识别结果
     */
    override fun onSuccess(request: AudioRecognizeRequest?, response: String?) {
        // This logs the text already on screen, not the response string.
        Logger.d("RecordingToTextActivity", "onSuccess() res = ${activity.tvText?.text}")
    }

    /**
     * 使用一句话识别时回调该方法，告诉错误信息
     */
    override fun onFailure(
        request: AudioRecognizeRequest?, clientException: ClientException?,
        serverException: ServerException?, response: String?
    ) {
        Logger.d("RecordingToTextActivity", "onFailure() 识别失败；response = $response, client: $clientException, serverException = $serverException")

        // Any other client code, and every server error, ends here with only the log line above.
        clientException?.let {
            if (it.code == -106) {
                // The retry is posted so that tryStartASR runs on the activity's main thread.
                activity.mainHandler.post { activity.tryStartASR() }
            }
        }

    }

    /**
     * 一边录音一边识别的结果
     */
    override fun onSliceSuccess(
        request: AudioRecognizeRequest?,
        result: AudioRecognizeResult?, seq: Int
    ) {
        result?.apply {
            // This puts under the same key as onSegmentSuccess, so a later slice with the same seq
            // replaces the earlier text.
            activity.resultMap.put(seq.toString(), text)
            activity.showMsg(with(activity) { resultMap.joinResults() })
        }
    }
}
