/*
 * Dialog for adjusting microphone gain. afterBind uses the views that bindViews stored: it loads
 * the saved microphone and internal gains from ScrSettingDataHelper into two 0..30 seek bars and
 * wires cancel and confirm to VolumeGainButtonListener. Dragging the microphone bar updates
 * micGain and its label through updateGainDisplay. Confirm hands micGain to the callback, and
 * nothing here writes back to settings.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.Context
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.sound.record.R

class VolumeGainDialog(context: Context?) : BaseDialog(context) {
    var cancelView: TextView? = null
    var confirmView: TextView? = null
    var micVolumeSeekBar: SeekBar? = null
    var micVolumeText: TextView? = null
    var internalVolumeSeekBar: SeekBar? = null

    var micGain = 0
    var internalGain = 0

    // 回调接口
    var callback: IVolumeGainCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_volume_gain
    }

    override fun bindViews() {
        val dialogTitle = findViewById<TextView>(R.id.tv_title)
        cancelView = findViewById<TextView>(R.id.tv_cancel)
        confirmView = findViewById<TextView>(R.id.tv_confirm)

        val micLayout = findViewById<RelativeLayout?>(R.id.rl_mic)
        micVolumeText = findViewById<TextView>(R.id.tv_mic_volume_db)
        micVolumeSeekBar = findViewById<SeekBar>(R.id.sb_mic_volume)

        val internalLayout = findViewById<RelativeLayout?>(R.id.rl_internal)
        val internalVolumeText = findViewById<TextView>(R.id.tv_internal_volume_db)
        internalVolumeSeekBar = findViewById<SeekBar>(R.id.sb_internal_volume)
    }

    /**
     * Every view is used through a safe call, so a view missing from the layout is skipped.
     */
    override fun afterBind() {
        this.setCanceledOnTouchOutside(true)
        this.setCancelable(true)

        cancelView?.setOnClickListener(VolumeGainButtonListener(this, 0))
        confirmView?.setOnClickListener(VolumeGainButtonListener(this, 1))

        // 初始化增益值
        micGain = ScrSettingDataHelper.getInstance().audioVolumeDb
        internalGain = ScrSettingDataHelper.getInstance().internalVolumeDb

        // SeekBar clamps setProgress to 0..max, so a stored gain outside 0..30 moves the bar to
        // the nearest end, while micGain keeps the stored value until the bar is dragged.
        micVolumeSeekBar?.setMax(30)
        micVolumeSeekBar?.setProgress(micGain)

        internalVolumeSeekBar?.setMax(30)
        internalVolumeSeekBar?.setProgress(internalGain)

        // 更新显示
        updateGainDisplay()

        // The listener is attached after the initial setProgress calls, which is why the label was
        // refreshed explicitly just above.
        micVolumeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Logger.d("VolumeGainDialog", "onProgressChanged() called;")
                micGain = progress
                updateGainDisplay()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Logger.d("VolumeGainDialog", "onStartTrackingTouch() called;")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Logger.d("VolumeGainDialog", "onStopTrackingTouch() called;")
            }
        })
    }

    /**
     * Colours the label by micGain: above 22 uses color_F44336, 11..22 uses color_FF9800 and
     * anything lower uses gray_201A19; for example, 25, 15 and 5 each get a different one.
     */
    fun updateGainDisplay() {
        if (micGain > 22) {
            micVolumeText?.setTextColor(UIUtils.getColor(R.color.color_F44336))
        } else if (micGain > 10) {
            micVolumeText?.setTextColor(UIUtils.getColor(R.color.color_FF9800))
        } else {
            micVolumeText?.setTextColor(UIUtils.getColor(R.color.gray_201A19))
        }

        // Signed text for the format string: 12 becomes "+12", 0 stays "0" and -4 becomes "-4".
        val text: String
        if (micGain > 0) {
            text = "+$micGain"
        } else if (micGain == 0) {
            text = "0"
        } else {
            text = "-${-micGain}"
        }
        micVolumeText?.let {
            it.text = String.format(UIUtils.getString(R.string.audio_volume_format), text)
        }
    }
}
