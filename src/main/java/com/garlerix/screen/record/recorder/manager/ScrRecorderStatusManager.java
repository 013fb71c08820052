/*
 * Holds the latest recording status, output file and extra JSON, and passes status changes to
 * registered listeners. notifyRecording replaces the stored state before calling every listener.
 * The error notifications send a one-off status with a JSON form of the crop box (or an error
 * message) and leave the stored state untouched. A listener added later gets the stored state
 * replayed at once, so it never misses the current recording.
 */
package com.garlerix.screen.record.recorder.manager;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.codec.api.CropBorderParams;
import com.garlerix.screen.record.feature.croprecord.CropRecorderManager;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录屏状态管理，把状态变化分发给监听者
 */
public class ScrRecorderStatusManager {

    /**
     * Copy-on-write lets the notify loops iterate a snapshot while listeners are added or removed
     * from other threads.
     */
    public final CopyOnWriteArrayList<IScrRecorderListener> listeners;

    public volatile ScrRecorderStatus status;

    public File recordFile;

    public JSONObject extraInfo;

    public static ScrRecorderStatusManager getInstance() {
        return ScrRecorderStatusManager.Singleton.INSTANCE;
    }

    // 内部类持有单例
    public static final class Singleton {
        public static final ScrRecorderStatusManager INSTANCE;
        static {
            INSTANCE = new ScrRecorderStatusManager();
        }
    }

    public ScrRecorderStatusManager() {
        listeners = new CopyOnWriteArrayList<>();
        // Starts as NORMAL with an empty JSON object and no file until notifyRecording first runs.
        status = ScrRecorderStatus.NORMAL;
        extraInfo = new JSONObject();
    }

    public final void addListener2(IScrRecorderListener listener) {

        if (listener == null) {
            return;
        }

        Logger.d("ScrRecorderStatusManager", "addListener() on call;");

        // The replay happens before the duplicate check, so adding an existing listener again
        // still triggers a callback but does not register it twice.
        listener.onStatusChanged(status, recordFile, extraInfo);

        // 不可重复添加
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    public final void removeListener(IScrRecorderListener listener) {
        listeners.remove(listener);
    }

    // 正在录屏
    public final void notifyRecording(ScrRecorderStatus st, File avf, JSONObject extra) {
        Logger.d("ScrRecorderStatusManager", "handlerOnRecording() on call; "
                + "status = " + st + ", durationS = 0"
                + ", file == null? " + (avf == null)
                + ", extraStr = " + (extra == null ? "" : extra.toString()));

        status = st;
        recordFile = avf;

        // 修改文件的保存位置等信息
        if (extra != null) {
            extraInfo = extra;
        }

        for (IScrRecorderListener listener : listeners) {
            if (listener != null) {
                listener.onStatusChanged(status, recordFile, extraInfo);
            }
        }
    }

    // 权限错误
    public final void notifyPermissionError(CropBorderParams cropBorderParams) {
        Logger.d("ScrRecorderStatusManager", "handlerPermissionError() called;");

        // The stored status is not changed here, so a listener added later sees the last recording
        // state rather than this error.
        for (IScrRecorderListener listener : listeners) {
            if (listener != null) {
                listener.onStatusChanged(ScrRecorderStatus.PERMISSION_ERROR, null,
                        CropRecorderManager.toJson(cropBorderParams));
            }
        }
    }

    // 通知栏异常
    public final void notifySwitchError(CropBorderParams cropBorderParams) {
        Logger.d("ScrRecorderStatusManager", "handlerNotifySwitchError() called;");

        for (IScrRecorderListener listener : listeners) {
            if (listener != null) {
                listener.onStatusChanged(ScrRecorderStatus.NOTIFY_CLOSE, null,
                        CropRecorderManager.toJson(cropBorderParams));
            }
        }
    }

    // 免费次数不足
    public final void notifyLessFreeCount() {
        Logger.d("ScrRecorderStatusManager", "handlerPermissionError() called;");
        for (IScrRecorderListener listener : listeners) {
            if (listener != null) {
                try {
                    // A fresh object is built for each listener, so one listener changing it
                    // cannot affect the next; a JSONException skips only that listener.
                    JSONObject gson = new JSONObject();
                    gson.put("err_msg", "less_free_count");
                    listener.onStatusChanged(ScrRecorderStatus.ERROR, null, gson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
