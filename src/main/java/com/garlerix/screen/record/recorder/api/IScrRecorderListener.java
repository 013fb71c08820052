package com.garlerix.screen.record.recorder.api;

import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;

import java.io.File;

import org.json.JSONObject;

/**
 * 录屏状态及数据回调
 */
public interface IScrRecorderListener {

    /**
     * 回调录屏的状态
     */
    void onStatusChanged(ScrRecorderStatus status, File file, JSONObject extraData);

    /**
     * 录屏的真实数据
     */
    void onFrameData(byte[] data, byte[] data2, int width, long pts);
}
