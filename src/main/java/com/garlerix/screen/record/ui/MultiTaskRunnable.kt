/*
 * Runs one of four follow-up tasks chosen by type, and casts obj1 and obj2 to whatever that task
 * needs. Types 0 and 1 store a processed file's audio info in a block of a comparison screen, then
 * ask that screen to handle the next block, so each run moves a sequential chain forward by one
 * step. Type 2 finishes an edit by inserting the new file as a block after the current one. Any
 * other type appends PCM samples for speech recognition. A cast to the wrong class throws
 * ClassCastException.
 */
package com.garlerix.screen.record.ui

import android.widget.Toast
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.tencent.aai.audio.utils.WavCache
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R

/**
 * obj2 carries the path or the listener, and obj1 carries the activity or the sample array; which
 * pairing applies depends on type.
 */
class MultiTaskRunnable constructor(private val index: Int, private val type: Int, private val obj2: Any?, private val obj1: Any?) :
    Runnable {

    /**
     * Builds the type 2 task for EditMainActivity; here index acts as a result flag, where 0 means
     * success and any other value shows the failure toast.
     */
    constructor(
        target: EditMainActivity,
        index: Int,
        path: String
    ) :
            this(index, 2, path, target)

    override fun run() {
        when (type) {
            0 -> {
                val path = obj2 as String
                val activity = obj1 as CompareDenoiseActivity2
                val idx = index
                Logger.d(
                    "CompareDenoiseActivity2",
                    "processFinish() called; 成功"
                )
                val audioInfo = VideoDataUtils.getAudioInfo(path)
                // A missing result or a zero duration leaves the block unchanged, but the chain
                // still advances below.
                if (audioInfo != null && audioInfo.durationMs > 0) {
                    Logger.d(
                        "CompareDenoiseActivity2",
                        "onSuccess() 更新item"
                    )
                    CompareDenoiseActivity2.setBlockVideoInfo(idx, audioInfo)
                }
                //继续处理下一个
                val position = index + 1
                // For example, index 4 hands position 5 to doHandle2, whatever happened to block
                // 4.
                activity.doHandle2(position)
            }

            1 -> {
                val path = obj2 as String
                val activity = obj1 as CompareVoiceChangeActivity2
                val idx = index
                Logger.d(
                    "CompareVoiceChangeActivity2",
                    "onSuccess() called; 剪辑成功"
                )
                val videoInfo = VideoDataUtils.getAudioInfo(path)
                if (videoInfo != null) {
                    if (videoInfo.durationMs > 0) {
                        Logger.d(
                            "CompareVoiceChangeActivity2",
                            "onSuccess() 更新item"
                        )
                        CompareVoiceChangeActivity2.bindVideoToBlock(idx, videoInfo)
                    }
                }
                //继续处理下一个
                val position = index + 1
                activity.handleAudioBlock(position)
            }

            2 -> {
                val activity = obj1 as EditMainActivity
                val path = obj2 as String
                val cont = activity
                val info = EditMainActivity.pendingVideoInfo
                cont.dismissDialogSafely(cont.progressDialog)
                if (index != 0) {
                    XBToast.makeToast(cont, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                    return
                }
                val audioInfo = VideoDataUtils.getAudioInfo(path)
                if (audioInfo != null && audioInfo.durationMs > 0) {
                    Logger.d(
                        "EditMainActivity",
                        "onSuccess() 插入item"
                    )
                    val videoBean =
                        AudioBlockAdapter.AudioBlockBean(audioInfo, audioInfo.durationMs)
                    // The bean goes right after the selected block: with currentIndex 2 it lands
                    // at position 3, and that same position is then selected.
                    EditMainActivity.audioBlockList.add(EditMainActivity.currentIndex + 1, videoBean)
                    //选中当前新增
                    cont.setCurrentBlock(
                        videoBean,
                        EditMainActivity.currentIndex + 1
                    )
                    RecordHelper2.logWithPrefix(
                        "新增的index: ",
                        EditMainActivity.audioBlockList.indexOf(videoBean),
                        "EditMainActivity"
                    )
                    return
                }
                XBToast.makeToast(cont, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                return
            }

            else -> {
                val listener1 =
                    obj2 as RecordingToTextActivityStartASRAudioRecognizeStateListener1
                val audioData = obj1 as ShortArray
                Logger.d(
                    "RecordingToTextActivity",
                    "onNextAudioData() 写入音频数据"
                )
                // index is passed through as the third savePcmData argument, alongside the
                // listener's pcmFile.
                WavCache.savePcmData(
                    listener1.pcmFile,
                    audioData,
                    index
                )
            }
        }
    }
}
