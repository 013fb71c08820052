package com.garlerix.screen.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Codec queries for the recorder.
 */
public class Utils {

    /**
     * Receives the encoders found for one mime type, on the main thread. The array is empty when
     * the device has none.
     */
    public interface Callback {
        void onEncodersFound(MediaCodecInfo[] encoders);
    }

    /**
     * Scans the device codec list on a worker thread, because the scan is slow on some devices,
     * and hands the encoders that support mimeType to the callback on the main thread.
     */
    public static void findEncoders(final String mimeType, final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaCodecInfo[] encoders = findEncodersByType(mimeType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEncodersFound(encoders);
                    }
                });
            }
        }, "codec-query").start();
    }

    /**
     * The encoders among the device's codecs that take mimeType, in the system's order.
     */
    public static MediaCodecInfo[] findEncodersByType(String mimeType) {
        ArrayList<MediaCodecInfo> result = new ArrayList<>();
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : codecInfos) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    result.add(info);
                    break;
                }
            }
        }
        return result.toArray(new MediaCodecInfo[0]);
    }
}
