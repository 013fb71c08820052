/*
 * Writes the name of the first encoder in a found-encoder list into the recording manager: a kind
 * of 0 fills the video codec name, and any other kind fills the audio codec name.
 */
package com.garlerix.screen.record.recorder.manager;

import android.media.MediaCodecInfo;

import com.garlerix.screen.codec.Utils;

/**
 * 把找到的第一个编码器名称写入录制管理器
 */
public final class CodecNameSetter implements Utils.Callback {

    /** 0：视频；其他：音频 */
    public final int kind;

    public final ScrRecorderManager manager;

    public CodecNameSetter(ScrRecorderManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void onEncodersFound(MediaCodecInfo[] encoders) {
        // Only index 0 is read. A null or empty array leaves the manager's previous name in place.
        switch (kind) {
            case 0 -> {
                //设置视频编码器信息
                if (encoders != null && encoders.length > 0) {
                    this.manager.mVideoCodecName = encoders[0].getName();
                }
            }
            default -> {
                //设置音频编码器信息
                if (encoders != null && encoders.length > 0) {
                    this.manager.mAudioCodecName = encoders[0].getName();
                }
            }
        }
    }
}
