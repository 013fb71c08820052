/*
 * Keeps all positions in milliseconds (total duration, play position, cut start and end,
 * bookmarks) and maps them to pixels with scaleFactor minus scrollOffset, the pixels scrolled past
 * time 0. Zoom methods clamp scaleFactor between minScale and maxScale and then re-clamp
 * scrollOffset. Every cut method goes through setCutRange, which orders and bounds the range and
 * reports it. onTouchEvent picks a cut line or the waveform at touch down, then drags the line or
 * scrolls. On release, a short move is a tap that sets the play position and a fast one starts a
 * fling. Playback runs a linear ValueAnimator over the remaining milliseconds.
 */
package com.dream.era.media.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.dream.era.media.database.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪辑波形图：可缩放、拖动浏览，带剪辑起止线、播放位置线与书签标记。
 * 点击波形定位播放位置，拖动剪辑线调整剪辑范围。
 */
public class AudioWaveEditView extends View {

    /**
     * 波形图变化回调
     */
    public interface OnChangeListener {
        void onUpdateScale();

        /**
         * true while the user drags a cut line
         */
        void onEditModelChange(boolean isEditModel);

        /**
         * @param fromUser true when the user tapped the waveform
         */
        void onUpdateCurrentPosition(long position, boolean fromUser);

        void onUpdateCutPosition(long startPosition, long endPosition);
    }

    // ms a cut button press moves a cut line
    private static final long CUT_STEP_MS = 100;

    /**
     * Holds the amplitude values; onDraw spreads them evenly over totalDurationMs.
     */
    private final FrameArray frameArray = new FrameArray();
    private long totalDurationMs;
    private long currentPosition;
    private long cutStartTime;
    private long cutEndTime;
    // pixels per millisecond
    private float scaleFactor;
    /**
     * Equals maxScale until setWaveScaleAutoMin lowers it.
     */
    private float minScale;
    private final float maxScale;
    private float scrollOffset;
    private ValueAnimator playAnimator;
    private ValueAnimator flingAnimator;
    private List<Bookmark> markList = new ArrayList<>();
    private OnChangeListener listener;

    private final float touchSlop;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 0 scroll, 1 cut start line, 2 cut end line
    private int dragTarget;
    private float downX;
    private float lastTouchX;
    private long lastMoveTime;
    /**
     * Finger speed in pixels per millisecond from the last move; it decides and sizes a fling.
     */
    private float velocity;

    public AudioWaveEditView(Context context) {
        this(context, null);
    }

    public AudioWaveEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A release within 12 dp of the touch down is a tap, and cut lines can be grabbed within
        // twice that distance.
        touchSlop = 12 * density;
        // at most 8 px for a 40 ms frame
        maxScale = 8 * density / 40f;
        // At density 2 this is 0.4 px/ms, and the view starts fully zoomed in.
        scaleFactor = maxScale;
        minScale = maxScale;
        wavePaint.setColor(Color.parseColor("#FFBDBDBD"));
        wavePaint.setStrokeWidth(2 * density);
        selectedPaint.setColor(Color.parseColor("#FF5C7CFA"));
        selectedPaint.setStrokeWidth(2 * density);
        cutPaint.setColor(Color.parseColor("#FF5C7CFA"));
        cutPaint.setStrokeWidth(2 * density);
        positionPaint.setColor(Color.parseColor("#FFFF5252"));
        positionPaint.setStrokeWidth(density);
        markPaint.setColor(Color.parseColor("#FFFFB300"));
        markPaint.setStrokeWidth(2 * density);
    }

    //region 数据
    public FrameArray getFrameArray() {
        return frameArray;
    }

    public long getTotalDurationMs() {
        return totalDurationMs;
    }

    public void setTotalDurationMs(long totalDurationMs) {
        this.totalDurationMs = totalDurationMs;
    }

    /**
     * 停止播放并清空波形与剪辑范围
     */
    public void clear() {
        stopPlay();
        // Only the frame list is emptied; the scale and the bookmark list stay as set.
        frameArray.getFrames().clear();
        totalDurationMs = 0;
        currentPosition = 0;
        cutStartTime = 0;
        cutEndTime = 0;
        scrollOffset = 0;
        postInvalidate();
    }

    /**
     * 停止播放并回到开头
     */
    public void reset() {
        stopPlay();
        currentPosition = 0;
        scrollOffset = 0;
        postInvalidate();
    }

    public void setMarkList(List<Bookmark> marks) {
        markList = marks;
        postInvalidate();
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }
    //endregion

    //region 缩放
    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * The smallest scale shows the whole duration in the view's width.
     */
    public void setWaveScaleAutoMin(long duration) {
        // Falls back to the screen width before layout, while getWidth is still 0. E.g. 1080 px
        // over 60000 ms gives 0.018 px/ms. A duration of 0 or less leaves minScale unchanged, and
        // scaleFactor itself is not changed here.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        if (duration > 0) {
            minScale = Math.min(maxScale, (float) width / duration);
        }
    }

    public void setWaveScale(float scale) {
        // After clamping to the zoom range, the scroll offset is re-clamped because the waveform's
        // pixel width changes with the scale.
        scaleFactor = Math.max(minScale, Math.min(maxScale, scale));
        updateScrollOffset();
        if (listener != null) {
            listener.onUpdateScale();
        }
        postInvalidate();
    }

    public void plusWaveScale() {
        // Zooms in by a factor of 1.5 per call, stopping at maxScale.
        setWaveScale(scaleFactor * 1.5f);
    }

    public void minusWaveScale() {
        setWaveScale(scaleFactor / 1.5f);
    }
    //endregion

    //region 剪辑范围
    public long getCutStartTime() {
        return cutStartTime;
    }

    public long getCutEndTime() {
        return cutEndTime;
    }

    /**
     * 设置剪辑范围，限制在 0..totalDurationMs 内且开始不晚于结束
     */
    public void setCutRange(long start, long end) {
        // The end is bounded first so the start can be bounded by it: with a total of 5000, (6000,
        // 9000) gives 5000 to 5000 and (4000, 3000) gives 3000 to 3000.
        cutEndTime = Math.max(0, Math.min(end, totalDurationMs));
        cutStartTime = Math.max(0, Math.min(start, cutEndTime));
        if (listener != null) {
            listener.onUpdateCutPosition(cutStartTime, cutEndTime);
        }
        postInvalidate();
    }

    public void plusCutStartTime() {
        // Stops the start at the end line instead of pushing the end.
        setCutRange(Math.min(cutStartTime + CUT_STEP_MS, cutEndTime), cutEndTime);
    }

    public void minusCutStartTime() {
        // A result below 0 is clamped by setCutRange.
        setCutRange(cutStartTime - CUT_STEP_MS, cutEndTime);
    }

    public void plusCutEndTime() {
        // Clamped to totalDurationMs by setCutRange.
        setCutRange(cutStartTime, cutEndTime + CUT_STEP_MS);
    }

    public void minusCutEndTime() {
        setCutRange(cutStartTime, Math.max(cutEndTime - CUT_STEP_MS, cutStartTime));
    }
    //endregion

    //region 播放位置
    public long getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 设置播放位置（毫秒）；位置移出可见范围时滚动波形
     */
    public void setCurrentPosition(long position) {
        // Does not notify the listener. When the new x falls outside the view, it scrolls so the
        // line sits a quarter of the width from the left: width 1000, 0.1 px/ms and position 20000
        // give offset 2000 - 250 = 1750, then clamped.
        currentPosition = Math.max(0, Math.min(position, totalDurationMs));
        float x = currentPosition * scaleFactor - scrollOffset;
        if (x < 0 || x > getWidth()) {
            scrollOffset = currentPosition * scaleFactor - getWidth() / 4f;
            updateScrollOffset();
        }
        postInvalidate();
    }

    public float getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(float scrollOffset) {
        // Stored unclamped; updateScrollOffset bounds it.
        this.scrollOffset = scrollOffset;
    }

    /**
     * Scrolls so the end of the waveform is at the right edge.
     */
    public void scrollToEnd() {
        // The huge value is clamped down to the largest valid offset.
        scrollOffset = Float.MAX_VALUE;
        updateScrollOffset();
        postInvalidate();
    }

    /**
     * Clamps scrollOffset to the waveform's width at the current scale.
     */
    public void updateScrollOffset() {
        // Zero when the whole waveform fits in the view, so no scrolling is possible.
        float max = Math.max(0, totalDurationMs * scaleFactor - getWidth());
        scrollOffset = Math.max(0, Math.min(scrollOffset, max));
    }

    public ValueAnimator getPlayAnimator() {
        return playAnimator;
    }

    public boolean isPlaying() {
        // Also false after stopPlay, since a cancelled animator no longer runs.
        return playAnimator != null && playAnimator.isRunning();
    }

    /**
     * 播放位置线从当前位置按 speed 倍速移动到结尾
     */
    public void startPlay(float speed) {
        stopPlay();
        // Nothing plays with no duration or with the position already at the end.
        if (totalDurationMs <= 0 || currentPosition >= totalDurationMs) {
            return;
        }
        playAnimator = ValueAnimator.ofFloat(currentPosition, totalDurationMs);
        // Real time is the remaining media time divided by speed: 10000 ms left at speed 2 runs
        // 5000 ms.
        playAnimator.setDuration((long) ((totalDurationMs - currentPosition) / speed));
        playAnimator.setInterpolator(new LinearInterpolator());
        // The animated values are milliseconds from currentPosition to totalDurationMs, passed to
        // EditWaveAnimationListener.
        playAnimator.addUpdateListener(new EditWaveAnimationListener(this, 1));
        playAnimator.start();
    }

    private void stopPlay() {
        if (playAnimator != null) {
            playAnimator.cancel();
        }
    }
    //endregion

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no duration there is nothing to drag or tap.
        if (totalDurationMs <= 0) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling.
                if (flingAnimator != null) {
                    flingAnimator.cancel();
                }
                downX = lastTouchX = x;
                lastMoveTime = event.getEventTime();
                velocity = 0;
                // The start line is tested first, so it wins when both lines are in reach; at
                // density 2 the reach is 48 px either side.
                if (Math.abs(x - timeToX(cutStartTime)) < touchSlop * 2) {
                    dragTarget = 1;
                } else if (Math.abs(x - timeToX(cutEndTime)) < touchSlop * 2) {
                    dragTarget = 2;
                } else {
                    dragTarget = 0;
                }
                if (dragTarget != 0 && listener != null) {
                    listener.onEditModelChange(true);
                }
                // Keeps a scrolling parent from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastTouchX;
                // The time step is at least 1 ms, so two events with the same time cannot divide
                // by zero.
                velocity = dx / Math.max(1, event.getEventTime() - lastMoveTime);
                lastTouchX = x;
                lastMoveTime = event.getEventTime();
                if (dragTarget == 1) {
                    // A dragged line cannot cross the other one.
                    setCutRange(Math.min(xToTime(x), cutEndTime), cutEndTime);
                } else if (dragTarget == 2) {
                    setCutRange(cutStartTime, Math.max(xToTime(x), cutStartTime));
                } else {
                    // Dragging right lowers the offset and shows earlier audio.
                    scrollOffset -= dx;
                    updateScrollOffset();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel takes the same path as release.
            case MotionEvent.ACTION_CANCEL:
                // Ending a cut-line drag only leaves edit mode; the play position is not moved.
                if (dragTarget != 0) {
                    if (listener != null) {
                        listener.onEditModelChange(false);
                    }
                } else if (Math.abs(x - downX) < touchSlop) {
                    // a tap moves the play position
                    currentPosition = xToTime(x);
                    if (listener != null) {
                        listener.onUpdateCurrentPosition(currentPosition, true);
                    }
                    invalidate();
                } else if (Math.abs(velocity) > 0.5f) {
                    flingAnimator = ValueAnimator.ofFloat(0, -velocity * 300);
                    flingAnimator.setDuration(600);
                    flingAnimator.setInterpolator(new DecelerateInterpolator());
                    flingAnimator.addUpdateListener(new AnimatedViewUpdateListener(this, scrollOffset, 0));
                    flingAnimator.start();
                }
                // Reset so the next gesture scrolls unless it picks a line.
                dragTarget = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float timeToX(long ms) {
        // Inverse of xToTime.
        return ms * scaleFactor - scrollOffset;
    }

    private long xToTime(float x) {
        // Truncates to whole milliseconds and clamps to the audio, so touches beyond the waveform
        // land at its ends.
        long ms = (long) ((x + scrollOffset) / scaleFactor);
        return Math.max(0, Math.min(ms, totalDurationMs));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Float> frames = frameArray.getFrames();
        float centerY = getHeight() / 2f;
        if (!frames.isEmpty() && totalDurationMs > 0) {
            // Starting at 1 means heights never divide by zero, and audio whose frames all stay
            // below 1 is not stretched to full height.
            float max = 1f;
            for (float f : frames) {
                max = Math.max(max, f);
            }
            float frameMs = (float) totalDurationMs / frames.size();
            // one line every 2 px at most
            int step = Math.max(1, (int) Math.ceil(2 * wavePaint.getStrokeWidth() / (frameMs * scaleFactor)));
            for (int i = 0; i < frames.size(); i += step) {
                long time = (long) (i * frameMs);
                float x = timeToX(time);
                if (x < 0 || x > getWidth()) {
                    continue;
                }
                // Bars reach at most 80% of half the height and are at least 1 px.
                float h = Math.max(1f, frames.get(i) / max * centerY * 0.8f);
                // Frames inside the cut range, ends included, use the selected color.
                boolean selected = time >= cutStartTime && time <= cutEndTime;
                canvas.drawLine(x, centerY - h, x, centerY + h, selected ? selectedPaint : wavePaint);
            }
        }
        float startX = timeToX(cutStartTime);
        float endX = timeToX(cutEndTime);
        canvas.drawLine(startX, 0, startX, getHeight(), cutPaint);
        canvas.drawLine(endX, 0, endX, getHeight(), cutPaint);
        if (markList != null) {
            for (Bookmark mark : markList) {
                float x = timeToX(mark.positionMs);
                // Bookmarks are short ticks in the top eighth of the view.
                canvas.drawLine(x, 0, x, getHeight() / 8f, markPaint);
            }
        }
        // Drawn last so the position line stays above the waveform and the cut lines.
        float positionX = timeToX(currentPosition);
        canvas.drawLine(positionX, 0, positionX, getHeight(), positionPaint);
    }
}
