/*
 * Pops up a dimmed menu beside a screen point, builds its items from the last recorder status, and
 * turns item taps into recorder, tool and main-screen actions. As an IScrRecorderListener it keeps
 * the latest status in recorderStatus, which addMenuView reads to choose the start, pause or
 * resume, and stop icons. addMenuView picks one of six open directions from the point, places and
 * adds the window, and reports the result through IAddFloatViewCallback. A tap outside, a tap on
 * the menu view or a tap on any item ends in removeMenuView, which detaches the window and sends
 * onDismiss.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Service;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.ScrRecorderSDK;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.ui.view.FloatMenuView;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 录屏功能弹出菜单，录屏，暂停，停止
 */
public class RecordFloatMenuView implements IFloatViewService, IScrRecorderListener, FloatMenuView.ClickMenuListener {
    public Service service;
    public WindowManager windowManager;
    public FloatMenuView menuView;
    public IAddFloatViewCallback addCallback;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Written only by onStatusChanged. addMenuView switches on it, so it must be set before the
     * first addMenuView, because a switch on a null enum throws NullPointerException.
     */
    public ScrRecorderStatus recorderStatus;
    /**
     * True only between a successful add and a successful remove, so it guards against adding or
     * removing twice.
     */
    public volatile boolean attached;

    /**
     * Frames are ignored; the menu needs only status changes.
     */
    @Override
    public void onFrameData(byte[] videoFrame, byte[] audioFrame, int frameType, long timeStamp) {

    }

    @Override
    public void onStatusChanged(ScrRecorderStatus status, File file, JSONObject dataMap) {
        // Stored for the next addMenuView; a menu already open keeps the items it was built with.
        recorderStatus = status;
    }

    /**
     * x and y are the screen point, in pixels, that the menu opens from.
     */
    public void addMenuView(int x, int y, IAddFloatViewCallback callback) {
        if (attached) {
            Logger.d("RecordFloatMenuView", "addView() 已经添加了，返回");
            return;
        }
        addCallback = callback;
        windowManager = (WindowManager) service.getSystemService(Service.WINDOW_SERVICE);
        Resources res = XBApplication.instance.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // 计算菜单显示位置 101:左侧 102:右侧 201:左上角 202:右上角 203:右下角 204:左下角
        int direction;
        // The left or right half of the screen picks the side, and a 90 dp band at the top or
        // bottom picks a corner. For example, on a 1080 px wide screen at density 3, x=900 is
        // right of 540 and y=100 lies inside the 270 px top band, which gives 202 (top right).
        if (x < UIUtils.getScreenWidth(service) / 2) {
            if (y < UIUtils.dp2px(service, 90)) {
                direction = 201;
            } else if (y > UIUtils.getScreenHeight(service, true) - UIUtils.dp2px(service, 90)) {
                direction = 204;
            } else {
                direction = 101;
            }
        } else {
            if (y < UIUtils.dp2px(service, 90)) {
                direction = 202;
            } else if (y > UIUtils.getScreenHeight(service, true) - UIUtils.dp2px(service, 90)) {
                direction = 203;
            } else {
                direction = 102;
            }
        }
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCH_MODAL passes touches outside the window to the windows behind, and
        // WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE, which closes the menu.
        layoutParams = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.RGBA_8888);
        // Darkens everything behind the menu by 0.6 on the 0 to 1 dim scale.
        layoutParams.dimAmount = 0.6f;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // For the right-side directions 102, 202 and 203, the window's left edge is moved 70 dp
        // left of the point. Continuing the example, 900 becomes 900-210=690.
        layoutParams.x = direction == 102 || direction == 202 || direction == 203 ? x - (int) UIUtils.dp2px(service, 70) : x ;
        // Moved up 70 dp in every direction; in the example, 100-210 gives -110.
        layoutParams.y = y - (int) UIUtils.dp2px(service, 70);
        menuView = (FloatMenuView) LayoutInflater.from(service).inflate(R.layout.layout_float_menu_view, null);

        // 菜单设置
        List<Integer> itemIds = new ArrayList<>();
        // Start shows when idle or after a recording has ended, while pause or resume plus stop
        // show during a recording. Tools and main are appended after these in every case.
        switch (recorderStatus) {
            case NORMAL:
                itemIds.add(R.drawable.ic_start);
                break;
            case RECORDING:
                itemIds.add(R.drawable.ic_pause);
                itemIds.add(R.drawable.ic_stop);
                break;
            case PAUSE:
                itemIds.add(R.drawable.ic_resume);
                itemIds.add(R.drawable.ic_stop);
                break;
            case FINISH:
            case ERROR:
            case CANCELED:
                itemIds.add(R.drawable.ic_start);
                break;
        }
        itemIds.add(R.drawable.ic_tools);
        itemIds.add(R.drawable.ic_main);
        menuView.setStartPosition(direction)
                .addMenuItems(itemIds)
                .startOpenAnim();

        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes ACTION_OUTSIDE; every other event returns false, so the
                // view's click listener still receives taps.
                if(motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    Logger.d("RecordFloatMenuView", "addMenuView() is outside");
                    removeMenuView();
                    return true;
                } else {
                    Logger.d("RecordFloatMenuView", "x:" + motionEvent.getX());
                    Logger.d("RecordFloatMenuView", "y:" + motionEvent.getY());
                }
                return false;
            }
        });
        // A tap on the menu view itself also closes the menu.
        menuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Logger.d("RecordFloatMenuView", "点击其他区域，关闭菜单");
                removeMenuView();
            }
        });
        // Item taps go to onMenuItemClick, which closes the menu afterwards.
        menuView.setClickItemListener(this);

        boolean hasPermission = false;
        // A missing overlay permission makes addView throw; attached then stays false and the
        // callback receives false.
        try {
            windowManager.addView(menuView, layoutParams);
            hasPermission = true;
        } catch (Throwable e) {
            Logger.e("RecordFloatMenuView", e.getLocalizedMessage(), e);
            XBToast.makeToast(service, 1, service.getResources().getString(R.string.add_view_error_tips)).show();
        }
        attached = hasPermission;
        if (addCallback != null) {
            addCallback.onAddResult(attached);
        }

        if (!attached) {
            XBToast.makeToast(service, 1, service.getResources().getString(R.string.add_view_error_tips)).show();
        }
        // The show event is logged after every attempt, and only the second log carries whether it
        // succeeded.
        XBEventUtils.logFloatMenuView("xb_show");
        XBEventUtils.logFloatView(FloatViewEnum.RECORDER_FLOAT_MENU_VIEW, "addView", attached);
    }


    public void removeMenuView() {
        // Repeated calls, such as an outside touch followed by the delayed close after an item
        // tap, return here once the first removal has succeeded.
        if (!attached) {
            Logger.d("RecordFloatMenuView", "removeView() 没有添加，return");
            return;
        }
        // If removal throws, attached stays true and no onDismiss is sent, although the dismiss
        // events are still logged.
        try {
            if (windowManager != null && menuView != null) {
                windowManager.removeView(menuView);
            }
        } catch (Throwable e) {
            Logger.e("RecordFloatMenuView", e.getLocalizedMessage(), e);
            XBEventUtils.logFloatMenuView("xb_dismiss");
            XBEventUtils.logFloatView(FloatViewEnum.RECORDER_FLOAT_MENU_VIEW, "removeView", false);
            return;
        }

        attached = false;
        menuView = null;
        if (addCallback != null) {
            addCallback.onDismiss();
        }
        XBEventUtils.logFloatMenuView("xb_dismiss");
        XBEventUtils.logFloatView(FloatViewEnum.RECORDER_FLOAT_MENU_VIEW, "removeView", false);
    }

    @Override
    public void onMenuItemClick(int icon) {
        // Each icon is matched against the drawable ids set in addMenuView, so the resource id is
        // what identifies an item.
        if (icon == R.drawable.ic_start) {
            ScrRecorderManager.getInstance().startScreenRecord2(null, false);
            XBEventUtils.logFloatMenuView("xb_start");
            XBEventUtils.logButtonClick(-1, "xb_start", "RecordFloatMenuView");

        }else if (icon == R.drawable.ic_pause) {
            ScrRecorderSDK.resumeRecording();
            XBEventUtils.logFloatMenuView("xb_pause");
        }else if (icon == R.drawable.ic_resume) {
            ScrRecorderSDK.pauseRecording();
            XBEventUtils.logFloatMenuView("xb_resume");
        }else if (icon == R.drawable.ic_stop) {
            ScrRecorderSDK.stopRecording();
            XBEventUtils.logFloatMenuView("xb_stop");
        }else if (icon == R.drawable.ic_screenshot) {
            // 这里延迟发是保证先关闭录屏菜单，以免影响截屏
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrRecorderManager.getInstance().startScreenShot2();
                }
            }, 500);
            XBEventUtils.logFloatMenuView("xb_screen_shot");
        }else if (icon == R.drawable.ic_tools) {
            // Opens the tools overlay through the shared float view manager.
            XBFloatViewManager.Singleton.instance.addFloatView(FloatViewEnum.TOOLS_FLOAT_VIEW, null);
            XBEventUtils.logFloatMenuView("xb_tools");
        }else if (icon == R.drawable.ic_main) {
            ScrUtils.startMainActivity(service, null);
            XBEventUtils.logFloatMenuView("xb_goto_main");
        }
        // Every tap, even one whose icon matches no branch, closes the menu 100 ms later on the
        // calling thread's looper. The attached check in removeMenuView absorbs the call if the
        // menu is already gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               removeMenuView();
            }
        }, 100);
    }

    public interface ICallback {}
}
