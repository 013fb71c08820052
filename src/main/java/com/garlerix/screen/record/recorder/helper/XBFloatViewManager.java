/*
 * Keeps one process-wide set of overlay views for the recording service and tracks which of them
 * should be shown. init(Service) builds every view once and binds each to the service; afterwards
 * add, remove, query and visibility calls dispatch on FloatViewEnum to the matching view, and all
 * of them except removeAllFloatViews return early or report false until isInit is set. Showing
 * needs two gates, init and hasPermission: whichever becomes true last calls
 * showPendingFloatViews, which adds the record view and, if enabled, the brush view, guarded by
 * isFloatShowing. The brush and screenshot flags are stored in SharePrefHelper and read back when
 * the singleton is created.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Activity;
import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.event.GrantedFloatPermissionEvent;
import com.garlerix.screen.record.event.UpdateFloatVisibilityEvent;
import com.garlerix.screen.record.permission.FloatPermissionUtils;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.ui.dialog.FloatPermissionGuideDialog;
import com.garlerix.sound.record.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 悬浮窗管理器
 */
public class XBFloatViewManager {

    /**
     * Each view field stays null until init(Service) assigns it; methods guarded by isInit rely on
     * that, while removeAllFloatViews reads the fields without the guard.
     */
    public RecordFloatView recordFloatView;
    public RecordFloatMenuView recordFloatMenuView;
    public BrushFloatView brushFloatView;
    public BrushMenuFloatView brushMenuFloatView;
    public DeleteFloatView deleteFloatView;
    public CameraFloatView cameraFloatView;
    public ScreenshotFloatView screenshotFloatView;
    public PilotFloatView pilotFloatView;
    public CropFloatView cropFloatView;
    public ToolsDialogFloatView toolsDialogFloatView;
    public WatermarkFloatView watermarkFloatView;

    /**
     * Written true only after every view field is assigned, so a thread that reads true from this
     * volatile field also sees the assigned views.
     */
    public volatile boolean isInit = false;
    // 标识是否应该显示悬浮窗，默认为true
    public volatile boolean isRecordVisible;
    public volatile boolean isBrushVisible;
    public volatile boolean isCameraVisible;
    public volatile boolean isScreenshotVisible;
    /**
     * Set once showPendingFloatViews has added the initial views; while true, later calls to that
     * method add nothing.
     */
    public volatile boolean isFloatShowing;
    /**
     * Starts false; apart from the static initializer, setHasPermission is the only writer here.
     */
    public volatile boolean hasPermission;

    /**
     * The instance is created when Singleton is first loaded; class initialization runs once and
     * is serialized by the JVM, so the first call also reads the stored brush and screenshot
     * flags.
     */
    public static XBFloatViewManager getInstance(){
        return Singleton.instance;
    }

    public static final class Singleton{
        public static final XBFloatViewManager instance = new XBFloatViewManager();

        static {
            // Defaults are set first, then brush and screenshot are overwritten from stored
            // preferences with false as the fallback; record always starts visible, and camera and
            // permission are never restored.
            instance.hasPermission = false;
            instance.isRecordVisible = true;
            instance.isScreenshotVisible = false;
            instance.isBrushVisible = false;
            instance.isCameraVisible = false;

            boolean screenshotVisible = SharePrefHelper.getInstance().getBoolean("show_screenshot_float_view", Boolean.FALSE);
            instance.isScreenshotVisible = screenshotVisible;
            boolean brushVisible = SharePrefHelper.getInstance().getBoolean("show_brush_float_view", Boolean.FALSE);
            instance.isBrushVisible = brushVisible;
        }
    }

    /**
     * 切换录制悬浮窗：显示中则隐藏，否则显示；没有浮窗权限时引导去授权
     */
    public final void toggleRecordFloatView(Activity activity) {
        // Three outcomes: a visible view is hidden; otherwise, if the overlay permission is
        // granted, permission is recorded (which may add pending views) and the view is shown;
        // otherwise the guide dialog opens and nothing changes. Before init, isFloatViewVisible
        // reports false, so a granted permission is still recorded but setRecordFloatVisible
        // returns early.
        if (isFloatViewVisible(FloatViewEnum.RECORDER_FLOAT_VIEW)) {
            setRecordFloatVisible(false);
        } else if (FloatPermissionUtils.isFloatPermissionGranted(activity)) {
            setHasPermission(true);
            setRecordFloatVisible(true);
        } else {
            new FloatPermissionGuideDialog(activity, null).show();
        }
    }

    /**
     * 修改当前窗口是否有权限
     */
    public final void setHasPermission(boolean hasPermission) {
        Logger.d("XBFloatViewManager", "setHasPermission() called; hasPermission = " + hasPermission);
        this.hasPermission = hasPermission;
        // Only a grant does further work; passing false just stores it and leaves any added views
        // in place.
        if (this.hasPermission) {
            // Before init this returns at once, and init shows the views itself because
            // hasPermission is now true; the event is posted either way.
            showPendingFloatViews();
            EventBus.getDefault().post(new GrantedFloatPermissionEvent());
        }
    }

    public final void init(Service service) {
        Logger.d("XBFloatViewManager", "init() called; mIsInit = " + isInit);
        // A repeated call returns here, keeping the views and the Service from the first call.
        if (isInit) {
            Logger.d("XBFloatViewManager", "init() called; 已经初始化了，return");
            return;
        }

        RecordFloatView recordFloatView = new RecordFloatView();
        recordFloatView.handler = new Handler(Looper.getMainLooper());
        recordFloatView.service = service;
        this.recordFloatView = recordFloatView;

        RecordFloatMenuView recordFloatMenuView = new RecordFloatMenuView();
        // The menu view starts in NORMAL status and is passed to
        // ScrRecorderStatusManager.addListener2, so the manager holds a reference to it.
        recordFloatMenuView.recorderStatus = ScrRecorderStatus.NORMAL;
        recordFloatMenuView.service = service;
        ScrRecorderStatusManager.getInstance().addListener2(recordFloatMenuView);
        this.recordFloatMenuView = recordFloatMenuView;

        BrushFloatView brushFloatView = new BrushFloatView();
        brushFloatView.service = service;
        this.brushFloatView = brushFloatView;

        BrushMenuFloatView brushMenuFloatView = new BrushMenuFloatView();
        brushMenuFloatView.handler = new Handler(Looper.getMainLooper());
        brushMenuFloatView.service = service;

        //画笔
        brushMenuFloatView.paintModelIds.add(R.id.iv_brush);
        // Paint-mode view ids are appended in a fixed order.
        brushMenuFloatView.paintModelIds.add(R.id.iv_square);
        brushMenuFloatView.paintModelIds.add(R.id.iv_circle);
        brushMenuFloatView.paintModelIds.add(R.id.iv_arrow);
        brushMenuFloatView.paintModelIds.add(R.id.iv_mosaic);
        brushMenuFloatView.paintModelIds.add(R.id.iv_eraser);

        //颜色选中
        brushMenuFloatView.colorIds.add(R.id.v_white);
        brushMenuFloatView.colorIds.add(R.id.v_black);
        brushMenuFloatView.colorIds.add(R.id.v_colour1);
        brushMenuFloatView.colorIds.add(R.id.v_colour2);
        brushMenuFloatView.colorIds.add(R.id.v_colour3);
        brushMenuFloatView.colorIds.add(R.id.v_colour4);
        brushMenuFloatView.colorIds.add(R.id.v_colour5);
        brushMenuFloatView.colorIds.add(R.id.v_colour6);

        //颜色ID
        brushMenuFloatView.colorValues.add(R.color.white);
        // colorIds and colorValues are filled in the same order with eight entries each, so
        // v_black and R.color.black both sit at position 1, and v_colour6 and colour_6 both sit at
        // position 7.
        brushMenuFloatView.colorValues.add(R.color.black);
        brushMenuFloatView.colorValues.add(R.color.colour_1);
        brushMenuFloatView.colorValues.add(R.color.colour_2);
        brushMenuFloatView.colorValues.add(R.color.colour_3);
        brushMenuFloatView.colorValues.add(R.color.colour_4);
        brushMenuFloatView.colorValues.add(R.color.colour_5);
        brushMenuFloatView.colorValues.add(R.color.colour_6);

        //缓存
        Integer selectedColorId = SharePrefHelper.getInstance().getInt(R.color.colour_6, "cur_selected_color_id");
        // The first argument is the fallback, so with nothing stored the colour is the resource id
        // R.color.colour_6 and the brush size is 10.
        brushMenuFloatView.selectedColor = selectedColorId;
        Integer brushSize = SharePrefHelper.getInstance().getInt(10, "cur_selected_brush_size");
        brushMenuFloatView.brushSize = brushSize;
        this.brushMenuFloatView = brushMenuFloatView;

        DeleteFloatView deleteFloatView = new DeleteFloatView();
        // The delete target's centre starts at (-1, -1); isInDeleteArea measures distances from
        // this point.
        deleteFloatView.centerX = -1;
        deleteFloatView.targetY = -1;
        new Handler(Looper.getMainLooper());
        deleteFloatView.service = service;
        this.deleteFloatView = deleteFloatView;

        ScreenshotFloatView screenshotFloatView = new ScreenshotFloatView();
        new Handler(Looper.getMainLooper());
        screenshotFloatView.service = service;
        this.screenshotFloatView = screenshotFloatView;

        CameraFloatView cameraFloatView = new CameraFloatView();
        cameraFloatView.handler = new Handler(Looper.getMainLooper());
        cameraFloatView.hideRunnable = new Runnable() {
            @Override
            public final void run() {
            }
        };
        cameraFloatView.service = service;
        this.cameraFloatView = cameraFloatView;

        CropFloatView cropFloatView = new CropFloatView();
        new Handler(Looper.getMainLooper());
        cropFloatView.service = service;
        this.cropFloatView = cropFloatView;

        WatermarkFloatView watermarkFloatView = new WatermarkFloatView();
        watermarkFloatView.refreshPending = false;
        new Handler(Looper.getMainLooper());
        watermarkFloatView.service = service;
        // The watermark view is the only one registered on the default EventBus in this method.
        EventBus.getDefault().register(watermarkFloatView);
        this.watermarkFloatView = watermarkFloatView;

        ToolsDialogFloatView toolsDialogFloatView = new ToolsDialogFloatView();
        new Handler(Looper.getMainLooper());
        toolsDialogFloatView.service = service;
        this.toolsDialogFloatView = toolsDialogFloatView;

        PilotFloatView pilotFloatView = new PilotFloatView();
        pilotFloatView.service = service;
        this.pilotFloatView = pilotFloatView;

        this.isInit = true;
        // Covers the case where permission was granted before init: the pending views are shown
        // now.
        if (hasPermission) {
            showPendingFloatViews();
        }
    }

    /**
     * Synchronized on this instance together with addFloatView, removeAllFloatViews and
     * showPendingFloatViews, so these never interleave; the visibility setters are not
     * synchronized. Before init the call does nothing.
     */
    public final synchronized void removeFloatView(FloatViewEnum viewEnum) {
        if (!isInit) {
            return;
        }

        switch (viewEnum) {
            case RECORDER_FLOAT_VIEW:
                recordFloatView.removeView();
                break;
            case RECORDER_FLOAT_MENU_VIEW:
                recordFloatMenuView.removeMenuView();
                break;
            case BRUSH_FLOAT_VIEW:
                brushFloatView.removeView();
                break;
            case BRUSH_MENU_FLOAT_VIEW:
                brushMenuFloatView.removeView();
                break;
            case CAMERA_FLOAT_VIEW:
                cameraFloatView.detachView();
                break;
            case SCREENSHOT_FLOAT_VIEW:
                screenshotFloatView.removeView();
                break;
            case DELETE_FLOAT_VIEW:
                deleteFloatView.detachView();
                break;
            case TOOLS_FLOAT_VIEW:
                toolsDialogFloatView.removeView();
                break;
            case WATERMARK_FLOAT_VIEW:
                watermarkFloatView.removeView();
                break;
            case CROP_FLOAT_VIEW:
                cropFloatView.detachView();
                break;
            case PILOT_FLOAT_VIEW:
                pilotFloatView.removeView();
                break;
            default:
                break;
        }
    }

    /**
     * Removes every float view when the service is destroyed; the caller has already cleared
     * isInit, so this does not check it.
     */
    public final synchronized void removeAllFloatViews() {
        // Requires init to have run at least once, because every view field is dereferenced. Flags
        // such as isFloatShowing and isRecordVisible keep their values.
        recordFloatView.removeView();
        recordFloatMenuView.removeMenuView();
        brushFloatView.removeView();
        brushMenuFloatView.removeView();
        cameraFloatView.detachView();
        screenshotFloatView.removeView();
        deleteFloatView.detachView();
        toolsDialogFloatView.removeView();
        watermarkFloatView.removeView();
        cropFloatView.detachView();
        pilotFloatView.removeView();
    }

    public final synchronized void addFloatView(FloatViewEnum viewEnum, IAddFloatViewCallback callback) {
        // Both gates must hold; without permission the request is dropped rather than queued, and
        // the callback is not passed on.
        if (!isInit || !hasPermission) {
            return;
        }

        switch (viewEnum) {
            case RECORDER_FLOAT_VIEW:
                recordFloatView.addView(callback);
                break;
            case RECORDER_FLOAT_MENU_VIEW:
                break;
            case BRUSH_FLOAT_VIEW:
                brushFloatView.addView(callback);
                break;
            case BRUSH_MENU_FLOAT_VIEW:
                brushMenuFloatView.addView(callback);
                break;
            case CAMERA_FLOAT_VIEW:
                cameraFloatView.attachView(callback);
                break;
            case SCREENSHOT_FLOAT_VIEW:
                screenshotFloatView.addView(callback);
                break;
            case DELETE_FLOAT_VIEW:
                deleteFloatView.attachView(callback);
                break;
            case TOOLS_FLOAT_VIEW:
                toolsDialogFloatView.addView(callback);
                break;
            case WATERMARK_FLOAT_VIEW:
                watermarkFloatView.addView(callback);
                break;
            case CROP_FLOAT_VIEW:
                cropFloatView.attachView(callback);
                break;
            case PILOT_FLOAT_VIEW:
                pilotFloatView.addView(callback);
                break;
            default:
                break;
        }
    }

    /**
     * 检查悬浮窗是否已添加
     */
    public final boolean isFloatViewAdded(FloatViewEnum viewEnum) {
        if (!isInit) {
            return false;
        }

        // Reads each view's own flag (added, attached or isAdded, depending on the view); before
        // init every type reports false.
        switch (viewEnum) {
            case RECORDER_FLOAT_VIEW:
                return recordFloatView.added;
            case RECORDER_FLOAT_MENU_VIEW:
                return recordFloatMenuView.attached;
            case BRUSH_FLOAT_VIEW:
                return brushFloatView.added;
            case BRUSH_MENU_FLOAT_VIEW:
                return brushMenuFloatView.attached;
            case CAMERA_FLOAT_VIEW:
                return cameraFloatView.added;
            case SCREENSHOT_FLOAT_VIEW:
                return screenshotFloatView.added;
            case DELETE_FLOAT_VIEW:
                return deleteFloatView.added;
            case TOOLS_FLOAT_VIEW:
                return toolsDialogFloatView.isAdded;
            case WATERMARK_FLOAT_VIEW:
                return watermarkFloatView.isAdded;
            case PILOT_FLOAT_VIEW:
                return pilotFloatView.attached;
            case CROP_FLOAT_VIEW:
                return cropFloatView.added;
            default:
                return false;
        }
    }

    /**
     * 检查悬浮窗是否可见
     */
    public final boolean isFloatViewVisible(FloatViewEnum viewEnum) {
        if (!isInit) {
            return false;
        }

        switch (viewEnum) {
            case RECORDER_FLOAT_VIEW: {
                // A view counts as visible only when it exists and is VISIBLE; INVISIBLE and GONE
                // both count as hidden, and a null view reports false.
                View floatView = recordFloatView.floatView;
                return floatView != null && floatView.getVisibility() == View.VISIBLE;
            }
            case RECORDER_FLOAT_MENU_VIEW: {
                View menuView1 = recordFloatMenuView.menuView;
                return menuView1 != null && menuView1.getVisibility() == View.VISIBLE;
            }
            case BRUSH_FLOAT_VIEW: {
                View floatView1 = brushFloatView.floatView;
                return floatView1 != null && floatView1.getVisibility() == View.VISIBLE;
            }
            case BRUSH_MENU_FLOAT_VIEW: {
                View rootView = brushMenuFloatView.rootView;
                return rootView != null && rootView.getVisibility() == View.VISIBLE;
            }
            case CAMERA_FLOAT_VIEW: {
                View rootView1 = cameraFloatView.rootView;
                return rootView1 != null && rootView1.getVisibility() == View.VISIBLE;
            }
            case SCREENSHOT_FLOAT_VIEW: {
                View floatView2 = screenshotFloatView.floatView;
                return floatView2 != null && floatView2.getVisibility() == View.VISIBLE;
            }
            case DELETE_FLOAT_VIEW: {
                View rootView2 = deleteFloatView.rootView;
                return rootView2 != null && rootView2.getVisibility() == View.VISIBLE;
            }
            case TOOLS_FLOAT_VIEW: {
                View rootView3 = toolsDialogFloatView.rootView;
                return rootView3 != null && rootView3.getVisibility() == View.VISIBLE;
            }
            case WATERMARK_FLOAT_VIEW: {
                View rootView4 = watermarkFloatView.rootView;
                return rootView4 != null && rootView4.getVisibility() == View.VISIBLE;
            }
            case CROP_FLOAT_VIEW: {
                View rootView5 = cropFloatView.rootView;
                return rootView5 != null && rootView5.getVisibility() == View.VISIBLE;
            }
            case PILOT_FLOAT_VIEW: {
                View floatView3 = pilotFloatView.floatView;
                return floatView3 != null && floatView3.getVisibility() == View.VISIBLE;
            }
            default:
                return false;
        }
    }

    /**
     * 检查指定位置是否在删除区域内
     */
    public final boolean isInDeleteArea(int x, int y) {
        if (!isInit) {
            return false;
        }
        DeleteFloatView deleteFloatView = this.deleteFloatView;
        // Euclidean distance from (centerX, targetY), truncated to int, is compared with
        // UIUtils.dp2px(service, 88); if that returns 264, a point 150 px right of and 200 px
        // below the centre is 250 away and counts as inside.
        int dx = Math.abs(x - deleteFloatView.centerX);
        int dy = Math.abs(y - deleteFloatView.targetY);
        return (int) Math.sqrt(dy * dy + dx * dx) < UIUtils.dp2px(deleteFloatView.service, 88.0F);
    }

    /**
     * 根据枚举值显示/隐藏对应的悬浮窗
     */
    public final void setFloatViewVisible(FloatViewEnum viewEnum, boolean visible) {
        if (!isInit) {
            return;
        }

        // Only four types have a setter here; for any other type nothing changes, yet
        // UpdateFloatVisibilityEvent is still posted.
        switch (viewEnum) {
            case RECORDER_FLOAT_VIEW:
                setRecordFloatVisible(visible);
                break;
            case BRUSH_FLOAT_VIEW:
                setBrushFloatVisible(visible);
                break;
            case CAMERA_FLOAT_VIEW:
                setCameraFloatVisible(visible);
                break;
            case SCREENSHOT_FLOAT_VIEW:
                setScreenshotFloatVisible(visible);
                break;
            default:
                break;
        }

        EventBus.getDefault().post(new UpdateFloatVisibilityEvent(viewEnum));
    }

    /**
     * 显示录制悬浮窗，以及已开启的画笔悬浮窗
     */
    public final synchronized void showPendingFloatViews() {
        if (!isInit) {
            return;
        }

        // 确保isFloatShowing为true后再添加悬浮窗，避免重复添加
        if (!isFloatShowing) {
            isFloatShowing = true;

            // Null callbacks are passed; the camera and screenshot views are not added here even
            // when their flags are true.
            recordFloatView.addView(null);

            // 画笔悬浮窗根据状态决定是否显示
            if (isBrushVisible) {
                brushFloatView.addView(null);
            }
        }
    }

    /**
     * 设置录制悬浮窗可见性
     */
    public final void setRecordFloatVisible(boolean visible) {
        if (!isInit) {
            return;
        }

        // Unlike brush and screenshot, the record flag is not stored in preferences.
        if (isRecordVisible != visible) {
            isRecordVisible = visible;
        }

        if (isRecordVisible) {
            // Goes through addFloatView, so without permission nothing is added and the log
            // branches below run instead of changing visibility.
            addFloatView(FloatViewEnum.RECORDER_FLOAT_VIEW, null);
        }

        RecordFloatView recordFloatView = this.recordFloatView;
        boolean recordVisible = isRecordVisible;
        if (recordFloatView.added) {
            View floatView = recordFloatView.floatView;
            if (floatView != null) {
                // Hiding uses GONE on the existing view; the view stays added.
                floatView.setVisibility(recordVisible ? View.VISIBLE : View.GONE);
            } else {
                Logger.d("RecordFloatView", "setVisibility() 没有添加，或者为空了，return");
            }
        } else {
            Logger.d("RecordFloatView", "setVisibility() 没有添加，或者为空了，return");
        }
    }

    /**
     * 打开/关闭画笔
     */
    public final void setBrushFloatVisible(boolean visible) {
        if (!isInit) {
            return;
        }

        if (isBrushVisible != visible) {
            isBrushVisible = visible;
            // Stored right away, so the Singleton static initializer restores it when the process
            // next starts.
            SharePrefHelper.getInstance().putBoolean("show_brush_float_view", isBrushVisible);
        }

        // Runs even when the flag is unchanged, so passing the current value applies it again.
        // brushFloatView.addView is called directly, without addFloatView's permission check.
        if (isBrushVisible) {
            brushFloatView.addView(null);
        } else {
            brushFloatView.removeView();
        }
    }

    /**
     * 开启/关闭截图
     */
    public final void setScreenshotFloatVisible(boolean visible) {
        if (!isInit) {
            return;
        }

        if (isScreenshotVisible != visible) {
            isScreenshotVisible = visible;
            // Stored the same way as the brush flag and restored by the static initializer.
            SharePrefHelper.getInstance().putBoolean("show_screenshot_float_view", isScreenshotVisible);
        }

        // Like the brush setter, this calls the view directly and skips the permission check in
        // addFloatView.
        if (isScreenshotVisible) {
            screenshotFloatView.addView(null);
        } else {
            screenshotFloatView.removeView();
        }
    }

    /**
     * 显示/隐藏摄像头
     */
    public final void setCameraFloatVisible(boolean visible) {
        if (!isInit) {
            return;
        }

        // The camera flag is kept only in memory, so every new instance starts with the camera
        // hidden.
        if (isCameraVisible != visible) {
            isCameraVisible = visible;
        }

        if (isCameraVisible) {
            cameraFloatView.attachView(null);
        } else {
            cameraFloatView.detachView();
        }
    }
}
