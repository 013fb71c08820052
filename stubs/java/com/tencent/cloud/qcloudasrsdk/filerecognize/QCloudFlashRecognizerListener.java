/*
 * Stands in for QCloudFlashRecognizerListener of Tencent's flash file recognition SDK
 * (com.tencent.cloud.qcloudasrsdk, not served): the result JSON, or null and the exception.
 */
package com.tencent.cloud.qcloudasrsdk.filerecognize;

public interface QCloudFlashRecognizerListener {
    void recognizeResult(QCloudFlashRecognizer recognizer, String result, Exception exception);
}
