/*
 * Moves the camera overlay window by dragging and turns short presses into clicks. ACTION_DOWN
 * records the raw touch point, the time, and the touch offset inside the view in viewPosition.
 * Each ACTION_MOVE then shifts the view and moves the window so the grabbed point stays under the
 * finger. ACTION_UP either reports a click or keeps the window inside a 10 dp border.
 * windowManager, layoutParams, a viewPosition of length 2 or more, and clickListener must all be
 * set before touches arrive.
 */
package com.garlerix.screen.record.recorder.api;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dream.era.common.utils.UIUtils;

/**
 * 仅支持拖动，不支持投掷
 */
public class CameraFloatViewTouchListener implements View.OnTouchListener {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Slot 0 and slot 1 hold the x and y touch offset inside the view, taken at ACTION_DOWN.
     */
    public int[] viewPosition;

    /**
     * Stays true from the first real move until ACTION_UP resets it.
     */
    public boolean isDragging; // 是否正在拖拽
    /**
     * After each applied move, downRawX and downRawY hold the last point used, not the original
     * press point.
     */
    public int downRawX;
    public int downRawY;
    /**
     * Measured from the press, so a drag that ends within the tap timeout still counts as a click.
     */
    public long downTime;
    /**
     * Returned for every event. It is reset at press and set only at release, so DOWN and MOVE
     * return false and only a drag-release returns true.
     */
    public boolean consumed;
    /**
     * Bounds for the recorded raw y, and through it the window y, during moves. They are not
     * applied at release.
     */
    public int minY;
    public int maxY;

    public View.OnClickListener clickListener;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }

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
                consumed = false;
                viewPosition[0] = (int) event.getX();
                viewPosition[1] = (int) event.getY();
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

                isDragging = true;
                // 修改悬浮窗的参数
                int dx = eventRawX - downRawX;
                int dy = eventRawY - downRawY;
                // Shifts the view within its window by the finger delta. Left and top are held at
                // 0 while width and height are kept.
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
                // y限制在minY和maxY之间
                downRawY = Math.min(Math.max(eventRawY, minY), maxY);

                // x, y位置设为第一个点位置
                layoutParams.x = downRawX - viewPosition[0];
                layoutParams.y = downRawY - viewPosition[1];
                windowManager.updateViewLayout(view, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                boolean click = true;
                if (isDragging) {
                    // 拖拽后在TapTimeout时间内接到UP事件，仍视为点击事件
                    if (System.currentTimeMillis() - downTime >= ViewConfiguration.getTapTimeout()) {
                        click = false;
                    } else {
                        click = true;
                    }
                }

                if (click) {
                    view.performClick();
                    // clickListener is called without a null check, so it must be set.
                    clickListener.onClick(view);
                    consumed = false;
                } else {
                    consumed = true;
                    // 悬浮窗移动到边界
                    float x = event.getRawX() - viewPosition[0];
                    float y = event.getRawY() - viewPosition[1];
                    // Keeps the window at least 10 dp from every screen edge. For example, with a
                    // 30 px border, a 1080 px screen and a 200 px view, maxX is 850. A raw x of
                    // 1000 with a 30 px offset gives 970, which is held to 850.
                    float border = UIUtils.dp2px(view.getContext(), 10);
                    float maxX = UIUtils.getScreenWidth(view.getContext()) - border - view.getWidth();
                    float maxY = UIUtils.getScreenHeight(view.getContext(), true) - border - view.getHeight();
                    if (x < border) {
                        x = border;
                    } else if (x > maxX) {
                        x = maxX;
                    }
                    if (y < border) {
                        y = border;
                    } else if (y > maxY) {
                        y = maxY;
                    }

                    layoutParams.x = (int) x;
                    layoutParams.y = (int) y;
                    windowManager.updateViewLayout(view, layoutParams);
                }

                isDragging = false;
                break;
            default:
                break;
        }

        return consumed;
    }
}
