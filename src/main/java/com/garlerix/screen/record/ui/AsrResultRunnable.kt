/*
 * Turns a speech recognition response into displayed text and, through a second instance, appends
 * that text to a file. An instance with any taskType other than 0 parses content as JSON and joins
 * the text of each flash_result item. It shows the result in the activity's text and count views,
 * and on success it updates and persists the ASRCountManager totals, reports stats and deletes the
 * activity's outputPath. Also on success it queues a new instance with taskType 0 through
 * ThreadPlus.execute, which appends the final text to a path derived from
 * AudioFileToTextActivity.videoInfo's filePath.
 */
package com.garlerix.screen.record.ui

import android.text.TextUtils
import android.widget.Toast
import app.text.StringLogUtils
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.manager.DependManager
import com.garlerix.screen.record.feature.ASRCountManager
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.sound.record.R
import org.json.JSONObject

/**
 * content holds the raw JSON response when taskType is not 0, and the text to append when taskType
 * is 0; the activity supplies duration, outputPath and the views.
 */
class AsrResultRunnable(
    val activity: AudioFileToTextActivity,
    private val content: String,
    private val taskType: Int
) :
    Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                // videoInfo is a static on AudioFileToTextActivity and is force-unwrapped, so it
                // must be set before a taskType 0 instance runs.
                val savePath = IOUtils.getFileName(AudioFileToTextActivity.videoInfo!!.filePath, true)
                // ret is only logged, so a failed append is never reported to the user.
                val ret = AudioFileUtil.appendTextToFile(activity, content, savePath)
                Logger.d("AudioFileToTextActivity", "trySaveText() 保存文本结果：$ret")
            }

            else -> {
                StringLogUtils.logDebugPair("showText() result = ", content, "AudioFileToTextActivity")
                try {
                    var text = ""
                    // Empty content leaves text empty, so the recognize_error fallback below is
                    // shown.
                    if (TextUtils.isEmpty(content)) {
                        Logger.d(
                            "AudioFileToTextActivity",
                            "结果为空，发生异常了，可能是网络异常，也有可能是格式异常"
                        )
                    } else {
                        val resultObj = JSONObject(content)
                        val resultArray =
                            resultObj.optJSONArray("flash_result")
                        // A response without a code reads as -1 and takes the failure branch, the
                        // same as any non-zero code.
                        val code = resultObj.optInt("code", -1)
                        // Example: {"code":0,"flash_result":[{"text":"ab"},{"text":"c"}]} yields
                        // text "abc"; an item without a text key adds nothing.
                        if (code == 0 && resultArray != null) {
                            val size = resultArray.length()
                            var i = 0
                            while (i < size) {
                                val childObj = resultArray[i]
                                // A non-object item throws; the catch below shows recognize_error
                                // in the text views, and the finish toast still shows.
                                if (childObj != null) {
                                    val itemText =
                                        (childObj as JSONObject).optString("text", "")
                                    text += itemText
                                }
                                i++
                            }
                            // When every item's text is empty, the text_is_empty placeholder is
                            // shown and also saved, and no time is charged.
                            if (TextUtils.isEmpty(text)) {
                                text = UIUtils.getString(R.string.text_is_empty)
                            } else {
                                Logger.d("AudioFileToTextActivity", "handResult() 转文字成功，最终扣除时长；")
                                // Integer division drops the remainder: a duration of 61500 gives
                                // timeS 61.
                                val timeS = activity.duration / 1000
                                val api = DependManager.getGlobalSDKApi()
                                // If the global SDK API is null, the charge is skipped without
                                // notice.
                                api?.sendCustomTimeS(timeS)
                            }
                            // The save runs as a separate instance with taskType 0 that carries
                            // the final text, placeholder included.
                            ThreadPlus.execute(
                                AsrResultRunnable(
                                    activity,
                                    text,
                                    0
                                )
                            )

                            val duration = activity.duration
                            // The totals grow for every successful response, even an empty-text
                            // one, and both are written to SharePrefHelper right after each
                            // update.
                            ASRCountManager.totalFileDuration += duration
                            ASRCountManager.totalFileCount += 1
                            SharePrefHelper.getInstance()
                                .putLong(ASRCountManager.totalFileDuration, "key_total_asr_file_duration")
                            SharePrefHelper.getInstance()
                                .putInt(ASRCountManager.totalFileCount, "key_total_asr_file_count")
                            ASRCountManager.reportStats(
                                duration,
                                "audio_asr_file",
                            )
                            // outputPath is deleted only on this success branch; failed or empty
                            // responses leave it in place.
                            IOUtils.deleteFile(activity.outputPath)
                        } else {
                            Logger.d("AudioFileToTextActivity", "识别结果异常")
                        }

                    }
                    // The fallback covers empty content and a failed code, because text stays
                    // empty on both paths.
                    val tmpText =
                        if (TextUtils.isEmpty(text)) {
                            UIUtils.getString(R.string.recognize_error)
                        } else {
                            text
                        }

                    // textSizeText shows the character count of whatever is displayed, error text
                    // included.
                    activity.textView?.text = tmpText
                    activity.textSizeText?.text = tmpText.length.toString()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    val errorText = UIUtils.getString(R.string.recognize_error)
                    activity.textView?.text = errorText
                    activity.textSizeText?.text = errorText.length.toString()
                }
                // The finish toast appears on every path of this branch, whether the result was a
                // success, a failure or an exception.
                XBToast.makeToast(
                    activity,
                    Toast.LENGTH_SHORT,
                    UIUtils.getString(R.string.recognize_finish),
                ).show()

            }
        }

    }
}
