/*
 * A popup where the user picks an export audio format, bitrate and sample rate on three wheels.
 * The choices are written straight into static fields of EditMainActivity. During init, each wheel
 * is set from the current static value, and the matched value is written back, so the fields
 * always hold a listed option. Save sets confirmed, calls onConfirm and dismisses. Tapping the
 * header or touching outside only dismisses, and dismiss reports onCancel unless a save came
 * first. The channel radio buttons are kept mutually exclusive, but their choice is not stored.
 */
package com.garlerix.screen.record.ui.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.dream.era.common.view.WheelView
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.AdjustParamsActivity
import com.garlerix.screen.record.ui.EditMainActivity
import com.garlerix.sound.record.R

/**
 * 说明：调整导出参数
 */
class EditExportParamsPopup(
    activity: EditMainActivity,
    callback: EditExportParamsPopup.IExportCallback,
) : PopupWindow(activity)  {

    private var formatWheel: WheelView? = null
    private var qualityWheel: WheelView? = null
    private var sampleWheel: WheelView? = null

    /**
     * Once set, this keeps dismiss from calling onCancel after onConfirm.
     */
    @Volatile
    private var confirmed = false
    internal val callback: IExportCallback

    init {
        this.callback = callback
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Together, these let a touch outside the popup dismiss it, which goes through the
        // onCancel path of dismiss.
        isOutsideTouchable = true
        isFocusable = true
        // 实例化一个透明的ColorDrawable
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // 设置弹出窗体的背景
        setBackgroundDrawable(colorDrawable)
        val view = LayoutInflater.from(activity).inflate(
            R.layout.window_menu_pop_edit_export_params, null, false)
        //设置弹出窗体的布局
        contentView = view
        // Type 0 is save and type 1 is the header; both end in dismiss.
        view.findViewById<TextView>(R.id.tv_save).setOnClickListener(PopupClickListener(this, 0))
        view.findViewById<RelativeLayout>(R.id.rl_header).setOnClickListener(PopupClickListener(this, 1))

        formatWheel = view.findViewById<WheelView>(R.id.wv_audio_format)
        qualityWheel = view.findViewById<WheelView>(R.id.wv_audio_quality)
        sampleWheel = view.findViewById<WheelView>(R.id.wv_audio_sample)

        val radioButton: RadioButton? = view.findViewById(R.id.rb_single_channel)
        val radioButton2: RadioButton? = view.findViewById(R.id.rb_double_channel)
        // Mono is checked each time the popup is built.
        radioButton?.isChecked = true
        radioButton2?.isChecked = false
        view.findViewById<RadioGroup>(R.id.rg_channel).setOnCheckedChangeListener(
            com.garlerix.screen.record.ui.view.AudioChannelListener()
        )

        formatWheel?.setItems(AdjustParamsActivity.formatNames)
        val audioFormats = AudioFormat.ALL
        // 未找到当前格式时选中最后一项
        var curIndex = audioFormats.size - 1
        for (i in audioFormats.indices) {
            if (EditMainActivity.exportFormat === audioFormats.get(i)) {
                curIndex = i
                break
            }
        }
        formatWheel?.setSeletion(curIndex)
        val info: VideoInfo? = EditMainActivity.pendingVideoInfo

        EditMainActivity.exportFormat = AudioFormat.ALL[curIndex]
        formatWheel?.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int) {
                val info: VideoInfo? = EditMainActivity.pendingVideoInfo
                // The listener's index is treated as one past the list position, whereas
                // setSeletion above is given the list position directly.
                EditMainActivity.exportFormat = AudioFormat.ALL[selectedIndex - 1]
                callback.onFormatSelected(AudioFormat.ALL[selectedIndex - 1])

            }
        })
        qualityWheel?.setItems(AdjustParamsActivity.bitrateLabels)
        // findIndex rounds up to the first listed value at or above the current one; for a list of
        // 64, 128, 192 and a value of 100, it picks index 1, which is 128.
        qualityWheel?.setSeletion(findIndex(AdjustParamsActivity.bitrates, EditMainActivity.exportBitrate))
        // Writing back the matched entry keeps the static value equal to what the wheel shows.
        EditMainActivity.exportBitrate =
            AdjustParamsActivity.bitrates[findIndex(AdjustParamsActivity.bitrates, EditMainActivity.exportBitrate)]
        qualityWheel?.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int) {
                val info: VideoInfo? = EditMainActivity.pendingVideoInfo
                // Only the static field changes here; no callback is fired for bitrate, unlike
                // format.
                EditMainActivity.exportBitrate = AdjustParamsActivity.bitrates[selectedIndex - 1]
            }
        })

        sampleWheel?.setItems(AdjustParamsActivity.sampleRateLabels)
        sampleWheel?.setSeletion(findIndex(AdjustParamsActivity.sampleRates, EditMainActivity.exportSampleRate))
        EditMainActivity.exportSampleRate =
            AdjustParamsActivity.sampleRates[findIndex(AdjustParamsActivity.sampleRates, EditMainActivity.exportSampleRate)]
        sampleWheel?.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int) {
                val info: VideoInfo? = EditMainActivity.pendingVideoInfo
                // As with bitrate, the sample rate is stored but not reported to the callback.
                EditMainActivity.exportSampleRate = AdjustParamsActivity.sampleRates[selectedIndex - 1]
            }
        })
    }

    /**
     * Every close path comes through here: save, header, outside touch and any external call.
     */
    override fun dismiss() {
        if (!confirmed) {
            callback.onCancel()
        }
        super.dismiss()
    }

    private inner class PopupClickListener(
        private val popupWindow: PopupWindow,
        private val type: Int
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (type) {
                0 -> {
                    // The guard keeps repeated taps from firing onConfirm twice, and setting the
                    // flag before dismiss stops onCancel from following.
                    if (!confirmed) {
                        confirmed = true
                        callback.onConfirm()
                    }
                    popupWindow.dismiss()
                }
                1 -> {
                    popupWindow.dismiss()
                }
            }
        }

    }

    /**
     * Sets both buttons explicitly, so exactly one stays checked even if they are not grouped
     * directly under the RadioGroup.
     */
    private class AudioChannelListener: RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            val singleBtn: RadioButton? = group?.findViewById(R.id.rb_single_channel)
            val doubleBtn: RadioButton? = group?.findViewById(R.id.rb_double_channel)
            when(checkedId) {
                R.id.rb_single_channel -> {
                    singleBtn?.isChecked = true
                    doubleBtn?.isChecked = false
                }
                R.id.rb_double_channel -> {
                    singleBtn?.isChecked = false
                    doubleBtn?.isChecked = true
                }
            }
        }
    }

    /**
     * Returns the first index whose numeric value is at least value, or the last index when all
     * are smaller; for an empty list, this is -1.
     */
    fun findIndex(list: ArrayList<*>, value: Int): Int {
        for (i in list.indices) {
            if (value <= (list[i] as Number).toInt()) return i
        }
        return list.size - 1
    }

    /**
     * onFormatSelected fires on each format wheel change, followed by exactly one of onConfirm or
     * onCancel when the popup closes.
     */
    interface IExportCallback {
        fun onFormatSelected(format: AudioFormat)
        fun onConfirm()
        fun onCancel()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

}
