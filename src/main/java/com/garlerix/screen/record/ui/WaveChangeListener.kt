/*
 * Receives change events from the waveform view. Most events are only logged. A position change
 * made by a user drag seeks the activity's player. The listener also reports to the view that it
 * is in edit mode.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.utils.Logger
import com.dream.era.media.waveview.AudioWavePlayView
import app.text.StringLogUtils

private const val TAG = "DivideAudioActivity"

class WaveChangeListener(private val activity: DivideAudioActivity) : AudioWavePlayView.OnChangeListener {

    override fun onUpdateScale() {
        Logger.d(TAG, "onUpdateScale() called;")
    }

    override fun onEditModelChange() {
        Logger.d(TAG, "onEditModelChange() called; isEditModel = false")
    }

    override fun onCutFinish() {
        Logger.d(TAG, "onCutFinish() called;")
    }

    /**
     * 当用户手动拖动波形图时，所触发的进度变化回调
     */
    override fun onUpdateCurrentPosition(startPosition: Long, isTracking: Boolean) {
        // Updates without tracking are ignored, so only a drag moves the player. seekTo also moves
        // the block layout and the waveform to the same time.
        if (isTracking) {
            val view = activity.waveView!!
            StringLogUtils.logDebugWithLong(
                StringLogUtils.builderWithLongSuffix(
                    "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = ",
                    startPosition, ", getCurrentPosition = "
                ), view.getCurrentPosition(), TAG
            )
            activity.seekTo(startPosition.toInt());
        }
    }

    /**
     * 当前视图上用户手动裁剪的音频起始点
     */
    override fun onUpdateCutPosition(startPosition: Long, endPosition: Long) {
        StringLogUtils.logDebugWithLong(
            StringLogUtils.builderWithLongSuffix(
                "onUpdateCutPosition() called; startPosition = ", startPosition, ", endPosition = "
            ), endPosition, TAG
        )
    }

    /**
     * Edit mode is reported unconditionally.
     */
    override fun isEditModel(): Boolean {
        return true
    }
}
