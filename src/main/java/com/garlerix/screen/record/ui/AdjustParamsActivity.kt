/*
 * Lets the user set volume, bitrate, sample rate and channel mode for one audio file before it is
 * processed. The file arrives through the static videoInfo that createIntent sets, not through
 * Intent extras, so createIntent must run before the activity starts, and onCreate closes the
 * screen at once if it is null. onCreate pauses playback, preselects the channel from the info,
 * and snaps the file's bitrate and sample rate onto the fixed tables with findNearestIndex.
 * Listeners then keep volume, bitrate and sampleRate current, while the channel, back and confirm
 * clicks go to AdjustParamsClickListener with codes 0 to 3.
 */
package com.garlerix.screen.record.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.view.WheelView
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.sound.record.R
import java.util.Locale

class AdjustParamsActivity : BaseActivity() {

    companion object {

        /**
         * One upper-case extension name per listed format, in the order written here.
         */
        val formatNames = arrayListOf(
            AudioFormat.AAC.getExtension(false).uppercase(Locale.ROOT),
            AudioFormat.MP3.getExtension(false).uppercase(),
            AudioFormat.M4A.getExtension(false).uppercase(),
            AudioFormat.WAV.getExtension(false).uppercase(),
            AudioFormat.WMA.getExtension(false).uppercase(),
            AudioFormat.FLAC.getExtension(false).uppercase(),
            AudioFormat.OGG.getExtension(false).uppercase(),
            AudioFormat.AU.getExtension(false).uppercase(),
            AudioFormat.AIFF.getExtension(false).uppercase(),
            AudioFormat.AIF.getExtension(false).uppercase(),
            AudioFormat.RA.getExtension(false).uppercase(),
            AudioFormat.RM.getExtension(false).uppercase(),
            AudioFormat.AC3.getExtension(false).uppercase(),
            AudioFormat.OPUS.getExtension(false).uppercase(),
            AudioFormat.MP2.getExtension(false).uppercase(),
            AudioFormat.CAF.getExtension(false).uppercase(),
            AudioFormat.WV.getExtension(false).uppercase(),
            AudioFormat.OGA.getExtension(false).uppercase(),
            AudioFormat.W64.getExtension(false).uppercase(),
            AudioFormat.VOC.getExtension(false).uppercase(),
            AudioFormat.SPX.getExtension(false).uppercase(),
            AudioFormat.IRCAM.getExtension(false).uppercase(),
        )

        /**
         * Bitrate choices in kb/s, ascending; bitrateLabels and the bitrate wheel are indexed in
         * step with this list, so all three must keep the same length and order.
         */
        val bitrates = arrayListOf(48, 96, 128, 192, 256, 320)

        /**
         * Label i pairs a quality string with bitrates[i], so the wheel text and the stored value
         * always come from the same index.
         */
        val bitrateLabels = arrayListOf(
            "${UIUtils.getString(R.string.audio_quality_1)} ${bitrates[0]}(Kb/s)",
            "${UIUtils.getString(R.string.audio_quality_2)}  ${bitrates[1]}(Kb/s)",
            "${UIUtils.getString(R.string.audio_quality_3)} ${bitrates[2]}(Kb/s)",
            "${UIUtils.getString(R.string.audio_quality_4)} ${bitrates[3]}(Kb/s)",
            "${UIUtils.getString(R.string.audio_quality_5)} ${bitrates[4]}(Kb/s)",
            "${UIUtils.getString(R.string.audio_quality_6)} ${bitrates[5]}(Kb/s)",
        )

        private val audioFormats = AudioFormat.ALL

        /**
         * Sample rates in Hz, ascending, which findNearestIndex relies on to return the first rate
         * at or above the file's rate.
         */
        val sampleRates = arrayListOf(8000, 11025, 16000, 22050, 32000, 44100, 48000)
        val sampleRateLabels = arrayListOf(
            "${sampleRates[0]} Hz",
            "${sampleRates[1]} Hz",
            "${sampleRates[2]} Hz",
            "${sampleRates[3]} Hz",
            "${sampleRates[4]} Hz",
            "${sampleRates[5]} Hz",
            "${sampleRates[6]} Hz",
        )


        /**
         * Static, so it outlives any one activity instance and holds whatever info was passed to
         * createIntent last; TrySaveCallback reads it too.
         */
        @JvmField
        var videoInfo: VideoInfo? = null

        /**
         * The info is stored in the static field as a side effect rather than packed into the
         * Intent; NEW_TASK lets a context that is not an activity start this screen.
         */
        fun createIntent(context: Context, info: VideoInfo): Intent {
            return Intent(context, AdjustParamsActivity::class.java).apply {
                videoInfo = info
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        // Index of the first value not below target, or the last index if none is.
        private fun findNearestIndex(list: ArrayList<Int>, target: Int): Int {
            // For target 200 in bitrates the loop stops at 256, index 4; for 400 nothing qualifies
            // and index 5 (320) is returned.
            for (i in list.indices) {
                if (target <= list[i]) {
                    return i
                }
            }

            return list.size - 1
        }
    }


    private var backView: ImageView? = null
    private var audioNameView: TextView? = null
    private var volumeBar: SeekBar? = null
    private var volumeLabel: TextView? = null
    private var bitrateWheel: WheelView? = null
    private var sampleRateWheel: WheelView? = null
    private var confirmView: TextView? = null
    /**
     * Internal rather than private so other classes in the module can reach these views.
     */
    internal var singleChannelView: TextView? = null
    internal var doubleChannelView: TextView? = null


    private val handler = Handler(Looper.getMainLooper())

    /**
     * Percent from 0 to 200, bounded by the seek bar's max; 100 is the starting value.
     */
    internal var volume = 100
    /**
     * Defaults only; onCreate overwrites bitrate and sampleRate with values snapped from
     * videoInfo.
     */
    internal var bitrate = 256
    internal var sampleRate = 44100


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_adjust_params)

        // Without the shared info there is nothing to edit, so the screen closes before any view
        // is looked up.
        if (videoInfo == null) {
            finish()
            return
        }

        PlayerManager.pausePlay()

        backView = findViewById(R.id.iv_back)
        confirmView = findViewById(R.id.tv_ok)
        bitrateWheel = findViewById(R.id.wv_audio_quality)
        sampleRateWheel = findViewById(R.id.wv_audio_sample)
        audioNameView = findViewById(R.id.tv_audio_name)
        singleChannelView = findViewById(R.id.tv_single_channel)
        doubleChannelView = findViewById(R.id.tv_double_channel)
        volumeBar = findViewById(R.id.sb_volume)
        volumeLabel = findViewById(R.id.tv_volume)

        // A height of 2 selects the double channel view; any other value selects single.
        if (videoInfo?.height == 2) {
            singleChannelView?.isSelected = false
            doubleChannelView?.isSelected = true
        } else {
            singleChannelView?.isSelected = true
            doubleChannelView?.isSelected = false
        }
        // Codes 0 and 1 stand for single and double channel; 2 and 3 below stand for back and
        // confirm.
        singleChannelView?.setOnClickListener(AdjustParamsClickListener(this, 0))
        doubleChannelView?.setOnClickListener(AdjustParamsClickListener(this, 1))

        volumeBar?.max = 200
        volumeBar?.progress = volume
        volumeBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // fromUser is ignored, so volume follows every change; the listener is attached after
            // the initial progress is set, so that first value does not pass through here.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                volume = progress
                volumeLabel?.text = "$progress %"
            }


            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })


        // cachedSize is divided by 1000 to match the kb/s table, so 128000 becomes 128. An audio
        // file's info keeps its sample rate in width.
        bitrate = videoInfo!!.cachedSize / 1000
        sampleRate = videoInfo!!.width
        // The next line repeats the lookup so the stored bitrate equals the entry shown;
        // cachedSize 200000 gives 200, index 4, and bitrate 256.
        bitrateWheel?.setItems(bitrateLabels)
        bitrateWheel?.setSeletion(findNearestIndex(bitrates, bitrate))
        bitrate = bitrates[findNearestIndex(bitrates, bitrate)]
        bitrateWheel?.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int) {
                // Subtracting one maps the wheel's reported index onto the table, so a reported 1
                // picks 48.
                bitrate = bitrates[selectedIndex - 1]
            }
        })
        sampleRateWheel?.setItems(sampleRateLabels)
        // 44100 lands on index 5 exactly; 45000 moves up to 48000 at index 6, and anything above
        // 48000 also gets the last entry.
        sampleRateWheel?.setSeletion(findNearestIndex(sampleRates, sampleRate))
        sampleRate = sampleRates[findNearestIndex(sampleRates, sampleRate)]
        sampleRateWheel?.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int) {
                sampleRate = sampleRates[selectedIndex - 1]
            }
        })

        audioNameView?.text = IOUtils.getFileName(videoInfo!!.filePath, true)

        // The listener receives this activity, so it can read the fields set above when confirm is
        // pressed.
        backView?.setOnClickListener(AdjustParamsClickListener(this, 2))
        confirmView?.setOnClickListener(AdjustParamsClickListener(this, 3))
    }


    override fun onDestroy() {
        super.onDestroy()
    }


}
