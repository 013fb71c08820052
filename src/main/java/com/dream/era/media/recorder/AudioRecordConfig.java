/*
 * Serializable holder of recording settings: output format, channel layout, sample rate, encoding,
 * source and volume steps. The full constructor fills defaults and derives bitRate from sample
 * rate and channel count. The no-argument constructor leaves fields at Java defaults except the
 * three audio-effect flags. The getters turn stored volume steps into percentages and choose which
 * step applies by audioSource.
 */
package com.dream.era.media.recorder;

import android.media.AudioFormat;
import android.media.projection.MediaProjection;

import java.io.Serializable;
import java.util.Locale;

/**
 * 录音配置项设置
 */
public class AudioRecordConfig implements Serializable {

  // 录制输出的音频格式
  public enum RecordFormat {
    MP3(".mp3"),
    WAV(".wav"),
    PCM(".pcm");
    public final String extension;

    RecordFormat(String str) {
      this.extension = str;
    }
  }
  // 录制的声道配置
  public int channelConfig;
  // 录制的音频采样率
  public int sampleRate;
  // 录制的音频位深
  public int encoding;
  // 录音的输出格式
  public RecordFormat format;
  // 音频来源：0 麦克风与内录，1 麦克风，2 内录
  public int audioSource;
  // 比特率
  public int bitRate;
  public boolean enabled;
  public int audioSessionId;
  public int frameIndex;
  public int micVolume;
  public int micGain;
  public int lastError;
  public String outputPath;
  public MediaProjection projection;
  public String tag;
  public Object extra;
  // 噪声抑制、回声消除、自动增益：-1 不修改，1 开启，其他关闭
  public int noiseSuppression = -1;
  public int acousticEcho = -1;
  public int automaticGain = -1;

  public AudioRecordConfig()  { }
  public AudioRecordConfig(RecordFormat format, int channelConfig, int sampleRate, int audioSource, int volume) {
    this.bitRate = 512000;
    this.enabled = false;
    this.audioSessionId = -1;
    this.frameIndex = -1;
    this.lastError = -1;
    this.outputPath = "";
    this.format = format;
    this.channelConfig = channelConfig;
    this.encoding = AudioFormat.ENCODING_PCM_16BIT;
    this.sampleRate = sampleRate;
    this.audioSource = audioSource;
    this.micVolume = volume;
    this.micGain = 0;
    this.projection = null;
    // Anything but CHANNEL_IN_STEREO counts as one channel, as in getChannelCount.
    int channelCount = this.channelConfig == AudioFormat.CHANNEL_IN_STEREO? 2 : 1;
    // 16 * 采样频率(Hz) * 声道数
    this.bitRate = 16 * this.sampleRate * channelCount;
  }
  /**
   * Positive steps scale by 200/3, so 3 gives 200 and 1 gives 66 after truncation. Zero gives 100.
   * Negative steps divide 100 by (-2*step/3), so -3 gives 50.
   */
  public final int getMicVolumePercent() {
    int realVolume;
    if (micVolume  > 0) {
      realVolume = (int) (micVolume * 200 / 3.0f);
    } else {
      if (micVolume == 0) {
        realVolume = 100;
      } else {
        realVolume = (int) (100.0f / ((float) (-micVolume * 2) / 3.0f));
      }
    }
    return realVolume;
  }
  /**
   * Same mapping as getMicVolumePercent, applied to micGain.
   */
  public final int getMicGainPercent() {
    int realGain;
    if (micGain  > 0) {
      realGain = (int) (micGain * 200 / 3.0f);
    } else {
      if (micGain == 0) {
        realGain = 100;
      } else {
        realGain = (int) (100.0f / ((float) (-micGain * 2) / 3.0f));
      }
    }
    return realGain;
  }
  /**
   * Volume percent of the recorder's first record: the internal-audio gain when recording
   * internal audio only, else the mic volume.
   */
  public final int getLeftVolume() {
    // audioSource 2 means internal audio only, per the field's comment.
    return audioSource == 2 ? getMicGainPercent() : getMicVolumePercent();
  }
  // 录制的音频声道
  public final int getChannelCount() {
    // Only CHANNEL_IN_STEREO gives 2; mono and any other config give 1.
    int channelCount;
    if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
      channelCount = 1;
    } else {
      if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
        channelCount = 2;
      } else {
        channelCount = 1;
      }
    }
    return channelCount;
  }

  public final int getBitsPerSample() {
    // Returns an AudioFormat encoding constant, not a bit count; MP3 always reports
    // ENCODING_PCM_16BIT.
    return (format == RecordFormat.MP3) ? AudioFormat.ENCODING_PCM_16BIT : encoding;
  }

  @Override
  public final String toString() {
    // Bit width is 16 for MP3, otherwise 8 or 16 from encoding, and 0 for any other encoding.
    // format must be non-null, or reading extension throws.
    return String.format(Locale.getDefault(),
            "录制格式： %s,采样率：%dHz,位宽：%d bit,声道数：%d,volumeMic: %d, volumeMic: %d",
            format.extension, sampleRate,
            (format == RecordFormat.MP3)? 16 : encoding == AudioFormat.ENCODING_PCM_8BIT?8:encoding == AudioFormat.ENCODING_PCM_16BIT?16: 0,
            (getChannelCount()),
            micVolume, micGain);
  }
}
