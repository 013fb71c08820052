package com.garlerix.screen.record.ui.view.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * 裁切区的边框和四角手柄，{@link CropImageView} 把裁切区设为它的 Bounds。
 * The inner edges (bounds inset by the touch half size) split the area into the corner, side and
 * centre touch regions.
 */
public class FloatDrawable extends Drawable {

    public Paint borderPaint;
    public Paint handlePaint;
    /** Inset of the inner edges from the bounds, in pixels. */
    public int touchHalfSize;
    public int borderHalfWidth;
    public int handleHalfWidth;
    /** Length of each arm of a corner handle, in pixels. */
    public int handleLength;
    public int innerLeft, innerTop, innerRight, innerBottom;

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        innerLeft = bounds.left + touchHalfSize;
        innerTop = bounds.top + touchHalfSize;
        innerRight = bounds.right - touchHalfSize;
        innerBottom = bounds.bottom - touchHalfSize;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        // The strokes are drawn inside the bounds, so the border and handles stay in the crop area.
        canvas.drawRect(b.left + borderHalfWidth, b.top + borderHalfWidth,
                b.right - borderHalfWidth, b.bottom - borderHalfWidth, borderPaint);
        float l = b.left + handleHalfWidth, t = b.top + handleHalfWidth;
        float r = b.right - handleHalfWidth, bt = b.bottom - handleHalfWidth;
        float[] lines = {
                l, t, l + handleLength, t, l, t, l, t + handleLength,
                r, t, r - handleLength, t, r, t, r, t + handleLength,
                l, bt, l + handleLength, bt, l, bt, l, bt - handleLength,
                r, bt, r - handleLength, bt, r, bt, r, bt - handleLength};
        canvas.drawLines(lines, handlePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
        handlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        borderPaint.setColorFilter(colorFilter);
        handlePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
