/*
 * RelativeLayout that the user can drag by touch. dispatchTouchEvent measures the finger's offset
 * from the down point. Once the offset passes 10 px on either axis, the layout moves itself to the
 * shifted position, kept inside the screen bounds. While a drag is active it consumes events, and
 * otherwise passes them on as normal. onLayout only logs the new bounds.
 */
package com.garlerix.screen.record.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;

/**
 * @notes 可拖动的FloatView
 */
public class DragRelativeLayout extends RelativeLayout {

    /**
     * Touch point at ACTION_DOWN, in this view's own coordinates.
     */
    public float downX, downY;
    public int viewWidth, viewHeight, screenWidth, screenHeight;
    /**
     * Cleared only on ACTION_DOWN, so once a drag starts every later event in that gesture,
     * ACTION_UP included, is consumed.
     */
    public boolean mDragEnable = false;

    protected DragRelativeLayout() {
        super(null);
    }

    public DragRelativeLayout(Context context) {
        super(context);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks ancestors not to intercept, so a scrolling parent cannot take the gesture away.
        getParent().requestDisallowInterceptTouchEvent(true);
        viewWidth = getWidth();
        viewHeight = getHeight();
        screenWidth = UIUtils.getScreenWidth(getContext());
        // Screen size is read again on every event, so the bounds follow rotation.
        screenHeight = UIUtils.getScreenHeight(getContext(), true);
        // 对当前View进行判断。是否可拖动
        if (isEnabled()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDragEnable = false;
                    // 获取按下的坐标
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.d("DragRelativeLayout", "====>>>   ACTION_MOVE");
                    // 移动中动态设置位置
                    float moveX = ev.getX() - downX;
                    float moveY = ev.getY() - downY;
                    // 当手指拖动值大于10px时，认为是拖动控件
                    if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
                        Logger.d("DragRelativeLayout", "====>>>   Drag: ");
                        mDragEnable = true;
                        int left = (int) (getLeft() + moveX);
                        int right = left + viewWidth;
                        int top = (int) (getTop() + moveY);
                        int bottom = top + viewHeight;

                        // Keeps the view fully on screen. Example: width 200, screen 1080, new
                        // left 970 gives right 1170, so right becomes 1080 and left 880.
                        if (left < 0) {
                            left = 0;
                            right = left + viewWidth;
                        } else if (right > screenWidth) {
                            right = screenWidth;
                            left = right - viewWidth;
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + viewHeight;
                        } else if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - viewHeight;
                        }
                        // 重写布局
                        layout(left, top, right, bottom);
                    }
                    break;
                default:
                    break;
            }
        }
        // 如果是拖拽，则消耗事件
        if (mDragEnable) {
            // Returning here skips super, so child views get nothing during a drag.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        StringBuilder sb = new StringBuilder();
        Logger.d("DragRelativeLayout", sb.append("onLayout() called; l = ").append(l).append(", t = ").append(t).
                append(", r = ").append(r).append(", b = ").append(b).toString());
    }
}
