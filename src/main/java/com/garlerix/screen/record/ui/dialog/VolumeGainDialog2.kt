/*
 * Dialog for choosing one signed gain between -30 and +30, starting from the gain passed in.
 * afterBind maps the gain onto a 0..60 seek bar, wires cancel and confirm to
 * VolumeGain2ButtonListener and refreshes the label; dragging the bar rewrites gain and the label.
 * Confirm reports gain to the callback, while cancel only dismisses.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.Context
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

/**
 * gain is mutable: it holds the live value while the bar moves, and confirm reads it from here.
 */
class VolumeGainDialog2(context: Context, var gain: Int, val callback: IVolumeGainCallback?) : BaseDialog(context) {
    var cancelView: TextView? = null
    var confirmView: TextView? = null
    var gainSeekBar: SeekBar? = null
    var gainText: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_volume_gain2
    }

    override fun bindViews() {
        val dialogTitle = findViewById<TextView>(R.id.tv_title)
        cancelView = findViewById<TextView>(R.id.tv_cancel)
        confirmView = findViewById<TextView>(R.id.tv_confirm)

        val micLayout = findViewById<RelativeLayout?>(R.id.rl_mic)
        gainText = findViewById<TextView>(R.id.tv_mic_volume_db)
        gainSeekBar = findViewById<SeekBar>(R.id.sb_mic_volume)

    }

    override fun afterBind() {
        this.setCanceledOnTouchOutside(true)
        this.setCancelable(true)

        cancelView?.setOnClickListener(VolumeGain2ButtonListener(this, 0))
        confirmView?.setOnClickListener(VolumeGain2ButtonListener(this, 1))

        // 进度 0..60 对应增益 -30..+30
        gainSeekBar?.setMax(60)
        // Example: a starting gain of -12 sets progress 18. The SeekBar clamps values outside
        // -30..30, though gain keeps them until the bar moves.
        gainSeekBar?.setProgress(gain + 30)

        // 更新显示
        updateGainDisplay()

        gainSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Logger.d("VolumeGainDialog2", "onProgressChanged() called;")
                // Inverse of the offset above: progress 45 gives a gain of +15.
                gain = progress - 30
                updateGainDisplay()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Logger.d("VolumeGainDialog2", "onStartTrackingTouch() called;")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Logger.d("VolumeGainDialog2", "onStopTrackingTouch() called;")
            }
        })
    }

    fun updateGainDisplay() {
        // Colour follows magnitude, so -25 and +25 both get color_F44336 and -15 gets
        // color_FF9800.
        if (Math.abs(gain) > 22) {
            gainText?.setTextColor(UIUtils.getColor(R.color.color_F44336))
        } else if (Math.abs(gain) > 10) {
            gainText?.setTextColor(UIUtils.getColor(R.color.color_FF9800))
        } else {
            gainText?.setTextColor(UIUtils.getColor(R.color.gray_201A19))
        }

        val text: String
        // 7 becomes "+7", -7 becomes "-7" and 0 stays unsigned.
        if (gain > 0) {
            text = "+$gain"
        } else if (gain == 0) {
            text = "0"
        } else {
            text = "-${-gain}"
        }

        gainText?.let {
            it.text = String.format(UIUtils.getString(R.string.audio_volume_format), text)
        }
    }
}
