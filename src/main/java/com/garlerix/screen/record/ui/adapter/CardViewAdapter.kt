/*
 * Feeds a ViewPager with one card page per CardModel, filling each layout_card_view from the
 * model's name, tips, drawable and AudioRecordConfig. Each page view is its own key object:
 * instantiateItem adds and returns it, isViewFromObject matches it by equality, destroyItem
 * removes it. Only the card whose name equals the recording_custom_model string gets the pull-down
 * icon and name click listeners and a visible bluetooth row; on other cards those two listeners
 * are cleared. The pager reports its current page to setPrimaryItem, which stores it in
 * primaryItem.
 */
package com.garlerix.screen.record.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.recorder.AudioRecordConfig
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.sound.record.R
import java.util.Locale

class CardViewAdapter(val mContext: Context, val cardList: ArrayList<CardModel>) : PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Holds the page view the pager last passed to setPrimaryItem, and stays null until that first
     * call.
     */
    var primaryItem: View? = null

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int = cardList.size

    /**
     * Returns POSITION_NONE only when the view's tag equals the string "changed", and that makes
     * the pager rebuild the page on notifyDataSetChanged. instantiateItem stores the Int position
     * as the tag, so a new page reports UNCHANGED until other code retags it.
     */
    override fun getItemPosition(`object`: Any): Int {
        return if ("changed" == (`object` as View).tag) POSITION_NONE else POSITION_UNCHANGED
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView: View = inflater.inflate(R.layout.layout_card_view, container, false)
        itemView.tag = position
        val cardModel: CardModel = cardList[position]
        val imageView: ImageView? = itemView.findViewById(R.id.iv_card)
        if (null != imageView)
            imageView.setImageDrawable(UIUtils.getDrawable(cardModel.drawableId))
        val textName: TextView? = itemView.findViewById(R.id.tv_name)
        if (null != textName)
            textName.text = cardModel.name
        val textTips: TextView? = itemView.findViewById(R.id.tv_tips)
        if (null != textTips)
            textTips.text = cardModel.tips
        // One leading dot is dropped before upper-casing, so ".mp3" becomes "MP3". A lone "." is
        // kept as it is, and a null format gives an empty label.
        var format: String = cardModel.recordConfig.format?.extension ?: ""
        if (format.startsWith(".") && format.length > 1)
            format = format.substring(1, format.length)
        val textFormat: TextView? = itemView.findViewById(R.id.tv_format)
        if (null != textFormat)
            textFormat.text = format.uppercase(Locale.ROOT)
        var channel: String = UIUtils.getString(R.string.single_audio_channel)
        val config: AudioRecordConfig = cardModel.recordConfig
        // Only a channel count of exactly 2 switches to the double-channel label; 1, 0 or any
        // other count keeps the single-channel text.
        if (config.channelCount == 2)
            channel = UIUtils.getString(R.string.double_audio_channel)
        val textChannel: TextView? = itemView.findViewById(R.id.tv_channel)
        if (null != textChannel)
            textChannel.text = channel
        val textSample: TextView? = itemView.findViewById(R.id.tv_sample)
        // Rates are shown in thousands. A 44100 sample rate is passed to ScrUtils.formatFloat as
        // 44.1, and a 128000 bit rate as 128.0.
        textSample?.text = String.format(UIUtils.getString(R.string.format_sample_rate),
                        ScrUtils.formatFloat(config.sampleRate / 1000f))
        val textBiteRate: TextView? = itemView.findViewById(R.id.tv_bite_rate)
        textBiteRate?.text = String.format(UIUtils.getString(R.string.format_bite_rate),
                        ScrUtils.formatFloat(config.bitRate / 1000f))
        val imagePullDown: ImageView? = itemView.findViewById(R.id.iv_pull_down)
        val modelName: String = cardModel.name
        if (null != imagePullDown) {
            if (UIUtils.getString(R.string.recording_custom_model) == modelName) {
                Logger.d(TAG, "为自定义模式，展示下拉图标，设置可点击")
                imagePullDown.visibility = View.VISIBLE
                imagePullDown.setOnClickListener(CardClickListener(this, 0))
                val textNameView: TextView? = itemView.findViewById(R.id.tv_name)
                textNameView?.setOnClickListener(CardClickListener(this, 1))
            } else {
                imagePullDown.visibility = View.GONE
                imagePullDown.setOnClickListener(null)
                val textNameView: TextView? = itemView.findViewById(R.id.tv_name)
                textNameView?.setOnClickListener(null)
            }
        }
        val audioOriginText: TextView? = itemView.findViewById(R.id.tv_audio_origin)
        if (null != audioOriginText) {
            val audioSource: Int = config.audioSource
            // Only audio source 2 (internal audio) shows the internal-audio label.
            if (audioSource == 2) {
                audioOriginText.visibility = View.VISIBLE
                audioOriginText.text = UIUtils.getString(R.string.audio_internal)
            } else {
                audioOriginText.visibility = View.GONE
                audioOriginText.text = ""
            }
        }
        val volumeText: TextView? = itemView.findViewById(R.id.tv_volume_db)
        if (null != volumeText) {
            val volume: Int = config.micVolume
            var volumeStr: String? = null
            // Builds a signed label: 5 gives "+5", -3 gives "-3" and 0 gives "0", although a zero
            // volume is then hidden below.
            if (volume > 0) {
                volumeStr = "+" + volume
            } else if (volume == 0) {
                volumeStr = "0"
            } else if (volume < 0) {
                volumeStr = "-" + (-volume)
            }
            volumeText.text = String.format(UIUtils.getString(R.string.audio_type_volume), volumeStr)
            if (volume == 0)
                volumeText.visibility = View.GONE
            else
                volumeText.visibility = View.VISIBLE
        }
        val bluetoothRecordLayout: LinearLayout? = itemView.findViewById(R.id.ll_bluetooth_record)
        if (null != bluetoothRecordLayout) {
            if (UIUtils.getString(R.string.recording_custom_model) == modelName) {
                bluetoothRecordLayout.visibility = View.VISIBLE
            } else {
                bluetoothRecordLayout.visibility = View.GONE
            }
            // This lookup is non-null, so any layout that holds ll_bluetooth_record must also hold
            // iv_sw_bluetooth. Its selected state mirrors config.enabled.
            val bluetoothButton: ImageView = itemView.findViewById(R.id.iv_sw_bluetooth)
            bluetoothButton.isSelected = config.enabled
            // Unlike the pull-down listeners, this one is attached on every card, but the row is
            // visible only on the custom card.
            bluetoothRecordLayout.setOnClickListener(CardClickListener(this, 2))
        }
        // The pager needs the page added to the container here, and the returned view is the key
        // later handed to isViewFromObject, setPrimaryItem and destroyItem.
        container.addView(itemView)
        return itemView
    }

    override fun isViewFromObject(itemView: View, `object`: Any): Boolean = itemView == `object`

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        primaryItem = `object` as View
    }

    companion object {
        const val TAG: String = "CardViewAdapter"
    }
}
