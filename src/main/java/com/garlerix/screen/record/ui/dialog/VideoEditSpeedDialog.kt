/*
 * Bottom dialog that picks a playback speed for a video and previews the resulting duration. The
 * init block looks up the views, shows the starting speed through updateViews, and then attaches
 * the seek bar listener, which keeps currentSpeed and the new-duration text in step with the bar.
 * The confirm view and the two reset views hand off to SpeedOptionClickListener with codes 0, 1
 * and 2.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.dream.era.common.base.BottomDialogBase
import com.dream.era.common.utils.DateUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.view.VideoSpeedPopupWindow
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.sound.record.R

class VideoEditSpeedDialog(
    activity: BaseActivity,
    val initialSpeed: Float,
    val videoInfo: VideoInfo,
    val speedListener: VideoSpeedPopupWindow.ISpeedPopupListener
) : BottomDialogBase(activity) {
    /**
     * The speed the dialog shows; it starts at initialSpeed and then follows the seek bar.
     */
    var currentSpeed = initialSpeed
    val speedText: TextView?
    val originalDurationText: TextView?
    val newDurationText: TextView?
    val speedSeekBar: SeekBar?

    override fun getLayoutId(): Int {
        return R.layout.dialog_video_eidt_speed_pop
    }

    init {
        speedText = this.findViewById(R.id.tv_speed)
        originalDurationText = this.findViewById(R.id.tv_duration_ori)
        newDurationText = this.findViewById(R.id.tv_duration_new)
        speedSeekBar = this.findViewById(R.id.sb_speed)
        val resetIcon = this.findViewById<ImageView>(R.id.iv_reset)
        val resetText = this.findViewById<TextView>(R.id.tv_reset)
        val confirmIcon = this.findViewById<ImageView>(R.id.tv_confirm)
        speedSeekBar?.setMax(99)
        // updateViews runs before the listener is attached, so the initial progress does not fire
        // onProgressChanged.
        this.updateViews()
        speedSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // 进度 0..99 对应倍速 0.1X..10.0X
                var speed = (progress + 1) * 1.0f / 10
                // Example: progress 9 gives (9+1)/10 = 1.0X; a 60000 ms video at 2.0X (progress
                // 19) shows a new duration of 30000 ms.
                this@VideoEditSpeedDialog.currentSpeed = speed
                speedText?.setText(ScrUtils.formatSpeed(speed) + "X")
                newDurationText?.setText(DateUtils.formatDuration((videoInfo.durationMs / currentSpeed).toLong()))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        confirmIcon?.setOnClickListener(SpeedOptionClickListener(this, 0))
        resetText?.setOnClickListener(SpeedOptionClickListener(this, 1))
        resetIcon?.setOnClickListener(SpeedOptionClickListener(this, 2))
    }

    fun updateViews() {
        // Resets to initialSpeed and maps it back to progress as speed*10-1, truncated; for
        // example, 1.5X gives 14.
        this.currentSpeed = initialSpeed
        var progress = currentSpeed * 10
        speedSeekBar?.setProgress(progress.toInt() - 1)
        originalDurationText?.setText(DateUtils.formatDuration(videoInfo.durationMs))
        newDurationText?.setText(DateUtils.formatDuration((videoInfo.durationMs / currentSpeed).toLong()))
        speedText?.setText(ScrUtils.formatSpeed(currentSpeed) + "X")
    }
}
