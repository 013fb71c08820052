/*
 * Routes taps on the floating menu's icons to recorder actions: the tapped icon's drawable
 * resource id selects start, resume, pause, stop, a delayed screenshot or going to the main
 * screen. Each recognised icon also reports an event through XBEventUtils whose name is "xb_"
 * followed by the icon's name. The recorder listener callbacks are implemented with empty bodies.
 */
package com.garlerix.screen.record.recorder.helper;

import android.os.Handler;
import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.recorder.ScrRecorderSDK;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.ui.view.FloatMenuView;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.io.File;

import org.json.JSONObject;

public class XBFloatMenuViewHelper implements IScrRecorderListener, FloatMenuView.ClickMenuListener {

    public static final class Singleton {
    }

    public interface ICallback {
    }


    @Override
    public final void onMenuItemClick(int iconId) {
        // Icons are matched by drawable resource id; an id that matches no branch runs no action
        // and logs nothing.
        if (iconId == R.drawable.ic_start) {
            ScrRecorderManager.getInstance().startScreenRecord2(null, false);
            XBEventUtils.logFloatMenuView("xb_" + "start");
        } else if (iconId == R.drawable.ic_pause) {//恢复
            ScrRecorderSDK.resumeRecording();
            XBEventUtils.logFloatMenuView("xb_" + "pause");
        } else if (iconId == R.drawable.ic_resume) {//暂停
            ScrRecorderSDK.pauseRecording();
            XBEventUtils.logFloatMenuView("xb_" + "resume");
        } else if (iconId == R.drawable.ic_stop) {
            ScrRecorderSDK.stopRecording();
            XBEventUtils.logFloatMenuView("xb_" + "stop");
        } else if (iconId == R.drawable.ic_screenshot) {
            // 延迟截图
            new Handler().postDelayed((Runnable) () -> {
                ScrRecorderManager.getInstance().startScreenShot2();
            }, 500);
            XBEventUtils.logFloatMenuView("xb_" + "screen_shot");
        } else if (iconId == R.drawable.ic_main) {
            XBEventUtils.logFloatMenuView("xb_" + "goto_main");
        }

        new Handler().postDelayed((Runnable) () -> {
        }, 100);
    }

    @Override
    public final void onFrameData(byte[] data1, byte[] data2, int data1Size, long data2Size) {

    }

    @Override
    public final void onStatusChanged(ScrRecorderStatus status, File file, JSONObject jsonObject) {

    }

    private class OutsideClickListener extends DebouncingOnClickListener {
        @Override
        public final void doClick(View v) {
            Logger.d("XBFloatMenuViewHelper", "点击其他区域，关闭菜单");
            throw new NullPointerException();
        }
    }

}
