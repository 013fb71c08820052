/*
 * Lets the user move and resize a crop rectangle over the view, with a dark veil outside it and a
 * border drawn by FloatDrawable. On ACTION_DOWN, onTouchEvent picks a zone with getEdgeAt, which
 * hit-tests the bounds and inner edges of borderDrawable. Each later move applies the finger delta
 * to cropRect and calls invalidate. onDraw then pulls cropRect back inside the view, copies it
 * into the drawable's bounds and paints, so hit zones follow the rectangle as of the last draw.
 * setDefaultCropParams either takes a checked rectangle or sets pendingReset, which makes the next
 * onDraw center a default-sized one.
 */
package com.garlerix.screen.record.ui.view.crop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.codec.api.CropBorderParams;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.sound.record.R;

/**
 * 裁切的UI控件，主要用来管理 {@link FloatDrawable} 对当前手势的相应
 */
public class CropImageView extends View {

    // 触摸点所在的裁切区位置
    private static final int EDGE_LEFT_TOP = 1;
    private static final int EDGE_RIGHT_TOP = 2;
    private static final int EDGE_LEFT_BOTTOM = 3;
    private static final int EDGE_RIGHT_BOTTOM = 4;
    private static final int EDGE_CENTER = 5;
    private static final int EDGE_OUTSIDE = 6;
    private static final int EDGE_NONE = 7;
    /**
     * Side zones use a separate number range from the corner, center and outside codes. Only their
     * identity matters, since they are compared with == in the move switch.
     */
    private static final int EDGE_TOP = 100;
    private static final int EDGE_RIGHT = 101;
    private static final int EDGE_BOTTOM = 102;
    private static final int EDGE_LEFT = 103;

    public final Context context;
    /**
     * Finger position from the previous event, so each ACTION_MOVE applies only the distance moved
     * since then. onDraw also reads it to tell whether the finger is in the center zone.
     */
    public float lastTouchX = 0f, lastTouchY = 0f;
    /**
     * Chosen on ACTION_DOWN and kept until the next down or pointer-up, so a drag keeps resizing
     * the same edge even after the finger leaves that zone's area.
     */
    public int currentEdge;

    /**
     * DRAG while one finger is down; the first multi-finger event switches to ZOOM and the next
     * one to the unnamed value 3. Moves change cropRect only in DRAG.
     */
    public int touchMode = TOUCH_MODE_DRAG;
    private static final int TOUCH_MODE_DRAG = 1;
    private static final int TOUCH_MODE_ZOOM = 2;

    /**
     * Its bounds are copied from cropRect in onDraw, and getEdgeAt tests touches against those
     * bounds and the drawable's inner edges.
     */
    public final FloatDrawable borderDrawable;

    /**
     * 裁切区，Rect只用来作为 FloatDrawable 的 Bounds，所以控制完它后，要同步该 Bounds
     */
    public final Rect cropRect;
    /**
     * Smallest width or height a corner or side drag may leave: 80 dp in pixels, rounded. For
     * example, at density 2.0, 80 * 2 + 0.5 = 160.5, which truncates to 160.
     */
    public final int minCropSize;

    /**
     * 默认裁切区的尺寸，单位 dp
     */
    public int cropWidthDp = 200;
    public int cropHeightDp = 300;

    /**
     * 如果为true，那么在下一次绘制的时候，重置裁切区
     */
    public boolean pendingReset = false;

    /**
     * Sets up the border and handle paints and the handle geometry in pixels from dp. The touch
     * zone is 50 dp, stored as a 25 dp half, next to a 1 dp border line and 4 dp handles that are
     * 20 dp long.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cropRect = new Rect();
        this.currentEdge = EDGE_NONE;
        this.context = context;
        try {
            // If switching to a software layer throws, only the stack trace is printed and
            // construction goes on.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        minCropSize = (int) (80 * this.context.getResources().getDisplayMetrics().density + 0.5F);
        this.borderDrawable = new FloatDrawable();
        Paint borderPaint = new Paint();
        this.borderDrawable.borderPaint = borderPaint;
        Paint handlePaint = new Paint();
        this.borderDrawable.handlePaint = handlePaint;

        borderPaint.setARGB(200, 50, 50, 50);
        float borderSize = 1;
        borderPaint.setStrokeWidth(FloatDrawable.dipToPx(XBApplication.instance, borderSize));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(ContextCompat.getColor(XBApplication.instance, R.color.orange_text));

        handlePaint.setARGB(200, 50, 50, 50);
        float handleSize = 4;
        handlePaint.setStrokeWidth(FloatDrawable.dipToPx(XBApplication.instance, handleSize));
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(ContextCompat.getColor(XBApplication.instance, R.color.orange_2));

        this.borderDrawable.touchHalfSize = FloatDrawable.dipToPx(context, 50) / 2;
        this.borderDrawable.borderHalfWidth = FloatDrawable.dipToPx(context, borderSize) / 2;
        this.borderDrawable.handleHalfWidth = FloatDrawable.dipToPx(context, handleSize) / 2;
        this.borderDrawable.handleLength = FloatDrawable.dipToPx(context, 20);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // View的宽高直接取测量规格给出的尺寸
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Puts cropRect in order before painting. It either builds the pending default rectangle or
     * brings an out-of-view rectangle back inside, then syncs borderDrawable and paints the veil
     * and the border.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (pendingReset) {
            // Converts the dp size to pixels and shrinks it to fit the view while keeping the dp
            // ratio. For example, 200x300 dp at density 3 gives 600x900 px; in a 540 px wide view
            // the width becomes 540 and the height 540 * 300 / 200 = 810.
            int wPx = (int) (cropWidthDp * context.getResources().getDisplayMetrics().density + 0.5F);
            int hPx = (int) (cropHeightDp * context.getResources().getDisplayMetrics().density + 0.5F);
            if (wPx > getWidth()) {
                wPx = getWidth();
                hPx = wPx * cropHeightDp / cropWidthDp;
            }
            if (hPx > getHeight()) {
                hPx = getHeight();
                wPx = hPx * cropWidthDp / cropHeightDp;
            }
            // Centers the default rectangle in the view; integer division puts any odd leftover
            // pixel on the right or bottom.
            final int defaultLeft = (getWidth() - wPx) / 2;
            final int defaultTop = (getHeight() - hPx) / 2;
            cropRect.set(defaultLeft, defaultTop, defaultLeft + wPx, defaultTop + hPx);

            pendingReset = false;
        } else {
            // The zone is taken against the drawable bounds from the previous draw. If the finger
            // is in the center, the rectangle was being moved, so an overflow shifts it back with
            // its size kept, because width() and height() are read before the edge they depend on
            // changes.
            if (getEdgeAt((int) lastTouchX, (int) lastTouchY) == EDGE_CENTER) {
                if (cropRect.left < 0) {
                    cropRect.right = cropRect.width();
                    cropRect.left = 0;
                }
                if (cropRect.top < 0) {
                    cropRect.bottom = cropRect.height();
                    cropRect.top = 0;
                }
                if (cropRect.right > getWidth()) {
                    cropRect.left = getWidth() - cropRect.width();
                    cropRect.right = getWidth();
                }
                if (cropRect.bottom > getHeight()) {
                    cropRect.top = getHeight() - cropRect.height();
                    cropRect.bottom = getHeight();
                }
            } else {
                // When the finger is not in the center, each edge past the view is held at that
                // border, so the rectangle shrinks rather than shifts.
                if (cropRect.left < 0) cropRect.left = 0;
                if (cropRect.top < 0) cropRect.top = 0;
                if (cropRect.right > getWidth()) {
                    cropRect.right = getWidth();
                    cropRect.left = getWidth() - cropRect.width();
                }
                if (cropRect.bottom > getHeight()) {
                    cropRect.bottom = getHeight();
                    cropRect.top = getHeight() - cropRect.height();
                }
            }
            cropRect.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        }
        // The bounds must be updated before the border is drawn and before the next touch, because
        // getEdgeAt tests the drawable's bounds.
        borderDrawable.setBounds(cropRect);

        // The save/restore pair limits the difference clip to the veil, so the border drawn
        // afterwards is not clipped.
        canvas.save();
        //裁切不被编辑的区域
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        //给不被编辑的区域蒙上黑纱
        canvas.drawColor(Color.parseColor("#a0000000"));
        canvas.restore();

        borderDrawable.draw(canvas);
    }

    /**
     * Every event is consumed. The pointer count first updates touchMode. Then ACTION_DOWN picks
     * the zone, ACTION_MOVE applies the delta for that zone, and ACTION_POINTER_UP clears the
     * zone.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int fingersCount = event.getPointerCount();
        if (fingersCount > 1) {
            if (this.touchMode == TOUCH_MODE_DRAG) {
                this.touchMode = TOUCH_MODE_ZOOM;
            } else if (this.touchMode == TOUCH_MODE_ZOOM) {
                this.touchMode = 3;
            }
        } else {
            // When a multi-finger gesture drops back to one finger, the reference point jumps to
            // the remaining finger. Without this, the first move afterwards would shift the
            // rectangle by the distance between the fingers.
            if (this.touchMode == TOUCH_MODE_ZOOM || this.touchMode == 3) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            }

            this.touchMode = TOUCH_MODE_DRAG;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode != 3) {
                    if (this.touchMode == TOUCH_MODE_DRAG) {
                        // Deltas are truncated to int while the reference point takes the raw
                        // float, so sub-pixel movement is dropped rather than added up across
                        // events.
                        int dx = (int) (event.getX() - lastTouchX);
                        int dy = (int) (event.getY() - lastTouchY);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        // A zero delta returns early, which skips the redraw.
                        if (dx == 0 && dy == 0) {
                            return true;
                        }

                        int left;
                        int top;
                        int right;
                        int bottom;
                        switch (currentEdge) {
                            // A corner drag moves two edges. Each edge is kept only if the size
                            // stays above minCropSize; otherwise that edge stays where it was. For
                            // example, with right 500, left 300, dx +50 and a minimum of 160, the
                            // new left of 350 leaves 150, so left stays 300. The moved edges are
                            // then held inside the view.
                            case EDGE_LEFT_TOP:
                                left = cropRect.left;
                                top = cropRect.top;
                                left += dx;
                                top += dy;
                                //判断变更的尺寸是否小于 最小尺寸
                                if (cropRect.right - left > minCropSize) {
                                    cropRect.left = left;
                                }
                                if (cropRect.bottom - top > minCropSize) {
                                    cropRect.top = top;
                                }
                                if (cropRect.left < 0) cropRect.left = 0;
                                if (cropRect.top < 0) cropRect.top = 0;
                                cropRect.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                                break;
                            case EDGE_RIGHT_TOP:
                                top = cropRect.top;
                                right = cropRect.right;
                                top += dy;
                                right += dx;
                                //判断变更的尺寸是否小于 最小尺寸
                                if (cropRect.bottom - top > minCropSize) {
                                    cropRect.top = top;
                                }
                                if (right - cropRect.left > minCropSize) {
                                    cropRect.right = right;
                                }
                                if (cropRect.right > getWidth()) cropRect.right = getWidth();
                                if (cropRect.top < 0) cropRect.top = 0;
                                cropRect.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                                break;
                            case EDGE_LEFT_BOTTOM:
                                left = cropRect.left;
                                bottom = cropRect.bottom;
                                left += dx;
                                bottom += dy;
                                //判断变更的尺寸是否小于 最小尺寸
                                if (cropRect.right - left > minCropSize) {
                                    cropRect.left = left;
                                }
                                if (bottom - cropRect.top > minCropSize) {
                                    cropRect.bottom = bottom;
                                }
                                if (cropRect.left < 0) cropRect.left = 0;
                                if (cropRect.bottom > getHeight()) cropRect.bottom = getHeight();
                                cropRect.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                                break;
                            case EDGE_RIGHT_BOTTOM:
                                right = cropRect.right;
                                bottom = cropRect.bottom;
                                right += dx;
                                bottom += dy;
                                //判断变更的尺寸是否小于 最小尺寸
                                if (right - cropRect.left > minCropSize) {
                                    cropRect.right = right;
                                }
                                if (bottom - cropRect.top > minCropSize) {
                                    cropRect.bottom = bottom;
                                }
                                if (cropRect.right > getWidth()) cropRect.right = getWidth();
                                if (cropRect.bottom > getHeight()) cropRect.bottom = getHeight();
                                cropRect.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                                break;
                            case EDGE_CENTER:
                                left = cropRect.left;
                                top = cropRect.top;
                                right = cropRect.right;
                                bottom = cropRect.bottom;
                                left += dx;
                                top += dy;
                                right += dx;
                                bottom += dy;
                                // Each axis is checked on its own. If it would leave the view, the
                                // rectangle is placed against that border with its size kept.
                                if (left < 0) {
                                    left = 0;
                                    right = cropRect.width();
                                }
                                if (top < 0) {
                                    top = 0;
                                    bottom = cropRect.height();
                                }
                                if (right > getWidth()) {
                                    right = getWidth();
                                    left = getWidth() - cropRect.width();
                                }
                                if (bottom > getHeight()) {
                                    bottom = getHeight();
                                    top = getHeight() - cropRect.height();
                                }
                                cropRect.set(left, top, right, bottom);
                                break;
                            // Unlike corners, a side drag that would drop to or below the minimum
                            // snaps to exactly minCropSize. For example, with bottom 500 and a
                            // minimum of 160, a new top of 380 leaves 120, so top becomes 340; the
                            // top is then held at 0 or more.
                            case EDGE_TOP:
                                top = cropRect.top + dy;
                                bottom = cropRect.bottom;
                                //裁切区最小的头部，也不会小于裁切区的尾部
                                if (bottom - top <= minCropSize) {
                                    top = bottom - minCropSize;
                                }
                                if (top < 0) {
                                    top = 0;
                                }
                                left = cropRect.left;
                                right = cropRect.right;
                                cropRect.set(left, top, right, bottom);
                                break;
                            // The right edge snaps to left plus the minimum and is then held at
                            // the view width.
                            case EDGE_RIGHT:
                                right = cropRect.right + dx;
                                //裁切区最小的右边，也不会小于裁切区的左边
                                if (right - cropRect.left <= minCropSize) {
                                    right = cropRect.left + minCropSize;
                                }
                                if (right > getWidth()) {
                                    right = getWidth();
                                }
                                left = cropRect.left;
                                top = cropRect.top;
                                bottom = cropRect.bottom;
                                cropRect.set(left, top, right, bottom);
                                break;
                            // The bottom edge snaps to top plus the minimum and is then held at
                            // the view height.
                            case EDGE_BOTTOM:
                                bottom = cropRect.bottom + dy;
                                //裁切区最小的底边，也不会小于裁切区的顶边
                                if (bottom - cropRect.top <= minCropSize) {
                                    bottom = cropRect.top + minCropSize;
                                }
                                if (bottom > getHeight()) {
                                    bottom = getHeight();
                                }
                                cropRect.set(cropRect.left, cropRect.top, cropRect.right, bottom);
                                break;
                            // The left edge snaps to right minus the minimum and is then held at 0
                            // or more.
                            case EDGE_LEFT:
                                left = cropRect.left + dx;
                                //裁切区最小的左边，也不会大于裁切区的右边
                                if (cropRect.right - left <= minCropSize) {
                                    left = cropRect.right - minCropSize;
                                }
                                if (left < 0) {
                                    left = 0;
                                }
                                right = cropRect.right;
                                top = cropRect.top;
                                bottom = cropRect.bottom;
                                cropRect.set(left, top, right, bottom);
                                break;
                            default:
                                break;
                        }

                        // sort swaps left with right or top with bottom if they have crossed, so
                        // width(), height() and the next hit test see an ordered rectangle.
                        // invalidate then runs onDraw, which clamps again.
                        cropRect.sort();
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 多点下抬起某一点，需要重置currentEdge
                currentEdge = EDGE_NONE;
                break;
            // A new gesture records its start point and picks the zone once; every later move
            // reuses that zone.
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                currentEdge = getEdgeAt((int) lastTouchX, (int) lastTouchY);
                Logger.d("CropImageView", "onTouchEvent() currentEdge = " + currentEdge);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Splits the drawable's bounds into a 3x3 grid at its inner edges: four corner cells, four
     * side cells and the middle. The ranges are half-open, so a point on an inner line falls in
     * the cell to its right or below. The middle cell, and any point inside the bounds that
     * matches no other cell, gives CENTER. A point outside the bounds, including on the right or
     * bottom bound, gives OUTSIDE.
     */
    public final int getEdgeAt(int x, int y) {
        Rect rect = borderDrawable.getBounds();
        if (rect.left <= x && x < borderDrawable.innerLeft
                && rect.top <= y && y < borderDrawable.innerTop) {
            return EDGE_LEFT_TOP;
        }
        if (borderDrawable.innerLeft <= x && x < borderDrawable.innerRight
                && rect.top <= y && y < borderDrawable.innerTop) {
            return EDGE_TOP;
        }
        if (borderDrawable.innerRight <= x && x < rect.right
                && rect.top <= y && y < borderDrawable.innerTop) {
            return EDGE_RIGHT_TOP;
        }
        if (rect.left <= x && x < borderDrawable.innerLeft
                && borderDrawable.innerTop <= y && y < borderDrawable.innerBottom) {
            return EDGE_LEFT;
        }
        if (borderDrawable.innerRight <= x && x < rect.right
                && borderDrawable.innerTop <= y && y < borderDrawable.innerBottom) {
            return EDGE_RIGHT;
        }
        if (rect.left <= x && x < borderDrawable.innerLeft
                && borderDrawable.innerBottom <= y && y < rect.bottom) {
            return EDGE_LEFT_BOTTOM;
        }
        if (borderDrawable.innerLeft <= x && x < borderDrawable.innerRight
                && borderDrawable.innerBottom <= y && y < rect.bottom) {
            return EDGE_BOTTOM;
        }
        if (borderDrawable.innerRight <= x && x < rect.right
                && borderDrawable.innerBottom <= y && y < rect.bottom) {
            return EDGE_RIGHT_BOTTOM;
        }
        if (rect.contains(x, y)) {
            return EDGE_CENTER;
        }
        return EDGE_OUTSIDE;
    }

    /**
     * 指定默认的裁切参数
     *
     * @param data 裁切参数
     */
    public void setDefaultCropParams(CropBorderParams data) {
        // The do/while(false) lets each failed check break out to the fallback below; checkedSucc
        // becomes true only when every check passes.
        boolean checkedSucc = false;
        do {
            if (data == null) break;

            int screenW = ScrUtils.getScreenWidth();
            int screenH = ScrUtils.getScreenHeight();

            // When the configuration is not portrait, the two screen values are swapped, so the
            // limits below follow the current orientation.
            if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                // 为横屏
                final String TAG = "CropImageView";
                Logger.d(TAG, "checkCropParams() \u4e3a\u6a2a\u5c4f\uff0c\u5bbd\u9ad8\u4ea4\u6362");
                screenW = ScrUtils.getScreenHeight();
                screenH = ScrUtils.getScreenWidth();
            }

            // An edge may go past the screen by up to 50 px, and a screen size of 0 or less skips
            // the check. For example, with screenW 1080, right 1130 passes and 1131 fails.
            if (data.right > screenW + 50 && screenW > 0) {
                Logger.d("CropImageView", "setDefaultCropParams() \u8d85\u51fa\u5c4f\u5e55\uff0c\u5f02\u5e38");
                break;
            }
            if (data.bottom > screenH + 50 && screenH > 0) {
                Logger.d("CropImageView", "setDefaultCropParams() \u8d85\u51fa\u5c4f\u5e55\uff0c\u5f02\u5e38");
                break;
            }
            // Needs a non-negative left and top, and a width and height over 50 px. The values go
            // straight into cropRect as view pixels, and the next onDraw pulls them inside the
            // view if needed.
            if (data.left >= 0 && data.right > data.left + 50
                    && data.top >= 0 && data.bottom > data.top + 50) {
                checkedSucc = true;
                cropRect.set(data.left, data.top, data.right, data.bottom);
                invalidate();
            }
        } while (false);

        // The fallback does not compute pixels here. It sets the default dp size and pendingReset,
        // so the next onDraw centers the rectangle using the view's size at draw time.
        if (!checkedSucc) {
            Logger.d("CropImageView", "setDefaultCropParams() \u6ca1\u6709\u503c\u5f02\u5e38\uff0c\u4f7f\u7528\u9ed8\u8ba4\u7684");
            this.cropWidthDp = 200;
            this.cropHeightDp = 300;
            pendingReset = true;
            invalidate();
        }
    }

    /**
     * The getters report the crop edges in view pixels as they stand. After setDefaultCropParams,
     * onDraw may still change them once it clamps or applies a pending reset.
     */
    public int getLeftPx() {
        return this.cropRect.left;
    }

    public int getTopPx() {
        return this.cropRect.top;
    }

    public int getRightPx() {
        return this.cropRect.right;
    }

    @SuppressWarnings("unused")
    public int getBottomPx() {
        return this.cropRect.bottom;
    }

    @SuppressWarnings("unused")
    public Bitmap getCropImage() {
        return Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.RGB_565);
    }
}
