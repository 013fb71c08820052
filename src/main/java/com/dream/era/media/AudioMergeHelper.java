package com.dream.era.media;

/**
 * <p>音频合并辅助类</p>
 */
public class AudioMergeHelper {

    /**
     * <p>音频合并编码器监听器</p>
     */
    public interface OnAudioEncoderListener {
    }
}
