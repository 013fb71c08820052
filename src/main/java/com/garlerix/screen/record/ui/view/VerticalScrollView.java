/*
 * Scroll view that gives up a touch gesture once the horizontal distance moved since ACTION_DOWN
 * exceeds the vertical distance, so sideways swipes can reach views inside it; otherwise normal
 * ScrollView interception decides.
 */
package com.garlerix.screen.record.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 垂直滚动视图<br/>
 */
public class VerticalScrollView extends ScrollView {

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float totalDeltaX;
    public float totalDeltaY;

    public float lastX;
    public float lastY;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                totalDeltaY = 0;
                totalDeltaX = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                float x = ev.getX();
                float y = ev.getY();

                // Absolute steps are summed, so moving back and forth still counts: moves of (5,
                // 2) then (3, 4) give totals of 8 and 6, and the gesture is not intercepted.
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);

                totalDeltaX += dx;
                totalDeltaY += dy;

                lastX = x;
                lastY = y;

                if(totalDeltaX > totalDeltaY) { //说明水平方向滑动大于垂直方向滑动，属于横向操作
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
