/*
 * Resizes the camera overlay into a square as the finger drags a scale handle. ACTION_DOWN stores
 * the target view's top-left screen position in viewPosition. Each ACTION_MOVE or ACTION_UP makes
 * the side length the smaller of the finger's x and y distance from that corner, held between
 * minSize and maxSize. The size is applied both to the scaleView window and to the target view's
 * own layout params. Every event is then passed on to touchListener if it is set, and the method
 * always returns true.
 */
package com.garlerix.screen.record.recorder.api;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;

/**
 * 拖动时缩放相机悬浮窗
 */
public class CameraScaleFloatViewTouchListener implements View.OnTouchListener {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View target;
    public View scaleView;
    /**
     * Needs length 2. getLocationOnScreen fills it with the target's screen x and y at press.
     */
    public int[] viewPosition;
    public View.OnTouchListener touchListener;
    /**
     * The minimum is applied before the maximum, so if minSize is greater than maxSize the result
     * is maxSize.
     */
    public int minSize;
    public int maxSize;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }

        float rawX = 0;
        float rawY = 0;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
                long downTime = System.currentTimeMillis();
                target.getLocationOnScreen(viewPosition);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Only upper limits are applied: the pointer is held 10 dp inside the right and
                // bottom screen edges.
                float border = UIUtils.dp2px(view.getContext(), 10);
                float maxX = UIUtils.getScreenWidth(view.getContext());
                float maxY = UIUtils.getScreenHeight(view.getContext(), true);
                maxX -= border;
                maxY -= border;

                if (event.getRawX() > maxX) {
                    rawX = maxX;
                } else {
                    rawX = event.getRawX();
                }
                if (event.getRawY() > maxY) {
                    rawY = maxY;
                } else {
                    rawY = event.getRawY();
                }

                // Example: a target at (100, 300) and a pointer at (500, 600) give min(400, 300) =
                // 300. With minSize 150 and maxSize 600 the side stays 300.
                int min = Math.min((int) rawX - viewPosition[0], (int) rawY - viewPosition[1]);
                if (min < minSize) {
                    min = minSize;
                }
                if (min > maxSize) {
                    min = maxSize;
                }

                // 更新缩放区域的大小
                layoutParams.width = min;
                layoutParams.height = min;
                Logger.d("CameraScaleFloatViewTouchListener", "updateScale()" + " x: " + rawX + ", y: " + rawY + ", width: " + min + ", mViewPosition[0]: " + viewPosition[0] + ", mViewPosition[1]: " + viewPosition[1]);

                // 更新缩放后的控件大小
                RelativeLayout.LayoutParams textureLayoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
                textureLayoutParams.width = min;
                textureLayoutParams.height = min;
                target.setLayoutParams(textureLayoutParams);
                windowManager.updateViewLayout(scaleView, layoutParams);

                break;
        }

        // The event is passed on after resizing, so the forwarded listener sees the new size.
        if (touchListener != null) {
            touchListener.onTouch(view, event);
        }
        return true;
    }
}
