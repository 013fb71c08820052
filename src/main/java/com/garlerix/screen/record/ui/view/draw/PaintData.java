/*
 * Holds one drawn stroke or shape and renders it onto a canvas. draw switches on the mode.
 * Freehand, eraser and mosaic strokes replay the stored path. Square, circle and arrow are rebuilt
 * on each call from the start point and the end point passed in as x and y.
 */
package com.garlerix.screen.record.ui.view.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 画笔数据
 */
public class PaintData {

    public Paint paint;
    public Path path;
    public PaintModelEnum model;
    /**
     * draw reads only startX and startY from these; the far end of a shape always comes from its x
     * and y arguments.
     */
    public float startX, startY, endX, endY;

    public final void draw(final Canvas canvas, final float x, final float y) {
        switch (model) {
            case PAINT:
            case ERASER:
                canvas.drawPath(path, paint);
                return;
            case SQUARE:
                canvas.drawRect(new RectF(startX, startY, x, y), paint);
                return;
            case CIRCLE:
                // The circle is centred on the midpoint, and its radius is half the diagonal, so
                // it passes through both points. For example, start (0,0) to (6,8) gives centre
                // (3,4) and radius 5.
                final float width = Math.abs(x - startX);
                final float height = Math.abs(y - startY);
                final float cx = (startX + x) / 2;
                final float cy = (startY + y) / 2;
                final double radius = Math.sqrt(width*width + height*height) / 2;
                canvas.drawCircle(cx, cy, (float) radius, paint);
                return;
            case ARROWS: {
                // 箭头底部位于终点前三倍线宽处，两侧按线宽展开
                float h = paint.getStrokeWidth();
                float H = 3 * h;
                float L = x - startX;
                float l = y - startY;
                double arrlen = Math.sqrt(L*L + l*l);

                // (sx, se) is the arrowhead base, found by stepping back 3h from the tip along the
                // line. With start (0,0), tip (100,0) and stroke 2, it is (94,0).
                float sx = (float) (x - L*H/arrlen);
                float se = (float) (y - l*H/arrlen);
                L = sx - startX;
                l = se - startY;
                arrlen = Math.sqrt(L*L + l*l);
                Path path = new Path();
                path.moveTo(startX, startY);
                // Offsets of h and 2h perpendicular to the shaft give shoulders and barbs. The
                // example yields (94,-2), (94,-4), the tip, (94,4) and (94,2), and close returns
                // to the start, so the shaft tapers to a point there.
                path.lineTo((float) (sx + h*l/arrlen), (float) (se - h*L/arrlen));
                path.lineTo((float) (sx + 2*h*l/arrlen), (float) (se - 2*h*L/arrlen));
                path.lineTo(x, y);
                path.lineTo((float) (sx - 2*h*l/arrlen), (float) (se + 2*h*L/arrlen));
                path.lineTo((float) (sx - h*l/arrlen), (float) (se + h*L/arrlen));
                path.close();
                canvas.drawPath(path, paint);
                return;
            }
            case MOSAIC:
                canvas.drawPath(path, paint);
                return;
        }
    }
}
