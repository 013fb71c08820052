/*
 * Custom view that draws a scale in one of two shapes: an upper half-circle labelled at major
 * positions with names from cardModels, or a horizontal ruler of numbered ticks. In arc mode,
 * drags around the centre change currentAngle, paintLine maps it through scaleMin and
 * scaleUnitStep to tick values, and on release an AngleRunnable animates currentAngle to the
 * nearest multiple of 30 before reporting the settled card to the SelectScaleListener. In ruler
 * mode, horizontal drags shift xOffset within the scale range, and the value under the centre line
 * is drawn above a fixed indicator. onMeasure sets the centre and radius that drawing and touch
 * handling use, and arc mode needs a non-empty cardModels because its size is a divisor.
 */
package com.garlerix.screen.record.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.sound.record.R;
import com.garlerix.screen.record.ui.adapter.CardModel;

import java.util.ArrayList;
import java.util.List;

public class ScaleView extends View {
    private static final String TAG = "ScaleView";
    public int viewWidth;
    public int viewHeight;
    public double initAngle;
    public int arcRadius;
    public int centerX;
    public int centerY;
    public Paint scaleLinePaint;
    public Paint indicatorPaint;
    public final Paint gradientPaint;
    /**
     * Rotation state of the arc in scale units; a card index is (value / 30) % cardModels.size(),
     * and a large positive start keeps it well above the negative floor checked while dragging.
     */
    public float currentAngle = 36000f;
    public final int arcPadding = 10;
    /**
     * Multiplier from finger angle change, in degrees, to the change of currentAngle during an arc
     * drag.
     */
    public float evenyScaleValue = 1;
    public final Handler mainHandler;
    public final Paint valueTextPaint;
    public final Paint arcPaint;
    public final TextPaint scaleTextPaint;
    public final TextPaint selectTextPaint;
    public final Path arcPath;
    public int arcLineColor = Color.RED;
    public int scaleLineColor = Color.BLUE;
    public int indicatorColor = Color.GREEN;
    public int scaleTextColor = Color.BLACK;
    public int selectTextColor = Color.BLACK;
    /**
     * Number of ruler steps; it bounds which ticks are drawn and how far xOffset may be dragged.
     */
    public int scaleMaxLength = 100;
    // 控制使用环形还是直线模式
    public boolean shape2Arc;
    // 显示数字的最小值，默认为200
    public int scaleMin = 200;
    // 每隔多少刻度绘制一条刻度线
    public int lineInterval = 1;
    // 每隔多少刻度绘制一条长刻度和文字
    public int majorInterval = 5;
    // 弧线上的刻度数量
    public int scaleNum = 30;
    // 每个刻度对应的数值步长
    public int scaleUnitStep = 1;
    // 刻度单位
    public String scaleUnit = "单位";

    /**
     * Pixel shift of the ruler; onTouchEvent keeps it between centerX - scaleMaxLength *
     * pixelsPerStep and centerX.
     */
    public int xOffset = 0;
    public int currentValue = 0;
    // 滑动处理
    public volatile boolean dragging;
    public AngleRunnable flingRunnable;
    // 手指上一次的x坐标
    public int lastX;

    public List<CardModel> cardModels = new ArrayList<>();

    public SelectScaleListener selectScaleListener;

    /**
     * Snap animation that moves currentAngle by angele degrees in total, adding when clockwise and
     * subtracting otherwise, then reports the settled card.
     */
    public class AngleRunnable implements Runnable {
        public final boolean clockwise;
        public double angele;
        public double speed;

        public AngleRunnable(double angle, boolean positive) {
            angele = angle;
            speed = 180;
            clockwise = positive;
        }

        @Override
        public final void run() {
            if (dragging) {
                return;
            }
            // Once the remaining angle is used up, the card index is computed from the final
            // currentAngle and reported on the main thread; an initial angle of 0 settles at once.
            if (angele <= 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Example: currentAngle 36000, scaleMin 30, scaleNum 30, step 1 give
                        // 36045; 36045 / 30f is 1201.5, cast to 1201, so with four cards the index
                        // is 1201 % 4 = 1.
                        int position = Math.round(currentAngle + scaleMin + scaleNum / 2 * scaleUnitStep);
                        if (selectScaleListener != null) {
                            int pos = (int) (position / 30f);
                            int scale = pos % cardModels.size();
                            selectScaleListener.onScaleSettled(position, scale, cardModels.get(scale));
                        }
                    }
                });
                return;
            }
            // Each step moves at most speed / 10, starting at 18, and never more than what
            // remains, so angele reaches exactly 0; the snaps started on ACTION_UP are at most 15
            // and finish in one step.
            double offset = speed / 10 < angele ? speed / 10 : angele;
            angele -= offset;
            // Speed decays by this factor per step, so longer animations slow down toward the end.
            speed /= 1.06659996509552;
            if (clockwise){
                currentAngle = (float) (currentAngle + offset);
            }else{
                currentAngle = (float) (currentAngle - offset);
            }
            Logger.d(TAG, "AngleRunnable() currentAngle = " + currentAngle + ", offset = " + offset + ", speed = " + speed + ", angele = " + angele);
            // Re-posts itself every 10 ms on the view's queue until the remaining angle is zero or
            // a new drag starts.
            postDelayed(this, 10);
            invalidate();
        }
    }

    /**
     * 触摸点相对圆心的角度
     *
     * @param p1x 触摸点X
     * @param p1y 触摸点Y
     * @return 角度
     */
    public final double angleOf(float p1x, float p1y) {
        double radian = Math.atan2(p1y, p1x);
        double cX1 = centerX;
        double dist = Math.sqrt(Math.pow((p1x - cX1), 2) + Math.pow((p1y - centerY), 2));
        // The asin of the vertical offset over the distance gives degrees from -90 to 90, negative
        // above the centre and 0 on the horizontal through it; a touch exactly on the centre
        // divides zero by zero.
        double angle = Math.asin((p1y - centerY) / dist) * 180 / Math.PI;
        return angle;
    }

    public interface SelectScaleListener {

        public void onScaleSettled(int degree, int selectPosition, CardModel mModel);

        public void onScaleRedraw();
    }

    /**
     * ScaleView的构造器
     */
    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Attributes are read by index from the styleable array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.attrIdsD);
        int shapeType = typedArray.getInt(13, 0);
        shape2Arc = shapeType == 0;
        scaleUnit = typedArray.getString(11);
        if (TextUtils.isEmpty(scaleUnit)) {
            scaleUnit = "";
        }
        evenyScaleValue = typedArray.getFloat(3, 1f);
        scaleNum = typedArray.getInt(8, 30);
        scaleUnitStep = typedArray.getInt(9, 1);
        scaleMin = typedArray.getInt(7, 30);
        lineInterval = typedArray.getInt(1, 1);
        majorInterval = typedArray.getInt(2, 5);
        arcLineColor = typedArray.getColor(0, Color.RED);
        scaleLineColor = typedArray.getColor(5, Color.RED);
        indicatorColor = typedArray.getColor(4, Color.GREEN);
        scaleTextColor = typedArray.getColor(10, Color.BLACK);
        selectTextColor = typedArray.getColor(12, Color.BLACK);
        // These later reads replace the three colours read above, so only their defaults apply
        // when the attributes are absent.
        scaleLineColor = typedArray.getColor(5, Color.parseColor("#666666"));
        scaleTextColor = typedArray.getColor(10, Color.parseColor("#666666"));
        indicatorColor = typedArray.getColor(4, Color.parseColor("#ff9933"));
        scaleMaxLength = typedArray.getInt(6, 100);

        arcPath = new Path();
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(arcLineColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(UIUtils.dp2px(getContext(), 2f));

        scaleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scaleLinePaint.setColor(scaleLineColor);
        scaleLinePaint.setStrokeCap(Paint.Cap.ROUND);
        scaleLinePaint.setStyle(Paint.Style.STROKE);

        scaleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        scaleTextPaint.setColor(scaleTextColor);
        scaleTextPaint.setTypeface(Typeface.SANS_SERIF);
        // 12 scaled pixels converted to pixels and rounded to the nearest whole pixel.
        scaleTextPaint.setTextSize((int) (12 * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f));
        scaleTextPaint.setAntiAlias(true);

        selectTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        selectTextPaint.setTypeface(Typeface.SERIF);
        selectTextPaint.setColor(selectTextColor);
        selectTextPaint.setTextSize(50);

        indicatorPaint = new Paint();
        indicatorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(18);
        indicatorPaint.setStyle(Paint.Style.FILL);

        gradientPaint = new Paint();
        gradientPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Replaces the scaleLinePaint created above; this instance, with a 2 px stroke, is the one
        // drawing uses.
        scaleLinePaint = new Paint();
        scaleLinePaint.setAntiAlias(true);
        scaleLinePaint.setStyle(Paint.Style.STROKE);
        scaleLinePaint.setStrokeWidth(2f);
        scaleLinePaint.setColor(scaleLineColor);

        valueTextPaint = new Paint();
        valueTextPaint.setAntiAlias(true);
        valueTextPaint.setTextSize(30);
        valueTextPaint.setColor(selectTextColor);
        valueTextPaint.setTextAlign(Paint.Align.CENTER);

        // Replaces the indicatorPaint set up above; this one keeps the default fill style and
        // fills both the ruler indicator and the arc arrow.
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(indicatorColor);

        // Handler on the main looper, so the settle callback runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 设置弧形/直线
     *
     * @param isArc 弧形：true, 直线：false
     */
    public void setShape2Arc(boolean isArc) {
        this.shape2Arc = isArc;
        // The centre and arc radius are set in onMeasure, so a new shape needs a new layout.
        requestLayout();
        invalidate();
    }

    /**
     * 禁止父容器拦截触摸事件
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // The arc radius leaves arcPadding on each side of the smaller dimension; ruler mode needs
        // only the centre.
        if (shape2Arc) {
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;
            arcRadius = Math.min(viewWidth / 2 - arcPadding, viewHeight / 2 - arcPadding);
        } else {
            centerY = getMeasuredHeight() / 2;
            centerX = getMeasuredWidth() / 2;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Arc mode returns after paintLine, which draws its own edge gradients; in ruler mode the
        // selected value is the scale position under centerX, which is scaleMin when xOffset
        // equals centerX and rises by one for every pixelsPerStep the scale moves left.
        if (shape2Arc) {
            paintLine(canvas);
            return;
        } else {
            // 当前滑动到的刻度值
            currentValue = (-xOffset + centerX) / pixelsPerStep + scaleMin;

            // 绘制指示器
            RectF indicatorRect = new RectF();
            indicatorRect.left = centerX - 3;
            indicatorRect.right = centerX + 3;
            indicatorRect.top = centerY;
            indicatorRect.bottom = centerY + 50;
            // 圆角矩形
            canvas.drawRoundRect(indicatorRect, 6, 6, indicatorPaint);
            //绘制指示器上方的选中值
            canvas.drawText(currentValue + "" + scaleUnit, centerX, centerY - 10, valueTextPaint);

            scaleTextPaint.setStrokeWidth(2);
            scaleTextPaint.setColor(scaleTextColor);
            scaleTextPaint.setTextAlign(Paint.Align.CENTER);
            // 遍历直线上的每个像素位置
            for (int i = 0; i < viewWidth; ++i) {
                // lineLength is the end y of the tick, 10 px below centerY for short ticks and 40
                // px for long ones.
                int lineLength = centerY + 10;
                // Every pixelsPerStep * majorInterval pixels of scale position, 75 with the
                // defaults, gets a long tick and a label showing position / pixelsPerStep +
                // scaleMin.
                if ((-xOffset + i) % (pixelsPerStep * majorInterval) == 0) {
                    lineLength = centerY + 40;
                    if ((-xOffset + i) >= 0 && (-xOffset + i) <= scaleMaxLength * pixelsPerStep) {
                        canvas.drawText(((-xOffset + i) / pixelsPerStep + scaleMin) + "", i, centerY + 60, scaleTextPaint);
                    }
                }
                // 刻度位置且在刻度范围内时绘制刻度线
                if ((-xOffset + i) % pixelsPerStep == 0 &&
                        (-xOffset + i) >= 0 &&
                        (-xOffset + i) <= scaleMaxLength * pixelsPerStep) {
                    canvas.drawLine(i, centerY, i, lineLength, scaleLinePaint);
                }
            }
        }

        // 两端加一些阴影
        drawGradientEdges(canvas);
    }

    /**
     * 绘制弧形刻度、文字和指示箭头
     *
     * @param canvas 画布
     */
    private void paintLine(Canvas canvas) {
        //圆的笔触宽度，用于让圆圈完整显示在控件内
        int strokeWidth = (int) arcPaint.getStrokeWidth();
        // The arc's bounding box starts at the stroke width from the top, so the circle's centre
        // sits at arcRadius plus the stroke width below the top, not at centerY.
        int viewRadius = arcRadius;
        int centerX = this.centerX;
        //绘制基础圆线，重置Path
        arcPath.reset();
        //从0°逆时针扫过180°，即上半圆
        arcPath.addArc(new RectF(centerX - viewRadius, strokeWidth, centerX + viewRadius, viewRadius * 2 + strokeWidth), 0, -180);
        canvas.drawPath(arcPath, arcPaint);

        // 由此正式绘制刻度
        PathMeasure pathMeasure = new PathMeasure();
        //关联到PathMeasure
        pathMeasure.setPath(arcPath, false);
        //圆弧的长度
        float pathLength = pathMeasure.getLength();
        //当前步进的长度
        float curLength = 0;
        //路径的当前坐标点
        float[] currentPosition = new float[2];
        //路径的当前切向量
        float[] currentTangent = new float[2];
        // scaleNum + 1 evenly spaced points from the arc start at 0 degrees, the right end,
        // sweeping over the top to the left end.
        for (int i = 0; i <= scaleNum; i++) {
            curLength = (pathLength) * ((float) i / scaleNum);
            //计算当前点的坐标和切线
            pathMeasure.getPosTan(curLength, currentPosition, currentTangent);
            //反正切函数求出当前切线的角度
            double angle = 90 + Math.atan2(currentTangent[1], currentTangent[0]) * 180 / Math.PI;
            // Example: currentAngle 36000, scaleMin 30, step 1 and i = 15 give a tick value of
            // 36045.
            int currentDegrees = Math.round(currentAngle + scaleMin + scaleUnitStep * i);
            if (currentDegrees >= scaleMin && currentDegrees % lineInterval == 0) {
                if (currentDegrees % majorInterval == 0) {
                    scaleLinePaint.setStrokeWidth(15);
                    scaleLinePaint.setColor(scaleLineColor);
                    // 角度低于下限时不绘制文字
                    if (currentAngle >= -(scaleNum / 2) * scaleUnitStep) {
                        canvas.save();
                        //设置Canvas的画图中心
                        canvas.rotate((float) (90 + angle), currentPosition[0], currentPosition[1]);

                        // Every 30 units of tick value map to the next card, wrapping around the
                        // list; an empty list makes the modulo divide by zero.
                        int position = (int) (currentDegrees / 30f) % cardModels.size();
                        String scaleText = cardModels.get(position).getName();
                        Logger.d(TAG, "drawText() position = " + position + ", scale = " + currentDegrees + ", size = " + cardModels.size() + ", mScaleText = " + scaleText);
                        float w = scaleTextPaint.measureText(scaleText, 0, scaleText.length());
                        // The label uses the selected colour only when its value exactly equals
                        // currentAngle + 90 as a float.
                        if (currentDegrees == (currentAngle + 90)) {
                            Logger.d(TAG, "选中，绘制红色");
                            scaleTextPaint.setColor(selectTextColor);
                        } else {
                            scaleTextPaint.setColor(scaleTextColor);
                        }
                        canvas.drawText(scaleText, currentPosition[0] - w / 2, currentPosition[1] + UIUtils.dp2px(getContext(), 22f), scaleTextPaint);
                        canvas.restore();
                    }
                } else if (currentDegrees % lineInterval == 0) {
                    scaleLinePaint.setColor(scaleTextColor);
                    scaleLinePaint.setStrokeWidth(10);
                }
                canvas.save();
                //设置Canvas的画图中心
                canvas.rotate((float) angle, currentPosition[0], currentPosition[1]);
                canvas.restore();
            }
        }
        // Same value and card index formula as the settle callback, taken from the middle of the
        // arc.
        int currentDegrees = Math.round(currentAngle + scaleMin + scaleNum / 2 * scaleUnitStep);
        if (selectScaleListener != null) {
            int position = (int) (currentDegrees / 30f) % cardModels.size();
            CardModel model = cardModels.get(position);
            // Called on every arc redraw, including each animation step.
            selectScaleListener.onScaleRedraw();
        }
        // 渐变
        drawGradientEdges(canvas);
        // 画尖头
        float startX = getWidth() / 2f;
        float arrowHeight = UIUtils.dp2px(getContext(), 10f);
        float arrowHalfWidth = UIUtils.dp2px(getContext(), 4f);
        Path arrowPath = new Path();
        // 起点在中心左侧半个宽度处
        arrowPath.moveTo(startX - arrowHalfWidth, 0);
        // 从该起始点绘制一条直线到右侧位置
        arrowPath.lineTo(startX + arrowHalfWidth, 0);
        // 从右侧位置再绘制一条直线到底部
        arrowPath.lineTo(startX, arrowHeight);
        // 完成最后一条线绘制
        arrowPath.close();

        canvas.drawPath(arrowPath, indicatorPaint);
    }

    /**
     * Pixel distance between adjacent ruler steps; it also converts xOffset to values in onDraw
     * and the drag limits.
     */
    public final int pixelsPerStep = 15;// 每个刻度之间的像素距离

    // 两边绘制两端阴影
    public final void drawGradientEdges(Canvas canvas) {
        // 左边阴影
        if (shape2Arc) {
            // gradientPaint keeps the default fill style, so drawing the open arc path fills the
            // region between the arc and its chord, fading from the bottom corner toward 100 px
            // short of the centre.
            gradientPaint.setShader(new LinearGradient(0, getHeight(), centerX - 100, 0, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawPath(arcPath, gradientPaint);
            // 右边阴影
            gradientPaint.setShader(new LinearGradient(viewWidth, getHeight(), centerX + 100, 0, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawPath(arcPath, gradientPaint);
            // The arc stroke is drawn again so the fills do not wash it out.
            canvas.drawPath(arcPath, arcPaint);
        } else {
            // 画笔宽度等于控件高度
            gradientPaint.setStrokeWidth(viewHeight);
            // 左边阴影
            gradientPaint.setShader(new LinearGradient(0, centerY, 100, centerY, Color.parseColor("#01000000"), Color.parseColor("#11000000"), Shader.TileMode.CLAMP));
            // The shader clamps beyond its 100 px range, so the left half gets a gradient only
            // over its first 100 px and a flat tone after that.
            canvas.drawLine(0, centerY, centerX, centerY, gradientPaint);

            // 右边阴影
            gradientPaint.setShader(new LinearGradient(viewWidth - 100, centerY, viewWidth, centerY, Color.parseColor("#11000000"), Color.parseColor("#01000000"), Shader.TileMode.CLAMP));
            canvas.drawLine(centerX, centerY, viewWidth, centerY, gradientPaint);
        }
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // DOWN records the start angle or x, MOVE turns the change into currentAngle or xOffset,
        // and UP starts the snap animation.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (shape2Arc) {
                float x = event.getX();
                float y = event.getY();
                // The conversion below makes the angle continuous over the upper half: left
                // horizontal 0, top -90, right horizontal -180.
                initAngle = angleOf(x, y);
                // Points right of the centre become -180 - angle, so the left horizontal reads 0,
                // the top -90 from either side and the right horizontal -180.
                if (x > centerX) {
                    initAngle = -180 - initAngle;
                }
            } else {
                lastX = (int) event.getX();
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (shape2Arc) {
                final float x = event.getX();
                final float y = event.getY();
                // Arc moves are handled only inside the circle of arcRadius around the centre;
                // moves outside fall through to the default handling.
                if (Math.pow(x - centerX, 2) + Math.pow((y - centerY), 2) < Math.pow(arcRadius, 2)) {
                    double moveAngle = angleOf(x, y);
                    Logger.d(TAG, "onTouchEvent() move; moveAngle = " + moveAngle + ", mTouchX = " + x + ", mCenterX = " + centerX
                            + ", mTouchY = " + y + ", mCenterY = " + centerY + ", initAngle = " + initAngle);
                    if (x > centerX) {
                        moveAngle = -180 - moveAngle;
                        Logger.d(TAG, "onTouchEvent() move; mTouchX 大于mCenterX，角度转换后，moveAngle = " + moveAngle);
                    }
                    // Example: moving from the top (-90) to -80 toward the left gives tempAngle 10
                    // and, with a multiplier of 1, lowers currentAngle by 10.
                    double tempAngle = moveAngle - initAngle;
                    long addValue = Math.round(evenyScaleValue * tempAngle);
                    currentAngle = (float) (currentAngle - addValue);
                    Logger.d(TAG, "onTouchEvent() move; tempAngle = " + tempAngle + ", addValue = " + addValue + ", currentAngle = " + currentAngle);
                    // At or above the floor the view redraws; below it the change is applied a
                    // second time and no redraw is requested.
                    if (currentAngle >= -(scaleNum / 2) * scaleUnitStep) {
                        Logger.d(TAG, "onTouchEvent() move; 大于-90度，直接刷新");
                        invalidate();
                    } else {
                        currentAngle = (float) (currentAngle - addValue);
                        Logger.d(TAG, "onTouchEvent() move; 小于-90度重新计算后，currentAngle = " + currentAngle);
                    }
                    // Each move is measured from the previous move, not from the initial touch.
                    initAngle = moveAngle;
                    dragging = true;
                    return true;
                }
            } else {
                // Dragging left lowers xOffset and raises the selected value.
                int deltaX = (int) (event.getX() - lastX);
                xOffset += deltaX;

                if (deltaX < 0) {
                    // Past the top of the range xOffset is pinned so the value under the centre is
                    // scaleMaxLength + scaleMin.
                    if (-xOffset + centerX > scaleMaxLength * pixelsPerStep) {
                        xOffset = centerX - scaleMaxLength * pixelsPerStep;
                        invalidate();
                        return true;
                    }
                } else {
                    // Past the start of the range xOffset is pinned to centerX, so the value under
                    // the centre is scaleMin.
                    if (xOffset - centerX > 0) {
                        xOffset = centerX;
                        invalidate();
                        return true;
                    }
                }
                invalidate();
                // lastX is updated only when no clamp was applied.
                lastX = (int) event.getX();
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            Logger.d(TAG, "滑动结束 initAngle = " + initAngle + ", currentAngle = " + currentAngle);
            double angle = Math.abs(currentAngle);
            //滑动结束，通过角度差开启回弹任务
            double bcAngle = angle % 30;
            dragging = false;
            if (currentAngle < 0) {
                //负值
                if (bcAngle < 15) {
                    // For negative values adding moves toward zero: -10 has remainder 10 and is
                    // raised by 10 to 0, while -20 is lowered by 10 to -30.
                    flingRunnable = new AngleRunnable(bcAngle, true);
                } else {
                    flingRunnable = new AngleRunnable((30 - bcAngle), false);
                }
            } else {
                // Example: 36020 has remainder 20 and is raised by 10 to 36030; 36010 and exactly
                // 36015 are lowered to 36000.
                if (bcAngle > 15) {
                    flingRunnable = new AngleRunnable((30 - bcAngle), true);
                } else {
                    flingRunnable = new AngleRunnable(bcAngle, false);
                }
            }
            // A new runnable is posted on each release, whatever the shape mode.
            post(flingRunnable);
        }
        return super.onTouchEvent(event);
    }

    public void setDataList(List<CardModel> cardModels) {
        // The list is kept by reference and no redraw is requested.
        this.cardModels = cardModels;
    }

    /**
     * 设置当前卡片的位置
     *
     * @param position 位置
     */
    public void setCurCardModelPosition(int position) {
        // Adding cardModels.size() * 36000 keeps the angle large and positive without changing the
        // card index, since that offset divided by 30 is a multiple of the list size; example:
        // position 2, four cards, scaleNum 30 give 60 + 144000 - 15 = 144045.
        currentAngle = position * 30f + cardModels.size() * 36000 - scaleNum / 2;
        invalidate();
    }

    public void setDrawTextSpace(int drawTextSpace) {
        // Sets scaleNum, the number of intervals on the arc, just as setDrawLineSpace does.
        scaleNum = drawTextSpace;
        invalidate();
    }

    public void setDrawLineSpace(int drawLineSpace) {
        scaleNum = drawLineSpace;
        invalidate();
    }

    /**
     * Takes effect on the next drag; setScaleNum, setScaleMin and setScaleUnit below likewise
     * apply at the next redraw.
     */
    public void setEvenyScaleValue(float evenyScaleValue) {
        this.evenyScaleValue = evenyScaleValue;
    }

    public void setScaleNum(int scaleNum) {
        this.scaleNum = scaleNum;
    }

    public void setScaleMin(int scaleMin) {
        this.scaleMin = scaleMin;
    }

    public void setScaleUnit(String scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    private void setArcLineColor(int arcLineColor) {
        this.arcLineColor = arcLineColor;
        invalidate();
    }

    /**
     * Changes the ruler range used by both drawing and drag clamping.
     */
    public void setmScaleMaxLength(int scaleMaxLength) {
        this.scaleMaxLength = scaleMaxLength;
        invalidate();
    }

    private void setScaleLineColor(int scaleLineColor) {
        this.scaleLineColor = scaleLineColor;
        invalidate();
    }

    private void setScaleTextColor(int scaleTextColor) {
        this.scaleTextColor = scaleTextColor;
        invalidate();
    }

    private void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
        invalidate();
    }

    private void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setSelectScaleListener(SelectScaleListener selectScaleListener) {
        this.selectScaleListener = selectScaleListener;
    }
}
