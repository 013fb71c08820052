/*
 * Gives static recorder controls that forward to manager singletons. Each control does nothing
 * until ScrRecorderManager reports mInitialized. Resume posts command 102 only when
 * XBCodecHelper's status is 100 or 103. Pause posts 103 only when the status is 102. Stop clears
 * the auto-stop recording flag and then stops the screen record.
 */
package com.garlerix.screen.record.recorder;

import com.garlerix.screen.record.control.AutoStopManager;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.helper.XBCodecHelper;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager;

public class ScrRecorderSDK {

    /**
     * 设置录屏监听回调
     */
    public static void addRecorderListener(IScrRecorderListener listener) {
        // Registration goes to the status manager with no initialisation check, so listeners can
        // be added before recording starts.
        ScrRecorderStatusManager.getInstance().addListener2(listener);
    }

    /**
     * 恢复录制
     */
    public static void resumeRecording() {
        ScrRecorderManager manager = ScrRecorderManager.getInstance();
        if (manager.mInitialized) {
            // The status is read once and then compared against both accepted values.
            int status = XBCodecHelper.getInstance().status;
            if (status == 100
                    || status == 103
            ) {
                manager.postCommand(102);
            }
        }
    }

    /**
     * 暂停录制
     */
    public static void pauseRecording() {
        ScrRecorderManager manager = ScrRecorderManager.getInstance();
        if (manager.mInitialized && XBCodecHelper.getInstance().status == 102) {
            manager.postCommand(103);
        }
    }

    /**
     * 结束录制
     */
    public static void stopRecording() {
        ScrRecorderManager manager = ScrRecorderManager.getInstance();
        if (manager.mInitialized) {
            // The auto-recording flag is cleared before the stop call, so it is already false
            // while the stop runs.
            AutoStopManager.getInstance().setAutoRecording2(false);
            manager.stopScreenRecord2();
        }
    }

}
