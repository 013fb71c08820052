/*
 * Edits the audio recording parameters on one screen: audio source, format, sample rate, mono or
 * stereo, mic and internal volume, bluetooth recording and three on/off processing options. Each
 * change goes into the ScrSettingDataHelper singleton, and some also into SharePrefHelper, while
 * the matching view is redrawn. applyFormat, applySampleRate, applyStereo and applyBluetooth share
 * one rule. Bluetooth stays on only with format 1, 8000 Hz and mono, so leaving any of those turns
 * it off and turning it on forces all three. onCreate looks up the views, loads stored values and
 * then attaches listeners. onDestroy resets the card model position and posts an
 * UpdateCustomParamsEvent.
 */
package com.garlerix.screen.record.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.event.UpdateCustomParamsEvent
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.recorder.manager.ScrSettingDataUtils
import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.settings.UMSettingsManager
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback
import com.garlerix.screen.record.ui.view.SingleChoiceLayout
import com.garlerix.screen.record.utils.AppLogUtils
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * The public view fields and apply methods are also used by the separate callback classes, which
 * receive this activity in their constructors.
 */
class CustomParamsActivity : BaseActivity() {

    companion object {
        private const val TAG = "CustomParamsActivity"

        /**
         * Read by PlayerControlClickListener's skip-mute action, which does nothing else with it.
         */
        @JvmField
        val MSG_START_TRANSFORM = IntArray(0)

        /**
         * Sample rates in Hz, one per sample seek bar position: index 0 is 8000 and index 8, the
         * bar's max, is 128000. Progress values are used directly as indexes, so the bar's max
         * must stay at the last index.
         */
        val sampleRates = intArrayOf(
            8000, 11025, 16000, 22050,
            32000, 44100, 48000, 96000,
            128000
        )

        /**
         * Shared options for the noise, echo and gain settings, kept in insertion order: device
         * default (code -1), on (1) and off (0). Titles are read from string resources once, when
         * the class is initialized.
         */
        val presetItems: LinkedHashSet<ItemCore<*>> = run {
            val result = LinkedHashSet<ItemCore<*>>()
            
            result.add(ItemCore(-1, -1, UIUtils.getString(R.string.device_default), ""))

            result.add(ItemCore(1, 1, UIUtils.getString(R.string.trun_on), ""))
            result.add(ItemCore(0, 0, UIUtils.getString(R.string.trun_off), ""))
            
            result
        }

        /**
         * Linear search of presetItems by code that returns the first match, or null for any code
         * other than -1, 0 and 1. Example: 0 gives the off item.
         */
        fun findItemByCode(target: Int): ItemCore<*>? {
            val items = presetItems
            for (item in items) {
                if (item.code == target) {
                    return item
                }
            }
            return null
        }
    }

    /**
     * View references stay null until onCreate looks them up; the methods that use !! on
     * formatChoice or bluetoothSwitch need onCreate to have run first.
     */
    var micLayout: RelativeLayout? = null
    var micVolumeText: TextView? = null
    var micSeekBar: SeekBar? = null
    var internalLayout: RelativeLayout? = null
    var internalVolumeText: TextView? = null
    var internalSeekBar: SeekBar? = null
    /**
     * Volumes in dB, kept in -30..30 by the seek bars, whose progress 0..60 is this value plus 30.
     */
    var micVolumeDb = 0
    var internalVolumeDb = 0
    var bluetoothLayout: RelativeLayout? = null
    var bluetoothSwitch: ImageView? = null
    var skipMuteLayout: RelativeLayout? = null
    var denoiseLayout: LinearLayout? = null
    var denoiseText: TextView? = null
    var echoLayout: LinearLayout? = null
    var echoText: TextView? = null
    var gainLayout: LinearLayout? = null
    var gainText: TextView? = null
    var backButton: ImageView? = null
    var resetButton: TextView? = null
    var originChoice: SingleChoiceLayout? = null
    var formatChoice: SingleChoiceLayout? = null
    var sampleSeekBar: SeekBar? = null
    var sampleText: TextView? = null
    var channelLayout: RelativeLayout? = null
    var channelSwitch: ImageView? = null
    var volumeGainLayout: LinearLayout? = null
    var micGainText: TextView? = null
    var internalGainText: TextView? = null

    /**
     * Stores the format, marks it in the format choice, and turns bluetooth off for any format
     * other than 1. With format 1 bluetooth keeps its state, which lets applyBluetooth(true) call
     * this without switching itself back off.
     */
    fun applyFormat(newFormat: Int) {
        ScrSettingDataHelper.getInstance().setAudioFormat(newFormat)
        formatChoice!!.setSelectedCode(newFormat)
        formatChoice!!.updateSelection()
        if (newFormat != 1) {
            applyBluetooth(false)
        }
    }

    /**
     * Redraws the sample views, stores the rate, and turns bluetooth off for any rate but 8000;
     * for example 44100 is stored and bluetooth is cleared.
     */
    fun applySampleRate(targetSampleRate: Int) {
        updateSampleView(targetSampleRate)
        ScrSettingDataHelper.getInstance().setAudioSampleRate(targetSampleRate)
        if (targetSampleRate != 8000) {
            applyBluetooth(false)
        }
    }

    /**
     * The stereo flag is stored before updateSampleView so the redrawn bit rate uses the new
     * channel count; enabling stereo turns bluetooth off, disabling leaves it as it is.
     */
    fun applyStereo(enabled: Boolean) {
        channelSwitch?.setSelected(enabled)
        ScrSettingDataHelper.getInstance().stereo = enabled
        SharePrefHelper.getInstance().putBoolean("rec_audio_is_stereo", enabled)
        updateSampleView(ScrSettingDataHelper.getInstance().audioSampleRate)
        if (enabled) {
            applyBluetooth(false)
        }
    }

    /**
     * Turning on forces format 1, 8000 Hz and mono first. Each of those values passes its own
     * bluetooth check, so none of the three calls turns bluetooth back off before the flag and
     * switch are set. Turning off only clears the flag and switch and leaves format, rate and
     * channels as they are.
     */
    fun applyBluetooth(enabled: Boolean) {
        if (enabled) {
            applyFormat(1)
            applySampleRate(8000)
            applyStereo(false)
            ScrSettingDataHelper.getInstance().setBluetoothRecord(true)
            bluetoothSwitch!!.setSelected(true)
        } else {
            bluetoothSwitch!!.setSelected(false)
            ScrSettingDataHelper.getInstance().setBluetoothRecord(false)
        }
    }

    /**
     * Each of the three stored codes is looked up in presetItems; a code with no match sets the
     * text to null, leaving the view empty.
     */
    fun refreshDenoiseTexts() {
        denoiseText?.let { view ->
            val item = findItemByCode(
                ScrSettingDataHelper.getInstance().noiseSuppression
            )
            view.text = item?.title
        }
        echoText?.let { view ->
            val item = findItemByCode(
                ScrSettingDataHelper.getInstance().acousticEcho
            )
            view.text = item?.title
        }
        gainText?.let { view ->
            val item = findItemByCode(
                ScrSettingDataHelper.getInstance().automaticGain
            )
            view.text = item?.title
        }
    }

    /**
     * Formats the gain with a sign, e.g. 5 as "+5", 0 as "0", -3 as "-3", and writes the same
     * value into both the mic and the internal gain texts.
     */
    fun updateVolumeGainText(value: Int) {
        val formatted = if (value > 0) {
            "+$value"
        } else if (value == 0) {
            "0"
        } else {
            "-${-value}"
        }
        micGainText?.let { view ->
            val formatStr = UIUtils.getString(R.string.audio_mic_volume_format)
            val text = formatStr.format(formatted)
            view.text = text
        }
        internalGainText?.let { view ->
            val formatStr = UIUtils.getString(R.string.audio_internal_volume_format)
            val text = formatStr.format(formatted)
            view.text = text
        }
    }

    /**
     * Audio type 0 shows both volume rows, 1 only the mic row, 2 only the internal row; any other
     * value leaves visibility as it was.
     */
    fun updateMicVisibility() {
        when (ScrSettingDataHelper.getInstance().audioType) {
            0 -> {
                micLayout?.visibility = View.VISIBLE
                internalLayout?.visibility = View.VISIBLE
            }
            1 -> {
                micLayout?.visibility = View.VISIBLE
                internalLayout?.visibility = View.GONE
            }
            2 -> {
                micLayout?.visibility = View.GONE
                internalLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Colours the mic dB text by magnitude: above 22 uses color_F44336, above 10 uses
     * color_FF9800, and anything else uses gray_201A19. It then writes the value with a sign and
     * stores it in ScrSettingDataHelper and SharePrefHelper. Example: -15 has magnitude 15, gets
     * color_FF9800 and shows "-15". It runs on every progress change, so each step of a drag is
     * saved.
     */
    fun updateMicVolume() {
        if (Math.abs(micVolumeDb) > 22) {
            micVolumeText?.setTextColor(UIUtils.getColor(R.color.color_F44336))
        } else if (Math.abs(micVolumeDb) > 10) {
            micVolumeText?.setTextColor(UIUtils.getColor(R.color.color_FF9800))
        } else {
            micVolumeText?.setTextColor(UIUtils.getColor(R.color.gray_201A19))
        }
        val formatted = if (micVolumeDb > 0) {
            "+$micVolumeDb"
        } else if (micVolumeDb == 0) {
            "0"
        } else {
            "-${-micVolumeDb}"
        }
        micVolumeText?.let { view ->
            val formatStr = UIUtils.getString(R.string.audio_volume_format)
            val text = formatStr.format(formatted)
            view.text = text
        }
        ScrSettingDataHelper.getInstance().let { helper ->
            helper.audioVolumeDb = micVolumeDb
            SharePrefHelper.getInstance().putInt(
                helper.audioVolumeDb,
                "key_audio_volume_db"
            )
        }
    }

    /**
     * Same steps as updateMicVolume for the internal volume, stored under
     * key_audio_internal_volume_db.
     */
    fun updateInternalVolume() {
        if (Math.abs(internalVolumeDb) > 22) {
            internalVolumeText?.setTextColor(UIUtils.getColor(R.color.color_F44336))
        } else if (Math.abs(internalVolumeDb) > 10) {
            internalVolumeText?.setTextColor(UIUtils.getColor(R.color.color_FF9800))
        } else {
            internalVolumeText?.setTextColor(UIUtils.getColor(R.color.gray_201A19))
        }
        val formatted = if (internalVolumeDb > 0) {
            "+$internalVolumeDb"
        } else if (internalVolumeDb == 0) {
            "0"
        } else {
            "-${-internalVolumeDb}"
        }
        internalVolumeText?.let { view ->
            val formatStr = UIUtils.getString(R.string.audio_volume_format)
            val text = formatStr.format(formatted)
            view.text = text
        }
        ScrSettingDataHelper.getInstance().let { helper ->
            helper.internalVolumeDb = internalVolumeDb
            SharePrefHelper.getInstance().putInt(
                helper.internalVolumeDb,
                "key_audio_internal_volume_db"
            )
        }
    }

    /**
     * Moves the sample bar to the rate's index and shows the rate in kHz with a bit rate in kbps
     * of value × 16, or × 32 when stereo. Example: 44100 mono puts the bar at 5 and passes 44.1
     * and 705.6 to ScrUtils.formatFloat.
     */
    fun updateSampleView(value: Int) {
        sampleSeekBar?.let { seekBar ->
            // Position of the rate in sampleRates, 0 when it is not listed
            val rateCount = 9
            var index = 0
            for (i in 0 until rateCount) {
                if (sampleRates[i] == value) {
                    index = i
                    break
                }
            }
            seekBar.progress = index
        }
        var bitRate = value * 16
        // Reads the stored stereo flag, so callers must set it before calling, as applyStereo
        // does.
        if (ScrSettingDataHelper.getInstance().stereo) {
            bitRate = value * 32
        }
        sampleText?.let { view ->
            val formatStr = UIUtils.getString(R.string.audio_sample_view)
            val sampleKHz = ScrUtils.formatFloat((value / 1000f).toFloat())
            val kbps = ScrUtils.formatFloat((bitRate / 1000f).toFloat())
            val formatted = formatStr.format(sampleKHz, kbps)
            view.text = formatted
        }
    }

    /**
     * Each seek bar's range and starting progress are set before its listener is attached, so
     * loading stored values does not fire the change callbacks.
     */
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.activity_custom_params)

        backButton = findViewById(R.id.iv_back)
        resetButton = findViewById(R.id.tv_reset_params)
        originChoice = findViewById(R.id.rl_audio_origin)
        formatChoice = findViewById(R.id.rl_audio_format)
        sampleText = findViewById(R.id.tv_audio_sample)
        sampleSeekBar = findViewById(R.id.sb_audio_sample)
        channelLayout = findViewById(R.id.rl_audio_channel)
        channelSwitch = findViewById(R.id.iv_sw_channel)
        volumeGainLayout = findViewById(R.id.ll_audio_volume_gain)
        micGainText = findViewById(R.id.tv_audio_mic_volume_gain)
        internalGainText = findViewById(R.id.tv_audio_internal_volume_gain)
        micLayout = findViewById(R.id.rl_audio_mic)
        micVolumeText = findViewById(R.id.tv_mic_volume_db)
        micSeekBar = findViewById(R.id.sb_audio_mic)
        internalLayout = findViewById(R.id.rl_audio_internal)
        internalVolumeText = findViewById(R.id.tv_internal_volume_db)
        internalSeekBar = findViewById(R.id.sb_audio_internal)
        bluetoothLayout = findViewById(R.id.rl_audio_bluetooth)
        bluetoothSwitch = findViewById(R.id.iv_sw_bluetooth)
        skipMuteLayout = findViewById(R.id.rl_audio_skip_mute)
        val skipMuteSwitch = findViewById<ImageView>(R.id.iv_sw_skip_mute)
        denoiseLayout = findViewById(R.id.ll_audio_denoise)
        denoiseText = findViewById(R.id.tv_audio_denoise)
        echoLayout = findViewById(R.id.ll_audio_echo)
        echoText = findViewById(R.id.tv_audio_echo)
        gainLayout = findViewById(R.id.ll_automatic_gain)
        gainText = findViewById(R.id.tv_automatic_gain)

        backButton?.setOnClickListener(CustomParamsClickListener(this, 0))
        resetButton?.setOnClickListener(CustomParamsClickListener(this, 1))

        micVolumeDb = ScrSettingDataHelper.getInstance().audioVolumeDb
        internalVolumeDb = ScrSettingDataHelper.getInstance().internalVolumeDb
        // Maps dB to progress by adding 30, e.g. a stored 5 gives progress 35. A stored value
        // outside -30..30 is clamped by the bar, but micVolumeDb keeps the stored value until the
        // bar is moved.
        micSeekBar?.max = 60
        micSeekBar?.progress = micVolumeDb + 30
        internalSeekBar?.max = 60
        internalSeekBar?.progress = internalVolumeDb + 30

        // These calls write the loaded volumes straight back to storage while drawing them.
        updateMicVolume()
        updateInternalVolume()
        updateMicVisibility()

        micSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Logger.d(TAG, "mic onProgressChanged() called;")
                // Progress 20 gives -10 dB. fromUser is not checked, so a programmatic move also
                // stores a new volume.
                micVolumeDb = progress - 30
                updateMicVolume()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Logger.d(TAG, "mic onStartTrackingTouch() called;")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Logger.d(TAG, "mic onStopTrackingTouch() called;")
            }
        })
        internalSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Logger.d(TAG, "Internal onProgressChanged() called;")
                internalVolumeDb = progress - 30
                updateInternalVolume()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Logger.d(TAG, "Internal onStartTrackingTouch() called;")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Logger.d(TAG, "Internal onStopTrackingTouch() called;")
            }
        })

        originChoice?.let { choice ->
            val items = ScrSettingDataUtils.getDialogData("dialog_audio_type")
            choice.bindData(items, object : IOptionDialogCallback<Any> {
                override fun onOptionSelected(selectedItem: ItemCore<*>?) {
                    selectedItem?.let { item ->
                        if ((item.code == 2 || item.code == 0) && Build.VERSION.SDK_INT < 29) {
                            ConfirmDialog(
                                this@CustomParamsActivity,
                                UIUtils.getString(R.string.audio_inner_dialog_title),
                                UIUtils.getString(R.string.audio_inner_dialog_tips),
                                ConfirmDialog.Style.WHITE,
                                object : ICallback {
                                    override fun onCancel() {
                                    }

                                    // Confirming picks a link to open. It uses the URL under a
                                    // fixed key in the UMSettingsManager config JSON, or the
                                    // built-in default when the config is empty, is not valid JSON
                                    // or lacks the key. It then reports an event and opens the
                                    // link with an ACTION_VIEW intent; a failure to parse or start
                                    // it is caught and only printed.
                                    override fun onConfirm() {
                                        Logger.d(TAG, "AudioTypeCommonOptionDialog() 点击事件")
                                        val defaultUrl = "https://item.taobao.com/item.htm?ft=t&id=670942037973"
                                        val config = UMSettingsManager.getInstance().getConfig()
                                        Logger.d("SettingsManager", "isAutoGotoDesktop() called; config : $config")
                                        val configUrl = if (!TextUtils.isEmpty(config)) {
                                            try {
                                                JSONObject(config).optString("earphone_taobao", defaultUrl)
                                            } catch (e: JSONException) {
                                                Logger.e("SettingsManager", e.localizedMessage, e)
                                                defaultUrl
                                            }
                                        } else {
                                            defaultUrl
                                        }
                                        // An empty string from the config also falls back to the
                                        // default URL.
                                        var urlToNavigate = defaultUrl
                                        if (!TextUtils.isEmpty(configUrl)) {
                                            urlToNavigate = configUrl
                                        }
                                        val params = XBEventUtils.commonParams()
                                        params.put("action_type", "earPhone_url")
                                        AppLogUtils.onEvent("audio_type_dialog", params)
                                        XBEventUtils.reportEvent("audio_type_dialog", params)
                                        if (!TextUtils.isEmpty(urlToNavigate)) {
                                            Logger.d(TAG, "url 不为空，进行跳转")
                                            try {
                                                val uri = Uri.parse(urlToNavigate)
                                                val intent = Intent().apply {
                                                    action = "android.intent.action.VIEW"
                                                    data = uri
                                                }
                                                startActivity(intent)
                                            } catch (th: Throwable) {
                                                th.printStackTrace()
                                            }
                                        }
                                    }
                                }
                            ).show()
                        } else {
                            // Source 0 cannot stay stereo: switching to it forces mono through
                            // applyStereo, which also redraws the bit rate, and shows a toast.
                            if (item.code == 0 && ScrSettingDataHelper.getInstance().stereo) {
                                this@CustomParamsActivity.applyStereo(false)
                                XBToast.makeToast(
                                    this@CustomParamsActivity,
                                    0,
                                    UIUtils.getString(R.string.internal_mic_only_single_channel)
                                ).show()
                            }

                            val helper = ScrSettingDataHelper.getInstance()
                            // Negative codes are not stored
                            if (item.code >= 0) {
                                helper.audioType = item.code
                                SharePrefHelper.getInstance().putInt(helper.audioType, "rec_audio_type")
                            }
                            // The choice view is marked even for a negative code that was not
                            // stored.
                            originChoice!!.setSelectedCode(item.code)
                            originChoice!!.updateSelection()
                            updateMicVisibility()
                        }
                    }
                }
            })
        }

        // A format other than 1 with a stored rate above 48000 needs confirmation. Confirming
        // lowers the rate to 48000 and then applies the format. Cancelling calls neither, so both
        // settings stay as they were.
        formatChoice?.let { choice ->
            val items = ScrSettingDataUtils.getDialogData("dialog_audio_format")
            choice.bindData(items, object : IOptionDialogCallback<Any> {
                override fun onOptionSelected(selectedItem: ItemCore<*>?) {
                    selectedItem?.let { item ->
                        if (item.code != 1 && ScrSettingDataHelper.getInstance().audioSampleRate > 48000) {
                            ConfirmDialog(
                                this@CustomParamsActivity,
                                UIUtils.getString(R.string.audio_format),
                                UIUtils.getString(R.string.audio_format_not_sample),
                                ConfirmDialog.Style.WHITE,
                                object : ICallback {
                                    override fun onCancel() {
                                    }

                                    override fun onConfirm() {
                                        applySampleRate(48000)
                                        applyFormat(item.code)
                                    }
                                }
                            ).show()
                        } else {
                            applyFormat(item.code)
                        }
                    }
                }
            })
        }

        channelSwitch?.setSelected(ScrSettingDataHelper.getInstance().stereo)
        channelLayout?.setOnClickListener(CustomParamsClickListener(this, 2))
        // Max 8 is the last index of sampleRates; the listener below uses progress as an index.
        sampleSeekBar?.max = 8
        updateSampleView(ScrSettingDataHelper.getInstance().audioSampleRate)
        sampleSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Dragging only redraws the text and bar; the rate is stored when tracking stops.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Logger.d(TAG, "onProgressChanged() called;")
                val selectedRate = sampleRates[progress]
                updateSampleView(selectedRate)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Logger.d(TAG, "onStopTrackingTouch() called;")
                seekBar?.let { bar ->
                    val selectedRate = sampleRates[bar.progress]
                    if (selectedRate > 48000 && ScrSettingDataHelper.getInstance().audioFormat != 1) {
                        ConfirmDialog(
                            this@CustomParamsActivity,
                            UIUtils.getString(R.string.audio_sample),
                            UIUtils.getString(R.string.audio_sample_not_support_format),
                            ConfirmDialog.Style.WHITE,
                            object : ICallback {
                                override fun onCancel() {
                                    // Move the bar back to the stored sample rate, 0 when it is not listed
                                    val rateCount = 9
                                    var index = 0
                                    val lastRate = ScrSettingDataHelper.getInstance().audioSampleRate
                                    for (i in 0 until rateCount) {
                                        if (sampleRates[i] == lastRate) {
                                            index = i
                                            break
                                        }
                                    }
                                    // Moving the bar fires onProgressChanged, which redraws the
                                    // text for the restored rate.
                                    sampleSeekBar?.progress = index
                                }

                                override fun onConfirm() {
                                    // applyFormat(1) keeps bluetooth, but the rate here is above
                                    // 48000, so applySampleRate turns it off.
                                    applyFormat(1)
                                    applySampleRate(selectedRate)
                                }
                            }
                        ).show()
                    } else {
                        // Rates of 48000 or less, or any rate when the format is already 1, are
                        // stored at once.
                        applySampleRate(selectedRate)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Logger.d(TAG, "onProgressChanged() called;")
            }
        })

        // Gain texts start from the stored mic volume, the same value that VolumeGainCallback and
        // updateMicVolume write.
        updateVolumeGainText(ScrSettingDataHelper.getInstance().audioVolumeDb)
        volumeGainLayout?.setOnClickListener(CustomParamsClickListener(this, 3))
        bluetoothLayout?.setOnClickListener(CustomParamsClickListener(this, 4))
        skipMuteLayout?.setOnClickListener(PlayerControlClickListener(2))

        // Each row passes a different index to CustomParamsClickListener.
        denoiseLayout?.setOnClickListener(CustomParamsClickListener(this, 5))
        echoLayout?.setOnClickListener(CustomParamsClickListener(this, 6))
        gainLayout?.setOnClickListener(CustomParamsClickListener(this, 7))

        refreshDenoiseTexts()
        // Nothing above changes the bluetooth flag, so the switch shows the value stored before
        // the screen opened.
        bluetoothSwitch!!.setSelected(ScrSettingDataHelper.getInstance().bluetoothRecord)
    }

    /**
     * On leaving the screen, resets the card model position and posts an UpdateCustomParamsEvent
     * on the default EventBus for subscribers.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "onDestroy() called;")
        ScrSettingDataHelper.getInstance().resetCardModelPosition()
        EventBus.getDefault().post(UpdateCustomParamsEvent())
    }
}
