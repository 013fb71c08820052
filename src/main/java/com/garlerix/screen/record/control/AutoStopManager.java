/*
 * Stops a screen recording once a frame timestamp passes a time limit or the output file passes a
 * size limit, and restarts recording after each saved file while cyclic mode is on. One shared
 * instance is created on first use. It loads the limits from shared preferences and registers
 * itself as a recorder listener, so the SDK drives it through onFrameData and onStatusChanged.
 * Both stop paths and the restart call ScrRecorderManager and log an event. The size check relies
 * on reserveMb, which updateReserveMb derives from autoStopSizeMb.
 */
package com.garlerix.screen.record.control;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.recorder.ScrRecorderSDK;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.utils.XBEventUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 自动停止管理
 * 管理自动循环录制、录制文件大小、录制时长控制
 */
public class AutoStopManager implements IScrRecorderListener {

    /**
     * Holder idiom: the JVM initializes this class once, on the first getInstance call, and that
     * is when the instance is built.
     */
    public static final class Singleton {
        public static final AutoStopManager instance;

        static {
            AutoStopManager manager = new AutoStopManager();
            manager.autoRecording = false;
            manager.autoStopSizeMb = SharePrefHelper.getInstance().getLong(3891L, "auto_stop_size_mb"); // 默认3.8G
            manager.durationSec = SharePrefHelper.getInstance().getLong(82800L, "auto_stop_duration_v2_s"); // 默认23小时
            manager.cyclicCount = SharePrefHelper.getInstance().getInt(99, "auto_cyclic_count");
            // Must run after autoStopSizeMb is loaded, because the reserve is derived from it.
            // Call it again whenever autoStopSizeMb changes.
            manager.updateReserveMb();
            // From here on the SDK delivers frame and status callbacks to this instance.
            ScrRecorderSDK.addRecorderListener(manager);
            instance = manager;
        }
    }

    public static AutoStopManager getInstance() {
        return Singleton.instance;
    }

    // 根据录制文件大小控制
    public long autoStopSizeMb; // 停止录制目标大小，单位：MB

    // 根据录制时长控制
    public long durationSec; // 停止录制目标时长，单位：秒

    /**
     * Margin subtracted from autoStopSizeMb, so the stop is requested before the file reaches the
     * target size.
     */
    public int reserveMb; // 文件大小预留空间，单位：MB

    // 标识是否属于自动循环录制
    public volatile boolean autoRecording; // 是否开启自动循环录制
    public int cyclicCount; // 自动循环录制次数，默认值：99
    /**
     * Raised on every FINISH, whether or not cyclic mode is on, and compared with cyclicCount to
     * decide on a restart.
     */
    public int curCount; // 当前开启录制次数

    /**
     * 是否属于自动循环模式
     */
    public final void setAutoRecording2(boolean auto) {
        Logger.d("AutoStopManager", "setAutoRecording() called; autoRecording = " + auto);
        autoRecording = auto;
    }

    /**
     * Examples: 2048 gives "2G". 3891 gives 3.799, formatted as "3.8G" with the default locale's
     * decimal sign. 500 gives "500M".
     */
    public static String formatSize(long mb) {
        String sizeWithUnit;
        if (mb >= 1024) {
            if (mb % 1024 == 0) {
                sizeWithUnit = (mb / 1024) + "G";
            } else {
                sizeWithUnit = String.format(Locale.getDefault(), "%.1f%s", (mb / 1024f), "G");
            }
        } else {
            sizeWithUnit = mb + "M";
        }
        return sizeWithUnit;
    }

    /**
     * 更新自动停止预留空间值
     */
    public final void updateReserveMb() {
        // Examples: 4096 or more gives 300. 3891 gives 3891/1024 = 3 by integer division, times 10
        // = 30. 500 gives 5, and 50 gives 1. Note that 4095 yields 30 while 4096 yields 300.
        if (autoStopSizeMb >= 4096) {
            // autoStopSize >= 4G
            reserveMb = 300;
        } else if (autoStopSizeMb >= 1024) {
            // autoStopSize >= 1G
            reserveMb = (int) (autoStopSizeMb / 1024) * 10;
        } else if (autoStopSizeMb >= 100) {
            // autoStopSize >= 100M
            reserveMb = 5;
        } else {
            reserveMb = 1;
        }
    }

    /**
     * ptsMs is compared with durationSec converted to milliseconds, so the default of 82800 s
     * stops at a frame of 82,800,000 ms.
     */
    @Override
    public final void onFrameData(byte[] data, byte[] extraData, int type, long ptsMs) {
        // 根据录制时长，自动停止录制
        if (ptsMs >= durationSec * 1000) {
            Logger.d("AutoStopManager", "超过目标时长，停止录制");
            // 重置录制状态
            ScrRecorderManager.getInstance().stopScreenRecord2();
            // 上报停止录制
            XBEventUtils.logAutoStopControl("auto_stop_duration");
        }
    }

    @Override
    public final void onStatusChanged(ScrRecorderStatus status, File file, JSONObject eParam) {
        Logger.d("AutoStopManager", "onRecording() called;");
        switch (status) {
            case RECORDING: {
                // 录制中

                // 根据录制文件大小，自动停止录制
                if (file != null) {
                    long fileSize = file.length();
                    // Computed in long arithmetic. With the defaults this is (3891 - 30) * 1024 *
                    // 1024 = 4,048,551,936 bytes. If autoStopSizeMb is 0 the target is negative,
                    // and the first RECORDING callback with a file stops recording.
                    long targetCapacity = (autoStopSizeMb - reserveMb) * 1024 * 1024; // 转换为字节
                    if (fileSize > targetCapacity) {
                        Logger.d("AutoStopManager", "超过目标大小，停止录制");
                        // 重置录制状态
                        ScrRecorderManager.getInstance().stopScreenRecord2();
                        // 上报停止录制
                        XBEventUtils.logAutoStopControl("auto_stop_size");
                    }
                }
                break;
            }
            // Clears the flag that the FINISH branch checks before restarting.
            case CANCELED:
            case ERROR: {
                // 录制失败、录制完成
                // 取消自动循环模式
                setAutoRecording2(false);
                break;
            }
            case FINISH: {
                // 文件保存成功

                // 自动循环录制模式，录制完成后，重新开始录制
                curCount++;
                // With cyclicCount 99 and curCount starting at 0, FINISH counts 1 to 98 each
                // restart and count 99 does not, so there are at most 98 restarts.
                if (autoRecording && curCount < cyclicCount) {
                    Logger.d("AutoStopManager", "onRecording() 自动循环模式，未达到循环次数，重新开始录制; curCount = " + curCount + ", mAutoCyclicCount = " + cyclicCount);
                    // 重新开始录制
                    ScrRecorderManager.getInstance().startRecorderForCycle2();
                    // 上报录制开始
                    XBEventUtils.logAutoStopControl("auto_start");
                }
                break;
            }
        }
    }

}
