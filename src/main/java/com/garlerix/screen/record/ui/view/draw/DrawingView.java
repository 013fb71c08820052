/*
 * Lets the user draw on the view with a finger in one of several modes, and keeps each stroke so
 * it can be taken back. Each touch gesture builds a PaintData with its own Paint and Path.
 * Freehand strokes go straight onto a lasting paint layer. Shape modes are previewed on a second
 * layer that is wiped on every move and only committed to the paint layer on release. onDraw
 * stacks the paint layer and then the preview layer. Both layers are made in onSizeChanged, so
 * drawing needs the view to have been laid out first.
 */
package com.garlerix.screen.record.ui.view.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garlerix.sound.record.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 画板UI控件:画板View
 */
public class DrawingView extends View {
    /**
     * Least finger travel, in pixels on either axis, before a move adds a new curve segment;
     * smaller jitters add nothing but still redraw.
     */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Strokes drawn so far, oldest first; back() drops the last and replays the rest. Being
     * copy-on-write, a loop over it walks a fixed snapshot.
     */
    public CopyOnWriteArrayList<PaintData> strokes = new CopyOnWriteArrayList<>();
    /**
     * The stroke of the gesture in progress; MOVE and UP use it without a null check, so they rely
     * on a DOWN having come first.
     */
    public PaintData currentStroke;

    public IPaintDataListCallback dataListCallback;

    /**
     * Last point that extended the path, used as the control point of the next quadratic segment.
     */
    public float lastX, lastY;
    /**
     * Volatile, so a mode set on another thread is seen by the next touch event.
     */
    public volatile PaintModelEnum paintModel = PaintModelEnum.PAINT;
    public float penSize = 10f;
    public float eraserSize = 10f;
    /**
     * Holds a colour resource id, not a colour value; it is resolved through the resources when
     * each stroke starts.
     */
    public int paintColor = R.color.record_text_color_selected;

    /**
     * paintBitmap keeps committed strokes; eraserBitmap is the preview layer that shape modes
     * redraw on each move.
     */
    public Bitmap paintBitmap, eraserBitmap;
    public Canvas paintCanvas, eraserCanvas;
    public Paint bitmapPaint;

    public DrawingView(android.content.Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    private Path getNewPath(){
        return new Path();
    }

    private Paint getNewEraser(){
        Paint eraser = new Paint();
        eraser.setAntiAlias(true);
        eraser.setDither(true);
        eraser.setColor(Color.TRANSPARENT);
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeWidth(eraserSize);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return eraser;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // A new gesture: build a Paint for the current mode, then start a stroke at the touch
            // point.
            case MotionEvent.ACTION_DOWN:
                PaintModelEnum mode = paintModel;
                Paint paint;
                // Eraser strokes use CLEAR, so they make the paint layer transparent where they
                // pass instead of drawing a colour.
                if (mode == PaintModelEnum.ERASER) {
                    paint = getNewEraser();
                } else {
                    paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setColor(getContext().getResources().getColor(paintColor));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeWidth(penSize);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    if (mode == PaintModelEnum.ARROWS) {
                        paint.setStyle(Paint.Style.FILL);
                    } else if (mode == PaintModelEnum.MOSAIC) {
                        Bitmap bt = BitmapFactory.decodeResource(getResources(), 2131165555);
                        Shader shader = new BitmapShader(bt, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        paint.setShader(shader);
                    }
                }
                currentStroke = new PaintData();
                currentStroke.paint = paint;
                currentStroke.path = getNewPath();
                // The mode is saved with the stroke so a later replay draws the same kind of mark.
                currentStroke.model = paintModel;
                currentStroke.startX = x;
                currentStroke.startY = y;
                currentStroke.path.moveTo(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                // 需要重绘的模式先清空临时图层，再在临时图层上绘制
                if (paintModel.isShape()) {
                    eraserCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    currentStroke.draw(eraserCanvas, event.getX(), event.getY());
                } else {
                    currentStroke.draw(paintCanvas, event.getX(), event.getY());
                }
                // The stroke is added at DOWN, so a tap with no movement still counts and can be
                // taken back.
                strokes.add(currentStroke);
                if (dataListCallback != null) {
                    dataListCallback.onPaintDataSizeChanged(strokes.size());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With the last point at (100,100), a move to (102,103) stays under 4 on both axes
                // and adds nothing; a move to (105,100) adds a curve ending at the midpoint
                // (102.5,100).
                if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
                    currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                // Shapes are redrawn on every move, even when no segment was added, so they follow
                // the latest finger position.
                if (paintModel.isShape()) {
                    eraserCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    currentStroke.draw(eraserCanvas, x, y);
                } else {
                    currentStroke.draw(paintCanvas, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The path ends at the last accepted point, not at the release point.
                currentStroke.path.lineTo(lastX, lastY);
                if (paintModel.isShape()) {
                    eraserCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
                // Drawing onto the paint layer on release makes the shape permanent; the preview
                // is cleared first so it does not show twice.
                currentStroke.draw(paintCanvas, x, y);
                // The end point lets back() redraw the stroke to where it finished.
                currentStroke.endX = x;
                currentStroke.endY = y;
                break;
            default:
                // Other actions are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * Takes back the last stroke: the paint layer is cleared and the strokes left are drawn again,
     * each up to its end point.
     */
    public void back() {
        // Does nothing until a stroke exists and the layers have been made.
        if (strokes.isEmpty() || paintCanvas == null) {
            return;
        }
        strokes.remove(strokes.size() - 1);
        // A bitmap cannot drop one stroke, so the whole layer is cleared and rebuilt; the cost
        // grows with the stroke count.
        paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (PaintData stroke : strokes) {
            stroke.draw(paintCanvas, stroke.endX, stroke.endY);
        }
        if (dataListCallback != null) {
            dataListCallback.onPaintDataSizeChanged(strokes.size());
        }
        invalidate();
    }

    public float getEraserSize() {
        return eraserSize;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public float getPenSize() {
        return penSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(paintBitmap, 0f, 0f, bitmapPaint);
        canvas.drawBitmap(eraserBitmap, 0f, 0f, bitmapPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layers are made only at the first size; later size changes keep the old bitmaps and
        // their dimensions.
        if (paintBitmap == null) {
            paintBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBitmap);
            paintCanvas.drawColor(Color.TRANSPARENT);
        }
        if (eraserCanvas == null) {
            eraserBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            eraserCanvas = new Canvas(eraserBitmap);
            eraserCanvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (paintCanvas == null) {
            paintCanvas = new Canvas();
        }
        paintCanvas.drawColor(color);
        super.setBackgroundColor(color);
    }

    public void setDataListCallback(IPaintDataListCallback dataListCallback) {
        this.dataListCallback = dataListCallback;
    }

    public void setEraserSize(float eraserSize) {
        this.eraserSize = eraserSize;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setPaintModel(PaintModelEnum paintModel) {
        this.paintModel = paintModel;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

}
