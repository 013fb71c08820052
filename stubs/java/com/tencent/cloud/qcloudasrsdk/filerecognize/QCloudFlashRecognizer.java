/*
 * Stands in for QCloudFlashRecognizer of Tencent's flash file recognition SDK
 * (com.tencent.cloud.qcloudasrsdk, not served; the real one posts the file to Tencent's cloud).
 * This one decodes the file to 16 kHz mono PCM with the ffmpeg program of org.bytedeco:ffmpeg,
 * recognises it with the local recogniser (example.speech.Pocketsphinx) and answers in the
 * service's JSON: {"code":0,"message":"success","flash_result":[{"channel_id":0,"text":..}]}.
 * When the file cannot be decoded or the recogniser is missing, the listener gets null and the
 * exception. Credentials are not used.
 */
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams;

import example.speech.Pocketsphinx;

import org.bytedeco.javacpp.Loader;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QCloudFlashRecognizer {
    private QCloudFlashRecognizerListener callback;

    public QCloudFlashRecognizer(String appId, String secretId, String secretKey) {
    }

    public void setCallback(QCloudFlashRecognizerListener callback) {
        this.callback = callback;
    }

    /**
     * Recognises on a thread of its own; the listener is called once from that thread.
     */
    public void recognize(final QCloudFlashRecognitionParams params) {
        new Thread(() -> {
            String result = null;
            Exception error = null;
            try {
                result = recognize(params.getPath());
            } catch (Exception e) {
                error = e;
            }
            if (callback != null) {
                callback.recognizeResult(this, result, error);
            }
        }, "QCloudFlashRecognizer").start();
    }

    private static String recognize(String path) throws Exception {
        final StringBuilder text = new StringBuilder();
        Pocketsphinx recognizer = new Pocketsphinx(0, line -> {
            synchronized (text) {
                text.append(text.length() > 0 ? " " : "").append(line);
            }
        });
        Process ffmpeg = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-v", "error",
                "-nostdin", "-i", path, "-ac", "1", "-ar", "16000", "-f", "s16le", "-")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (InputStream in = ffmpeg.getInputStream(); OutputStream out = recognizer.input()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            recognizer.finish();
        }
        if (ffmpeg.waitFor() != 0) {
            throw new IOException("cannot decode " + path);
        }
        JSONObject channel = new JSONObject().put("channel_id", 0);
        synchronized (text) {
            channel.put("text", text.toString());
        }
        return new JSONObject().put("code", 0).put("message", "success")
                .put("flash_result", new JSONArray().put(channel)).toString();
    }
}
