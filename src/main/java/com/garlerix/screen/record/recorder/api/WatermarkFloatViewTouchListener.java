/*
 * Drags a floating window with the finger and turns short or motionless touches into clicks. On
 * ACTION_DOWN it stores the raw screen position, the time and the touch point inside the view.
 * Each move shifts the view by the finger delta, clamps the stored raw Y to minY..maxY and moves
 * the window so the touch point stays under the finger. On release, a touch that moved and was
 * held at least the tap timeout is clamped inside the screen with a 1 dp margin; any other touch
 * runs performClick and clickListener. The public fields must all be set before touches arrive.
 */
package com.garlerix.screen.record.recorder.api;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dream.era.common.utils.UIUtils;

/**
 * 封装拖动、吸边、单击监听器
 * 水印浮窗使用的Listener
 */
public class WatermarkFloatViewTouchListener implements View.OnTouchListener {

  /**
   * Window params of the float view; x and y are rewritten on each move and on a drag release,
   * then pushed through updateViewLayout.
   */
  public WindowManager.LayoutParams layoutParams;
  public WindowManager        windowManager;
  /**
   * Called on every release that is not a drag, without a null check, so it must be set by then.
   */
  public View.OnClickListener clickListener;
  //保存触摸时的x和y轴坐标
  public int                  lastRawX;
  public int                  lastRawY;
  /**
   * Wall-clock time of the last ACTION_DOWN, compared with the tap timeout on release.
   */
  public long                 touchDownTime;
  //记录是否是拖动事件
  public boolean              dragged;
  /**
   * Set by any move that passes the 2 px jitter filter and cleared on every release.
   */
  public boolean              moved;
  /**
   * Bounds on the stored raw Y during moves only, so the window top stays within minY -
   * touchOffset[1] and maxY - touchOffset[1].
   */
  public int                  minY;
  public int                  maxY;
  /**
   * Two-element array that onTouch writes into without allocating, so the owner must create it.
   */
  public int[]                touchOffset;

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // Returning false lets a null view or event pass to other handlers untouched.
    if (null == view || null == event) {
      return false;
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastRawX = (int) event.getRawX();
        lastRawY = (int) event.getRawY();

        touchDownTime = System.currentTimeMillis();
        // Each gesture starts as a possible click.
        dragged = false;

        touchOffset[0] = (int) event.getX();
        touchOffset[1] = (int) event.getY();
        break;
      case MotionEvent.ACTION_MOVE: {
        float dx = Math.abs(lastRawX - event.getRawX());
        float dy = Math.abs(lastRawY - event.getRawY());

        //减小偏移量,防止过度抖动
        if (dx + dy < 2.0f) {
          // lastRawX and lastRawY are not updated here, so small shifts add up: 1 px in x plus 0.5
          // px in y sums to 1.5 and is ignored until the total reaches 2.
          return dragged;
        }

        moved = true;
        //获取手指移动的距离
        int xDistance = (int) event.getRawX() - this.lastRawX;
        int yDistance = (int) event.getRawY() - this.lastRawY;

        //计算出控件的左上角和右下角坐标
        int left = view.getLeft() + xDistance;
        int top = view.getTop() + yDistance;
        int right = view.getRight() + xDistance;
        int bottom = view.getBottom() + yDistance;
        //防止超出屏幕
        if (left < 0) {
          left = 0;
          right = left + view.getWidth();
        }
        if (top < 0) {
          top = 0;
          bottom = top + view.getHeight();
        }
        //分配位置
        view.layout(left, top, right, bottom);
        //再次记录移动开始时候的坐标,活动划过所有点
        this.lastRawX = (int) event.getRawX();
        this.lastRawY = (int) event.getRawY();

        // Only Y is clamped. With minY 100 and the finger at raw Y 60, the stored value becomes
        // 100, so the next delta is measured from 100.
        this.lastRawY = Math.max(this.lastRawY, minY);
        this.lastRawY = Math.min(this.lastRawY, maxY);

        // The window origin is the finger minus the touch point inside the view: raw (300, 500)
        // with offset (20, 30) places the window at (280, 470).
        layoutParams.x = this.lastRawX - touchOffset[0];
        layoutParams.y = this.lastRawY - touchOffset[1];

        windowManager.updateViewLayout(view, layoutParams);
        break;
      }
      case MotionEvent.ACTION_UP: {
        // A release counts as a drag only when the finger passed the jitter filter and was held at
        // least the system tap timeout, so a quick flick still ends as a click.
        boolean longTouch = System.currentTimeMillis() - this.touchDownTime >= ViewConfiguration.getTapTimeout();
        if (this.moved && longTouch) {
          dragged = true;
          //出界回弹，贴边
          float newX = event.getRawX() - touchOffset[0];
          float newY = event.getRawY() - touchOffset[1];

          // One dp margin kept between the window and each screen edge.
          float moveScope = UIUtils.dp2px(view.getContext(), 1.0f);

          // Largest x that keeps the right edge inside the margin: a 1080 px screen, a 3 px margin
          // and a 120 px view give 957.
          float maxX = UIUtils.getScreenWidth(view.getContext()) - moveScope - view.getWidth();

          float max = UIUtils.getScreenHeight(view.getContext(), true) - moveScope - view.getHeight();

          if (newX < moveScope) {
            newX = moveScope;
          } else if (newX > maxX) {
            newX = maxX;
          }
          if (newY < moveScope) {
            newY = moveScope;
          } else if (newY > max) {
            newY = max;
          }

          layoutParams.x = (int) newX;
          layoutParams.y = (int) newY;
          windowManager.updateViewLayout(view, layoutParams);

        } else {
          // performClick runs the view's own click handling first, then the listener is called
          // directly.
          view.performClick();

          clickListener.onClick(view);

          dragged = false;
        }
        this.moved = false;
        break;
      }
    }

    // Only the release that ends a drag returns true. Down and move events return false, so the
    // view's own onTouchEvent must consume ACTION_DOWN for later moves to arrive.
    return dragged;
  }
}
