/*
 * Holds the recording settings in one process-wide instance. The nested holder class gives it
 * defaults, runs a one-time audio-type migration, then overwrites each field from shared
 * preferences. Setters and resetToDefaults change a field and write it back under the same key, so
 * memory and storage stay in step. The card-model methods turn these fields into a list: the
 * cached presets first, then one custom model built from the current settings. cardModelPosition
 * indexes that list, and getCurrentCardModel rebuilds the list on every call, falling back to the
 * basic preset when the index is out of range.
 */
package com.garlerix.screen.record.recorder.manager;

import android.media.AudioFormat;
import android.os.Build;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.media.recorder.AudioRecordConfig;
import com.garlerix.screen.record.recorder.model.ItemCore;
import com.garlerix.screen.record.ui.adapter.CardModel;
import com.garlerix.sound.record.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置项数据帮助类
 */
@SuppressWarnings("unchecked")
public class ScrSettingDataHelper {

    private static final String TAG = "ScrSettingDataHelper";

    /**
     * The static block runs when instance is first touched, through getInstance. The defaults
     * assigned first are the same ones passed to the preference reads that follow, so a missing
     * key still leaves a defined value.
     */
    public static final class Singleton {
        public static final ScrSettingDataHelper instance;

        static {
            instance = new ScrSettingDataHelper();
            instance.audioSampleRate = 44100;//默认44100
            instance.stereo = true;//默认双声道
            instance.audioVolumeDb = 0;//默认0
            instance.internalVolumeDb = 0;//默认0
            instance.noiseSuppression = -1;//默认不修改
            instance.acousticEcho = -1; //默认不修改
            instance.automaticGain = -1; //默认不修改
            instance.bluetoothRecord = false;//默认关闭
            instance.cardModels = new ArrayList<>();
            instance.cardModelPosition = 0;
            Logger.d(TAG, "initData() 初始化数据");
            //检测需要的兼容数值
            if (SharePrefHelper.getInstance().getBoolean("rec_compat_audio_type", true)) {
                Logger.d(TAG, "initData() 需要兼容修改值");
                instance.audioType = 1;
                SharePrefHelper.getInstance().putInt(instance.audioType, "rec_audio_type");
                SharePrefHelper.getInstance().putBoolean("rec_compat_audio_type", false);
            }
            //同步数据
            instance.audioType = SharePrefHelper.getInstance().getInt(1, "rec_audio_type");
            instance.isPreviewEnabled = SharePrefHelper.getInstance().getBoolean("rec_switch_preview", true);
            SharePrefHelper.getInstance().getBoolean("rec_switch_float_view", true);
            instance.isShakeEnabled = SharePrefHelper.getInstance().getBoolean("rec_switch_shake", false);
            instance.isScreenOffEnabled = SharePrefHelper.getInstance().getBoolean("rec_switch_screen_off", false);
            instance.isNotifyEnabled = SharePrefHelper.getInstance().getBoolean("rec_switch_notify", true);
            // Stores a countdown option id, not seconds. ScrSettingDataUtils.getCurrentCountDown
            // maps the id to its entry.
            instance.countDown = SharePrefHelper.getInstance().getInt(1, "rec_count_down");
            instance.muteStopDuration = SharePrefHelper.getInstance().getInt(-1, "rec_mute_stop_duration_s");
            instance.audioFormat = SharePrefHelper.getInstance().getInt(0, "rec_audio_format");
            instance.audioSampleRate = SharePrefHelper.getInstance().getInt(44100, "rec_audio_sample");
            instance.stereo = SharePrefHelper.getInstance().getBoolean("rec_audio_is_stereo", true);
            instance.audioVolumeDb = SharePrefHelper.getInstance().getInt(0, "key_audio_volume_db");
            instance.internalVolumeDb = SharePrefHelper.getInstance().getInt(0, "key_audio_internal_volume_db");
            instance.noiseSuppression = SharePrefHelper.getInstance().getInt(-1, "key_enable_noise_suppression");
            instance.acousticEcho = SharePrefHelper.getInstance().getInt(-1, "key_enable_acoustic_echo");
            instance.automaticGain = SharePrefHelper.getInstance().getInt(-1, "key_enable_automatic_gain");
            instance.bluetoothRecord = SharePrefHelper.getInstance().getBoolean("key_enable_bluetooth_record", false);
            instance.language = SharePrefHelper.getInstance().getInt(0, "key_language");
            // The position is restored before any card list exists. It is only checked against the
            // list length when getCurrentCardModel indexes into it.
            instance.cardModelPosition = SharePrefHelper.getInstance().getInt(0, "record_card_model_position");
        }
    }

    /**
     * 获取单例
     */
    public static ScrSettingDataHelper getInstance() {
        return Singleton.instance;
    }

    /***************************** 设置卡片模式 *****************************/

    /**
     * 默认预设 卡片模式 必须放在第一个
     */
    public static final CardModel defaultCardModel = new CardModel(
            UIUtils.getString(R.string.recording_basic_model), UIUtils.getString(R.string.recording_basic_model_tips),
            R.drawable.ic_model_8,
            new AudioRecordConfig(
                    AudioRecordConfig.RecordFormat.MP3,
                    AudioFormat.CHANNEL_IN_MONO,//单声道
                    44100,
                    1,//麦克风
                    6));
    /**
     * 卡片模式 列表
     */
    public ArrayList cardModels;

    /**
     * 卡片模式当前位置
     */
    public int cardModelPosition;

    /**
     * 设置当前卡片模式
     */
    public final void setCardModelPosition(int position) {
        // No range check. An out-of-range position is still stored, and getCurrentCardModel then
        // falls back to defaultCardModel.
        this.cardModelPosition = position;
        SharePrefHelper.getInstance().putInt(this.cardModelPosition, "record_card_model_position");
    }

    /**
     * 重置卡片模式到自定义模式
     */
    public final void resetCardModelPosition() {
        // The custom model is always appended right after the presets, so an index equal to the
        // preset count selects it. That is 6 on API 29 and above and 5 below, because the internal
        // preset is only added there.
        this.cardModelPosition = getPresetCardModels().size();
        SharePrefHelper.getInstance().putInt(this.cardModelPosition, "record_card_model_position");
    }

    /**
     * 构建录制数据
     *
     * @return 返回数据列表
     */
    public final ArrayList<CardModel> buildCardModelList() {
        //复制预设值
        List presetList = this.getPresetCardModels();
        // Copies the presets so that adding the custom entry does not grow the cached cardModels
        // list.
        ArrayList list = new ArrayList(presetList);
        //构建自定义模式
        String name = UIUtils.getString(R.string.recording_custom_model);
        String tips = UIUtils.getString(R.string.recording_custom_model_tips);
        //采样率，单位Hz
        int sampleRate = this.audioSampleRate;
        //是否双声道
        boolean isStereo = this.stereo;
        //音频来源
        int audioSource = ScrSettingDataUtils.getCurrentAudioSource().value;
        //当前选择的音频格式，找不到时用默认格式
        int currFormatId = getInstance().audioFormat;
        // Matches the stored format id against the options and uses the matched option's value.
        // For example, a stored 1 gives value 1 and WAV, while an id with no match keeps the MP3
        // default.
        ItemCore<Integer> formatItem = ScrSettingDataUtils.defaultAudioFormat;
        for (ItemCore<Integer> option : ScrSettingDataUtils.audioFormatOptions) {
            if (option.id == currFormatId) {
                formatItem = option;
                break;
            }
        }
        int audioFormat = formatItem.value;
        AudioRecordConfig.RecordFormat recordFormat = AudioRecordConfig.RecordFormat.MP3;
        if (audioFormat == 0) {
            recordFormat = AudioRecordConfig.RecordFormat.MP3;
        } else if (audioFormat == 1) {
            recordFormat = AudioRecordConfig.RecordFormat.WAV;
        }
        //非wav、pcm格式，采样率最高48000
        if (recordFormat != AudioRecordConfig.RecordFormat.WAV
                && recordFormat != AudioRecordConfig.RecordFormat.PCM
                && sampleRate > 48000) {
            // For example, a stored 96000 Hz becomes 48000 for MP3 but stays 96000 for WAV.
            sampleRate = 48000;
        }
        //声道配置：双声道 CHANNEL_IN_STEREO，单声道 CHANNEL_IN_MONO
        int chanelCount = (isStereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO);

        AudioRecordConfig config = new AudioRecordConfig();
        // This starting bit rate is overwritten further down by sample rate × 16 × channels. For
        // example, 44100 Hz stereo gives 1,411,200 and 48000 Hz mono gives 768,000.
        config.bitRate = 512000;
        config.tag = "";
        config.format = recordFormat;
        config.channelConfig = chanelCount;
        config.encoding = 2;//16位PCM
        config.sampleRate = sampleRate;
        config.audioSource = audioSource;
        config.micVolume = this.audioVolumeDb;
        config.micGain = this.internalVolumeDb;
        config.enabled = this.bluetoothRecord;
        config.noiseSuppression = this.noiseSuppression;
        config.acousticEcho = this.acousticEcho;
        config.automaticGain = this.automaticGain;
        config.extra = null;
        //码率 = 采样率 × 16 × 声道数
        config.bitRate = sampleRate * 16 * (chanelCount == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
        //自定义模式
        list.add(new CardModel(name, tips, R.drawable.ic_model_9, config));

        // Presets come first in their cached order, and the custom model is the last entry.
        return list;
    }

    /**
     * Whether the current card model records internal audio only.
     */
    public final boolean curIsInternalAudioModel() {
        // Source 2 is the id of the internal option in ScrSettingDataUtils.audioSourceOptions.
        // Among the presets only the internal preset uses it; the custom model uses it when
        // audioType is 2.
        return getCurrentCardModel().getRecordConfig().audioSource == 2;
    }

    /**
     * 获取当前卡片模式
     */
    public final CardModel getCurrentCardModel() {
        try {
            // Rebuilds the whole list, including string lookups and a new custom model, on every
            // call. An index past the end throws, and the exception is caught below.
            return (CardModel) buildCardModelList().get(cardModelPosition);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached whenever indexing fails, so callers never get null.
        return defaultCardModel;
    }

    /**
     * 获取所有预设选项，都必须在此方法里面添加不然指针乱套
     */
    public final List getPresetCardModels() {
        // A non-empty list is returned as built. The singleton starts with an empty list, so the
        // first call fills it.
        if (this.cardModels != null && this.cardModels.size() > 0) {
            return this.cardModels;
        }
        // Entry order is what cardModelPosition counts against, so inserting or reordering presets
        // changes which model a saved position selects.
        this.cardModels = new ArrayList();
        //默认模式
        this.cardModels.add(defaultCardModel);
        //音乐模式
        cardModels.add(new CardModel(
                UIUtils.getString(R.string.recording_music_model), UIUtils.getString(R.string.recording_music_model_tips),
                R.drawable.ic_model_1,
                new AudioRecordConfig(
                        AudioRecordConfig.RecordFormat.MP3,
                        AudioFormat.CHANNEL_IN_STEREO,//双声道
                        44100,
                        1,//麦克风
                        0)));
        //标准会议模式
        cardModels.add(new CardModel(
                UIUtils.getString(R.string.recording_conference_model), UIUtils.getString(R.string.recording_conference_model_tips),
                R.drawable.ic_model_4,
                new AudioRecordConfig(
                        AudioRecordConfig.RecordFormat.MP3,
                        AudioFormat.CHANNEL_IN_MONO,//单声道
                        48000,
                        1,//麦克风
                        9)));
        //证据模式
        cardModels.add(new CardModel(
                UIUtils.getString(R.string.recording_evidence_model), UIUtils.getString(R.string.recording_evidence_model_tips),
                R.drawable.ic_model_2,
                new AudioRecordConfig(
                        AudioRecordConfig.RecordFormat.MP3,
                        AudioFormat.CHANNEL_IN_STEREO,//双声道
                        44100,
                        1,//麦克风
                        6)));
        //内录模式
        if (Build.VERSION.SDK_INT >= 29) {
            // Only added on API 29 and above. Every later preset shifts by one: HiFi is index 5
            // there and index 4 below.
            cardModels.add(new CardModel(
                    UIUtils.getString(R.string.recording_internal_model), UIUtils.getString(R.string.recording_internal_model_tips),
                    R.drawable.ic_model_6,
                    new AudioRecordConfig(
                            AudioRecordConfig.RecordFormat.MP3,
                            AudioFormat.CHANNEL_IN_MONO,//单声道
                            44100,
                            2,//内部
                            0)));
        }
        //HiFI模式
        cardModels.add(new CardModel(
                UIUtils.getString(R.string.recording_hifi_model), UIUtils.getString(R.string.recording_hifi_model_tips),
                R.drawable.ic_model_7,
                new AudioRecordConfig(
                        AudioRecordConfig.RecordFormat.WAV,
                        AudioFormat.CHANNEL_IN_STEREO,//双声道
                        128000,
                        1,//麦克风
                        0)));
        // Returns the cached field itself, so callers that modify it change later results.
        return cardModels;
    }

    /***************************** 设置音频类型 *****************************/

    /**
     * 音频来源 id
     */
    public int audioType;

    /***************************** 设置 开关 *****************************/

    /**
     * 开启预览
     */
    public boolean isPreviewEnabled;

    /**
     * 熄屏开关
     */
    public boolean isScreenOffEnabled;

    /**
     * 摇一摇开关 默认关闭
     */
    public boolean isShakeEnabled;

    /***************************** 设置 通知栏开启 *****************************/

    /**
     * 是否启用通知栏显示
     */
    public boolean isNotifyEnabled;

    /***************************** 设置 倒计时 *****************************/

    /**
     * 倒计时选项 id
     */
    public int countDown;

    /***************************** 设置 录音时静音一段时间停止录制音频 *****************************/

    /**
     * 静音时长
     */
    public int muteStopDuration;

    /***************************** 设置 音频格式 *****************************/
    /**
     * 音频格式 0：MP3 1：WAV
     */
    public int audioFormat;

    /***************************** 设置 音频采样率 *****************************/

    /**
     * 音频采样率
     */
    public int audioSampleRate;

    /***************************** 设置 是否为双声道 *****************************/

    /**
     * 是否为双声道
     */
    public boolean stereo;

    /***************************** 设置 音频音量控制 *****************************/

    /**
     * 音频音量
     */
    public int audioVolumeDb;

    /***************************** 设置 内录音量控制 *****************************/

    /**
     * 内录音量
     */
    public int internalVolumeDb;

    /***************************** 设置 是否开启降噪 *****************************/

    /**
     * 是否开启降噪 1：开启 0：关闭 -1：不修改
     */
    public int noiseSuppression;

    /***************************** 设置 是否开启回声消除 *****************************/

    /**
     * 是否开启回声消除 1：开启 0：关闭 -1：不修改
     */
    public int acousticEcho;

    /***************************** 设置 是否开启自动增益控制 *****************************/

    /**
     * 是否开启自动增益控制 1：开启 0：关闭 -1：不修改
     */
    public int automaticGain;

    /***************************** 设置 语言 *****************************/
    /**
     * 语言
     */
    public int language;

    /***************************** 设置 蓝牙设备录音 *****************************/
    /**
     * 是否开启蓝牙设备录音
     */
    public boolean bluetoothRecord;

    /**
     * 重置默认值，部分值不重置
     */
    public final void resetToDefaults() {
        // Resets only the audio settings. Switches, countdown, language, mute duration and card
        // position keep their values.
        this.audioType = 1;
        SharePrefHelper.getInstance().putInt(audioType, "rec_audio_type");

        this.audioVolumeDb = 0;
        SharePrefHelper.getInstance().putInt(audioVolumeDb, "key_audio_volume_db");

        this.internalVolumeDb = 0;
        SharePrefHelper.getInstance().putInt(internalVolumeDb, "key_audio_internal_volume_db");

        this.stereo = true;
        SharePrefHelper.getInstance().putBoolean("rec_audio_is_stereo", stereo);

        // These go through the setters, which also persist the value.
        this.setAudioSampleRate(44100);
        this.setAudioFormat(0);
        this.setBluetoothRecord(false);

        this.acousticEcho = -1;
        SharePrefHelper.getInstance().putInt(acousticEcho, "key_enable_acoustic_echo");

        this.automaticGain = -1;
        SharePrefHelper.getInstance().putInt(automaticGain, "key_enable_automatic_gain");

        this.noiseSuppression = -1;
        SharePrefHelper.getInstance().putInt(noiseSuppression, "key_enable_noise_suppression");
    }

    /**
     * 设置音频格式
     */
    public final void setAudioFormat(int id) {
        // Negative ids are ignored, but there is no upper bound. An id with no matching option
        // makes buildCardModelList fall back to MP3.
        if (id < 0) {
            return;
        }
        this.audioFormat = id;
        SharePrefHelper.getInstance().putInt(this.audioFormat, "rec_audio_format");
    }


    /**
     * 设置音频 采样率
     */
    public final void setAudioSampleRate(int id) {
        // Despite the parameter name, the value is the rate in Hz, stored as given.
        if (id < 0) {
            return;
        }
        this.audioSampleRate = id;
        SharePrefHelper.getInstance().putInt(this.audioSampleRate, "rec_audio_sample");
    }

    /**
     * 设置 蓝牙录音
     */
    public final void setBluetoothRecord(boolean enabled) {
        this.bluetoothRecord = enabled;
        SharePrefHelper.getInstance().putBoolean("key_enable_bluetooth_record", bluetoothRecord);
    }

    /**
     * 设置 开启通知栏显示
     */
    public final void setNotifyEnabled(boolean enabled) {
        // Skips the preference write when the value is unchanged.
        if (isNotifyEnabled == enabled) {
            return;
        }
        this.isNotifyEnabled = enabled;
        SharePrefHelper.getInstance().putBoolean("rec_switch_notify", isNotifyEnabled);
    }

}
