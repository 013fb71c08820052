/*
 * Stands in for AudioWaveView (rm.com.audiowave, an Android view library published only on
 * JitPack and not served): draws one vertical bar per chunk of scaledData.
 */
package rm.com.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AudioWaveView extends View {
    private final float chunkWidth;
    private final float chunkSpacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] scaledData = new byte[0];

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        chunkWidth = 3 * density;
        chunkSpacing = density;
        paint.setColor(Color.parseColor("#FF5C7CFA"));
    }

    /**
     * How many bars fit in the view's width.
     */
    public int getChunksCount() {
        return (int) (getWidth() / (chunkWidth + chunkSpacing));
    }

    public byte[] getScaledData() {
        return scaledData;
    }

    /**
     * One amplitude (0..127; negative values count by their size) per bar, the newest last.
     */
    public void setScaledData(byte[] data) {
        scaledData = data == null ? new byte[0] : data;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        int count = Math.min(scaledData.length, getChunksCount());
        int from = scaledData.length - count;
        for (int i = 0; i < count; i++) {
            float h = Math.max(1f, Math.abs(scaledData[from + i]) / 127f * centerY);
            float x = i * (chunkWidth + chunkSpacing);
            canvas.drawRect(x, centerY - h, x + chunkWidth, centerY + h, paint);
        }
    }
}
