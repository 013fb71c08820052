/*
 * Drags floating recorder views and offers a delete target while dragging. During a drag, the
 * window follows the finger and snaps onto the delete area's centre when the finger is over it,
 * with a single short vibration. After a drag, the view animates to the nearer side edge, and a
 * release over the delete area removes or hides it. A quick press instead reports onClick. The
 * delete area is left out while the recorder view's own recording is running or paused. Before any
 * drag, release or delete, the callbacks go to the IListener.
 */
package com.garlerix.screen.record.recorder.api;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dream.era.common.manager.CommonManager;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.recorder.helper.DeleteFloatView;
import com.garlerix.screen.record.recorder.helper.FloatViewEnum;
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderConfigManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderController;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.shake.VibrateManager;
import com.garlerix.screen.record.utils.ScrUtils;

public class FloatViewTouchListener implements View.OnTouchListener {

    public final FloatViewEnum viewType;

    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;

    /**
     * Set by the first move that passes the 2 px test and cleared at release. It makes onDragStart
     * and onDragEnd fire once per gesture.
     */
    public boolean hasMoved;
    public int downRawX = 0;
    public int downRawY = 0;
    public long downTime = 0;
    public boolean consumed = false;
    /**
     * The window position as it would be if the finger alone moved it. It is kept up to date even
     * while the window is snapped to the delete area, so leaving the area puts the window back
     * under the finger.
     */
    public int startX = 0;
    public int startY = 0;
    /**
     * Computed once in the constructor from the screen height at that time, with a 0 dp margin, so
     * they do not change if the screen size changes later.
     */
    public final int minY;
    public final int maxY;
    /**
     * Called without null checks, so it must not be null.
     */
    public final IListener listener;

    /**
     * Armed at every press and cleared after the first vibration, so each gesture vibrates at most
     * once, even if the finger re-enters the delete area.
     */
    public volatile boolean needVibrate;

    public FloatViewTouchListener(FloatViewEnum viewType,
                                  WindowManager.LayoutParams layoutParams,
                                  WindowManager windowManager,
                                  IListener listener) {
        this.viewType = viewType;
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
        this.listener = listener;

        minY = (int) UIUtils.dp2px(ScrRecorderConfigManager.getInstance().context, 0);
        maxY = (int) (ScrUtils.getScreenHeight() - UIUtils.dp2px(ScrRecorderConfigManager.getInstance().context, 0));
    }

    public interface IListener {
        void onClick();

        void onDragStart();

        void onDragEnd();
    }

    /**
     * Animates only the view's left position inside its window, keeping its current top. The
     * window layout params are not changed. A negative duration is raised to 0, which applies the
     * final value at once.
     */
    public final void animateToEdge(View view, int start, int end, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rawX = (int) animation.getAnimatedValue();
                int rawY = view.getTop();
                view.layout(rawX, rawY, rawX + view.getWidth(), rawY + view.getHeight());
            }
        });
        if (duration < 0) {
            duration = 0;
        }
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }

        // 录屏中或者录屏暂停时，不显示删除区域
        boolean isRecording = viewType == FloatViewEnum.RECORDER_FLOAT_VIEW
                && (
                ScrRecorderController.getInstance().status == ScrRecorderStatus.RECORDING
                        || ScrRecorderController.getInstance().status == ScrRecorderStatus.PAUSE
        );

        int action = event.getAction();
        int eventRawX = 0;
        int eventRawY = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                eventRawX = (int) event.getRawX();
                eventRawY = (int) event.getRawY();
                downRawX = eventRawX;
                downRawY = eventRawY;
                downTime = System.currentTimeMillis();
                // The drag starts from the window's current position, not from the raw touch
                // point.
                startX = layoutParams.x;
                startY = layoutParams.y;
                consumed = false;
                needVibrate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                eventRawX = (int) event.getRawX();
                eventRawY = (int) event.getRawY();

                // 瞬间从位置A到位置B（差值小于2），小于2不可能是手动滑动引起的
                float disX = Math.abs(downRawX - event.getRawX());
                float disY = Math.abs(downRawY - event.getRawY());
                float dis = disY + disX;
                if (dis < 2) {
                    break;
                }

                // onDragStart fires before the first position update of the gesture.
                if (!hasMoved) {
                    listener.onDragStart();
                }
                hasMoved = true;

                // 修改悬浮窗的参数
                int dx = eventRawX - downRawX;
                int dy = eventRawY - downRawY;
                int left = view.getLeft() + dx;
                int right = view.getRight() + dx;
                int top = view.getTop() + dy;
                int bottom = view.getBottom() + dy;
                if (left < 0) {
                    left = 0;
                    right = left + view.getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + view.getHeight();
                }
                view.layout(left, top, right, bottom);

                downRawX = eventRawX;
                downRawY = eventRawY;
                // Both deltas are added to the start position, so after moves of +10 and then +15
                // px in x, startX is 25 px beyond its pressed value.
                startX += dx;
                startY += dy;

                if (!isRecording) {
                    // Requested on every qualifying move while not recording.
                    XBFloatViewManager.getInstance().addFloatView(FloatViewEnum.DELETE_FLOAT_VIEW, null);
                }
                // Tested with the raw finger point, not with the window position.
                boolean isInDeleteArea = XBFloatViewManager.getInstance().isInDeleteArea(eventRawX, eventRawY);
                XBFloatViewManager manager = XBFloatViewManager.getInstance();
                int[] deletePosition;
                if (!manager.isInit) {
                    // Before the manager is initialised, the position stays {0, 0}, which fails the > 0
                    // check below, so there is no snap.
                    deletePosition = new int[2];
                } else {
                    deletePosition = new int[2];
                    DeleteFloatView deleteFloatView = manager.deleteFloatView;
                    deletePosition[0] = deleteFloatView.centerX;
                    deletePosition[1] = deleteFloatView.targetY;
                }
                if (!isRecording && isInDeleteArea && deletePosition.length == 2 && deletePosition[0] > 0 && deletePosition[1] > 0) {
                    // 如果滑动位置进入了删除区域，那么该view就需要居中吸附到删除区域中心
                    layoutParams.x = deletePosition[0] - (int) UIUtils.dp2px(view.getContext(), 20);
                    layoutParams.y = deletePosition[1] - (int) UIUtils.dp2px(view.getContext(), 20);
                    // 刚开始进入的时候，需要震动一下
                    if (needVibrate) {
                        needVibrate = false;
                        VibrateManager.getInstance().vibrate(50);
                    }
                } else {
                    layoutParams.x = startX;
                    layoutParams.y = startY;
                }

                // y限制在minY和maxY之间
                if (layoutParams.y < minY) {
                    layoutParams.y = minY;
                }
                if (layoutParams.y > maxY) {
                    layoutParams.y = maxY;
                }
                Logger.d("FloatViewTouchListener", "onTouch() " + "更新位置；" + " mLayoutParams.x = " + layoutParams.x + ", mLayoutParams.y = " + layoutParams.y);
                windowManager.updateViewLayout(view, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                eventRawX = (int) event.getRawX();
                eventRawY = (int) event.getRawY();

                boolean click = true;
                // A release within the tap timeout of the press still counts as a click even after
                // moving.
                if (hasMoved) {
                    // 拖拽后在TapTimeout时间内接到UP事件，仍视为点击事件
                    if (System.currentTimeMillis() - downTime >= ViewConfiguration.getTapTimeout()) {
                        click = false;
                    } else {
                        click = true;
                    }
                }

                if (click) {
                    view.performClick();
                    listener.onClick();
                    consumed = false;
                } else {
                    consumed = true;
                    // 自动吸附左边或右边
                    int screenWidth = ScrUtils.getScreenWidth();
                    // In any orientation other than portrait, the screen height stands in for the
                    // width.
                    if (CommonManager.appContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        screenWidth = ScrUtils.getScreenHeight();
                    }
                    int middleScreen = screenWidth / 2;

                    Logger.d("FloatViewTouchListener", "自动吸边");
                    if (downRawX < middleScreen) {
                        // The duration grows with distance from the edge, up to 500 ms at
                        // mid-screen. For example, with a 1080 px width the middle is 540. A
                        // release at x 270 gives 270 × 500 / 540 = 250 ms to the left edge. A
                        // release at 900 gives 180 × 500 / 540 = 166 ms to the right edge, since
                        // long division truncates.
                        long duration = downRawX * 500L / middleScreen;
                        // The animation starts from the last move x minus half the view's width,
                        // not from the view's current left.
                        animateToEdge(view, downRawX - view.getWidth() / 2, 0, duration);
                    } else {
                        long duration = (screenWidth - downRawX) * 500L / middleScreen;
                        animateToEdge(view, downRawX - view.getWidth() / 2, screenWidth - view.getWidth(), duration);
                    }

                    // 判断是否在删除区域，跟着一起消失
                    boolean isInDeleteArea2 = XBFloatViewManager.getInstance().isInDeleteArea(eventRawX, eventRawY);
                    if (!isRecording && isInDeleteArea2) {
                        if (viewType == FloatViewEnum.RECORDER_FLOAT_VIEW) {
                            XBFloatViewManager.getInstance().removeFloatView(FloatViewEnum.RECORDER_FLOAT_VIEW);
                        } else {
                            XBFloatViewManager.getInstance().setFloatViewVisible(viewType, false);
                        }
                    }
                }

                if (hasMoved) {
                    listener.onDragEnd();
                }
                hasMoved = false;
                // Runs on every release, including clicks and gestures where no delete area was
                // added.
                XBFloatViewManager.getInstance().removeFloatView(FloatViewEnum.DELETE_FLOAT_VIEW);
                break;
            default:
                break;
        }

        return consumed;
    }
}
