/*
 * Handles taps on the custom recording-parameter screen. Action 0 closes, 1 resets all settings
 * through ScrSettingDataHelper and redraws each control from the reset values, 2 toggles stereo,
 * and 3 opens the volume gain dialog. Action 4 toggles Bluetooth recording, while 5, 6 and any
 * other value open single-choice dialogs for noise suppression, echo and automatic gain. Current
 * values are read from the ScrSettingDataHelper singleton, and the callback given to each dialog
 * applies the user's choice.
 */
package com.garlerix.screen.record.ui

import android.view.View
import android.widget.Toast
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.ui.dialog.CommonOptionDialog
import com.garlerix.screen.record.ui.dialog.SingleChoiceDialog
import com.garlerix.screen.record.ui.dialog.VolumeGainDialog
import com.garlerix.sound.record.R

class CustomParamsClickListener(private val activity: CustomParamsActivity,
                                private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> activity.finish()
            1 -> {
                ScrSettingDataHelper.getInstance().resetToDefaults()

                //降噪
                activity.refreshDenoiseTexts()
                //蓝牙
                activity.applyBluetooth(false)
                //录音类型
                val type = ScrSettingDataHelper.getInstance().audioType
                // A non-negative audio type is written back and persisted under "rec_audio_type";
                // a negative one is still passed to the selector below.
                if (type >= 0) {
                    ScrSettingDataHelper.getInstance().audioType = type
                    SharePrefHelper.getInstance().putInt(ScrSettingDataHelper.getInstance().audioType, "rec_audio_type")
                }
                activity.originChoice!!.setSelectedCode(type)
                activity.originChoice!!.updateSelection()
                //麦克风
                activity.updateMicVisibility()
                //格式
                activity.applyFormat(0)
                //麦克风音量
                var micDb = ScrSettingDataHelper.getInstance().audioVolumeDb
                activity.micVolumeDb = micDb
                // The seek bars are offset by 30, so progress is the dB value plus 30: -30 dB maps
                // to 0 and 0 dB to 30.
                activity.micSeekBar?.progress = micDb + 30

                //内部音量
                micDb = ScrSettingDataHelper.getInstance().internalVolumeDb
                activity.internalVolumeDb = micDb
                activity.internalSeekBar?.progress = micDb + 30

                //应用麦克风音量
                activity.updateMicVolume()
                //设置音量文本
                activity.updateInternalVolume()
                //麦克风音量进度
                activity.updateMicVisibility()
                //声道
                activity.channelSwitch?.isSelected = ScrSettingDataHelper.getInstance().stereo
                //采样率
                activity.updateSampleView(ScrSettingDataHelper.getInstance().audioSampleRate)
            }
            // Switching to stereo is refused with a toast while the setting is mono and audioType
            // is 0; in any other state the stereo flag is simply inverted.
            2 -> if (ScrSettingDataHelper.getInstance().stereo == false && ScrSettingDataHelper.getInstance().audioType == 0) {
                XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.internal_mic_only_single_channel)).show()
            } else {
                activity.applyStereo(!ScrSettingDataHelper.getInstance().stereo)
            }
            3 -> {
                VolumeGainDialog(activity).also { it.callback = VolumeGainCallback(activity) }.show()
            }
            // Switching Bluetooth off happens at once, but switching it on first asks for
            // confirmation, and ResetConfirmCallback acts on the answer.
            4 -> if (activity.bluetoothSwitch!!.isSelected) {
                activity.applyBluetooth(false)
            } else {
                ConfirmDialog(activity,
                        UIUtils.getString(R.string.bluetooth_record_dialog_title),
                        UIUtils.getString(R.string.bluetooth_record_dialog_tips),
                        ConfirmDialog.Style.WHITE, ResetConfirmCallback(activity)).show()
            }
            5 -> {
                // Each option dialog opens on the currently stored value, drawn from the shared
                // CustomParamsActivity.presetItems list.
                val initData =  CommonOptionDialog.CommonData<Int>(UIUtils.getString(R.string.audio_denoise), CustomParamsActivity.presetItems,
                        ScrSettingDataHelper.getInstance().noiseSuppression)
                SingleChoiceDialog(activity,initData, NoiseOptionCallback(activity)).show()
            }
            6 -> {
                val initData =  CommonOptionDialog.CommonData<Int>(UIUtils.getString(R.string.audio_echo), CustomParamsActivity.presetItems,
                        ScrSettingDataHelper.getInstance().acousticEcho)
                SingleChoiceDialog(activity,initData, EchoOptionCallback(activity)).show()
            }
            else -> {
                val initData =  CommonOptionDialog.CommonData<Int>(UIUtils.getString(R.string.automatic_gain), CustomParamsActivity.presetItems,
                        ScrSettingDataHelper.getInstance().automaticGain)
                // Every action above 6 lands here and opens the automatic gain dialog.
                SingleChoiceDialog(activity, initData, GainOptionCallback(activity)).show()
            }
        }
    }
}
