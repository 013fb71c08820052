/*
 * Holds the fixed option sets used by the settings dialogs and maps the ids stored in
 * ScrSettingDataHelper back to option entries. Each set is a LinkedHashSet filled in a static
 * block, so it iterates in insertion order. Each getCurrent method scans its set for the stored id
 * and returns that set's default entry when nothing matches. getDialogData pairs a set with its
 * title string and the currently stored id, keyed by a dialog tag.
 */
package com.garlerix.screen.record.recorder.manager;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.recorder.model.ItemCore;
import com.garlerix.screen.record.ui.dialog.CommonOptionDialog;
import com.garlerix.sound.record.R;

import java.util.LinkedHashSet;

/**
 * 设置项工具数据，只存放静态或固定的数据
 */
@SuppressWarnings("unchecked")
public class ScrSettingDataUtils {

    /**
     * 获取 对话框 数据
     */
    public static CommonOptionDialog.CommonData getDialogData(String tag) {
        // An unknown tag returns null. A null tag makes the string switch throw
        // NullPointerException.
        switch (tag) {
            case "dialog_audio_type":
                return new CommonOptionDialog.CommonData<>(
                        UIUtils.getString(R.string.audio_origin), audioSourceOptions,
                        ScrSettingDataHelper.getInstance().audioType);
            case "dialog_count_down":
                return new CommonOptionDialog.CommonData<>(
                        UIUtils.getString(R.string.settings_option_countdown_title), countDownOptions,
                        ScrSettingDataHelper.getInstance().countDown);
            case "dialog_audio_format":
                return new CommonOptionDialog.CommonData<>(
                        UIUtils.getString(R.string.audio_format), audioFormatOptions,
                        ScrSettingDataHelper.getInstance().audioFormat);
            case "dialog_language":
                return new CommonOptionDialog.CommonData<>(
                        UIUtils.getString(R.string.select_language), languageOptions,
                        ScrSettingDataHelper.getInstance().language);
        }
        return null;
    }

    /**
     * 默认音频来源：麦克风
     */
    public static final ItemCore<Integer> defaultAudioSource = new ItemCore<Integer>(1, 1, UIUtils.getString(R.string.audio_mic), UIUtils.getString(R.string.audio_mic_tips));
    /**
     * 音频来源
     */
    public static final LinkedHashSet<ItemCore<Integer>> audioSourceOptions = new LinkedHashSet<>();

    static {
        // Static initializers run in source order, so defaultAudioSource is already assigned when
        // this block adds it. Moving the block above that field would add null instead.
        Logger.d("ScrSettingDataUtils", "static() 静态方法，初始化配置数据");
        audioSourceOptions.add(new ItemCore<>(0, 0, UIUtils.getString(R.string.audio_internal_out), UIUtils.getString(R.string.audio_internal_out_tips)));
        //默认麦克风
        audioSourceOptions.add(defaultAudioSource);
        audioSourceOptions.add(new ItemCore<>(2, 2, UIUtils.getString(R.string.audio_internal), UIUtils.getString(R.string.audio_internal_tips)));
    }

    /**
     * @return 获取当前音频来源
     */
    public static ItemCore<Integer> getCurrentAudioSource() {
        // A stored id outside 0, 1 and 2, such as 5, resolves to the microphone default.
        int currId = ScrSettingDataHelper.getInstance().audioType;
        for (ItemCore<Integer> options : audioSourceOptions) {
            if (options.id == currId) {
                return options;
            }
        }
        return defaultAudioSource;
    }

    /***************************** 选择倒计时 *****************************/

    /**
     * 默认倒计时
     */
    public static final ItemCore<Integer> defaultCountDown = new ItemCore<Integer>(0, 0, UIUtils.getString(R.string.countdown_0s), "");
    /**
     * 录制前倒计时数值 秒
     */
    public static final LinkedHashSet<ItemCore<Integer>> countDownOptions = new LinkedHashSet<>();

    static {
        // Relies on defaultCountDown being declared above this block, for the same source-order
        // reason as the audio source block.
        countDownOptions.add(defaultCountDown);
        countDownOptions.add(new ItemCore<>(1, 3, UIUtils.getString(R.string.countdown_3s), ""));
        countDownOptions.add(new ItemCore<>(2, 5, UIUtils.getString(R.string.countdown_5s), ""));
        countDownOptions.add(new ItemCore<>(3, 10, UIUtils.getString(R.string.countdown_10s), ""));
    }

    /**
     * @return 获取当前倒计时
     */
    public static ItemCore<Integer> getCurrentCountDown() {
        // Compares the stored countdown option id, not the seconds value. The helper's preference
        // default for this id is 1.
        int currId = ScrSettingDataHelper.getInstance().countDown;
        for (ItemCore<Integer> options : countDownOptions) {
            if (options.id == currId) {
                return options;
            }
        }
        return defaultCountDown;
    }

    /***************************** 选择音频格式 *****************************/

    /**
     * 默认 MP3
     */
    public static final ItemCore<Integer> defaultAudioFormat = new ItemCore<Integer>(0, 0, "MP3 (.mp3)", UIUtils.getString(R.string.audio_format_mp3_tips));
    /**
     * 音频格式
     */
    public static final LinkedHashSet<ItemCore<Integer>> audioFormatOptions = new LinkedHashSet<>();

    static {
        // Both format options use the same number for id and value, so a stored id equals the
        // format code that buildCardModelList checks.
        audioFormatOptions.add(defaultAudioFormat);
        audioFormatOptions.add(new ItemCore<>(1, 1, "WAV PCM (.wav)", UIUtils.getString(R.string.audio_format_wav_tips)));
    }

    /***************************** 选择语言 *****************************/

    /**
     * 默认跟随系统语言
     */
    public static final ItemCore<Integer> defaultLanguage = new ItemCore<Integer>(0, 0, UIUtils.getString(R.string.language_auto), "");
    /**
     * 语言
     */
    public static final LinkedHashSet<ItemCore<Integer>> languageOptions = new LinkedHashSet<>();

    static {
        // Depends on defaultLanguage being declared above this block.
        languageOptions.add(defaultLanguage);
        languageOptions.add(new ItemCore<>(0x0a, 10, "English", ""));
        languageOptions.add(new ItemCore<>(0x14, 20, "简体中文", ""));
    }

    /**
     * @return 获取当前语言
     */
    public static ItemCore<Integer> getCurrentLanguage() {
        // Any stored id without a matching entry resolves to defaultLanguage.
        int currId = ScrSettingDataHelper.getInstance().language;
        for (ItemCore<Integer> options : languageOptions) {
            if (options.id == currId) {
                return options;
            }
        }
        return defaultLanguage;
    }

}
