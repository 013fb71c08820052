/*
 * Stands in for QCloudFlashRecognitionParams of Tencent's flash file recognition SDK
 * (com.tencent.cloud.qcloudasrsdk, not served): the file to recognise. The cloud options
 * (engine, filters, number conversion, speakers, channels, word times, custom models, hot words)
 * have no counterpart in the local recogniser and are not kept; the format is read from the file.
 */
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

public class QCloudFlashRecognitionParams {
    private String path;

    public static QCloudFlashRecognitionParams defaultRequestParams() {
        return new QCloudFlashRecognitionParams();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVoiceFormat(String voiceFormat) {
    }

    public void setEngineModelType(String engineModelType) {
    }

    public void setFilterDirty(int filterDirty) {
    }

    public void setFilterModal(int filterModal) {
    }

    public void setFilterPunc(int filterPunc) {
    }

    public void setConvertNumMode(int convertNumMode) {
    }

    public void setSpeakerDiarization(int speakerDiarization) {
    }

    public void setFirstChannelOnly(int firstChannelOnly) {
    }

    public void setWordInfo(int wordInfo) {
    }

    public void setCustomizationID(String customizationId) {
    }

    public void setHotwordID(String hotwordId) {
    }
}
