/*
 * Lays frames out at a fixed frameWidth each, so the waveform is frames × frameWidth pixels long,
 * and pxPerMs converts between that length and the duration. scrollOffset is the pixel distance
 * from the first frame to the center line, and currentPosition is that offset in milliseconds.
 * play animates scrollOffset from its current value to the end through WaveViewAnimationListener,
 * and setCurrentPosition restarts a running animation from the new offset. In edit mode, touches
 * drag the offset and report the derived position with fromUser true.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 播放波形图：波形随播放向左滚动，中线处为当前播放位置。编辑模式下可拖动波形定位。
 */
public class AudioWavePlayView extends View {

    /**
     * 波形图变化回调
     */
    public interface OnChangeListener {
        void onUpdateScale();

        void onEditModelChange();

        void onCutFinish();

        /**
         * @param fromUser true when the user dragged the waveform
         */
        void onUpdateCurrentPosition(long position, boolean fromUser);

        void onUpdateCutPosition(long startPosition, long endPosition);

        /**
         * Whether the user may drag the waveform.
         */
        boolean isEditModel();
    }

    /**
     * Copied from the FrameArray in setFrames; maxFrame is their maximum, at least 1.
     */
    private final List<Float> frames = new ArrayList<>();
    private float maxFrame = 1f;
    private long duration;
    private long currentPosition;
    private float scrollOffset;
    private boolean showCenterLine = true;
    private ValueAnimator playAnimator;
    /**
     * Kept so setCurrentPosition can restart playback at the same speed.
     */
    private float playSpeed = 1f;
    private ValueAnimator flingAnimator;
    private OnChangeListener listener;

    private final float frameWidth;
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float lastTouchX;
    private float downX;
    private long lastMoveTime;
    private float velocity;

    public AudioWavePlayView(Context context) {
        this(context, null);
    }

    public AudioWavePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        frameWidth = 3 * density;
        playedPaint.setColor(Color.parseColor("#FF5C7CFA"));
        playedPaint.setStrokeWidth(2 * density);
        wavePaint.setColor(Color.parseColor("#FFBDBDBD"));
        wavePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.parseColor("#FFFF5252"));
        linePaint.setStrokeWidth(density);
    }

    /**
     * 设置波形数据与音频总时长，位置回到开头
     */
    public void setFrames(FrameArray frameArray, long duration) {
        frames.clear();
        // A copy, so later changes to the FrameArray are not drawn until setFrames runs again.
        frames.addAll(frameArray.getFrames());
        maxFrame = 1f;
        for (float f : frames) {
            maxFrame = Math.max(maxFrame, f);
        }
        this.duration = duration;
        // Rebuilds scrollOffset for the new data and restarts playback if it was running.
        setCurrentPosition(0);
    }

    /**
     * 停止播放并清空波形
     */
    public void clear() {
        pause();
        frames.clear();
        duration = 0;
        currentPosition = 0;
        scrollOffset = 0;
        postInvalidate();
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setShowCenterLine(boolean show) {
        showCenterLine = show;
        postInvalidate();
    }

    public boolean isPlaying() {
        return playAnimator != null && playAnimator.isRunning();
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 跳到 position（毫秒），不回调 listener
     */
    public void setCurrentPosition(long position) {
        currentPosition = Math.max(0, Math.min(position, duration));
        // Before any frames are set, pxPerMs is 0, so the offset is 0.
        scrollOffset = currentPosition * pxPerMs();
        // Read before pause, which drops the animator and would make isPlaying false.
        boolean playing = isPlaying();
        float speed = playing ? playSpeed : 1f;
        if (playing) {
            pause();
            // play starts from the scrollOffset just set.
            play(speed);
        }
        postInvalidate();
    }

    public float getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Clamps scrollOffset to the waveform and derives the current position from it.
     */
    public void updateScrollOffset(boolean fromUser) {
        // E.g. 100 frames of 6 px over 4000 ms give 0.15 px/ms and a maximum offset of 600; an
        // offset of 300 maps to 2000 ms.
        float max = duration * pxPerMs();
        scrollOffset = Math.max(0, Math.min(scrollOffset, max));
        float pxPerMs = pxPerMs();
        // With no frames or no duration the position is 0.
        currentPosition = pxPerMs > 0 ? (long) (scrollOffset / pxPerMs) : 0;
        if (listener != null) {
            listener.onUpdateCurrentPosition(currentPosition, fromUser);
        }
    }

    public void play() {
        play(1f);
    }

    /**
     * 从当前位置按 speed 倍速滚动到结尾
     */
    public void play(float speed) {
        pause();
        // Nothing plays with no duration or with the position at the end.
        if (duration <= 0 || currentPosition >= duration) {
            return;
        }
        playSpeed = speed;
        // The animated values are pixel offsets, from the current one to the waveform's end. The
        // animator runs for the remaining milliseconds divided by speed: 3000 ms left at 1.5 gives
        // 2000 ms.
        playAnimator = ValueAnimator.ofFloat(scrollOffset, duration * pxPerMs());
        playAnimator.setDuration((long) ((duration - currentPosition) / speed));
        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.addUpdateListener(new WaveViewAnimationListener(this, 0));
        playAnimator.start();
    }

    public void pause() {
        if (playAnimator != null) {
            playAnimator.cancel();
            // Dropping the reference makes isPlaying false at once.
            playAnimator = null;
        }
    }

    /**
     * Pixels per millisecond: one frame is frameWidth wide.
     */
    private float pxPerMs() {
        return duration > 0 && !frames.isEmpty() ? frames.size() * frameWidth / duration : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only while the listener reports edit mode; otherwise they go to
        // View.
        if (listener == null || !listener.isEditModel() || duration <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (flingAnimator != null) {
                    flingAnimator.cancel();
                }
                downX = lastTouchX = event.getX();
                lastMoveTime = event.getEventTime();
                velocity = 0;
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                // At least 1 ms, so two events with the same time cannot divide by zero.
                long dt = Math.max(1, event.getEventTime() - lastMoveTime);
                velocity = dx / dt;
                lastTouchX = event.getX();
                lastMoveTime = event.getEventTime();
                // Dragging right lowers the offset, moving back in time, and each move reports the
                // position as user-driven.
                scrollOffset -= dx;
                updateScrollOffset(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fling needs both a drag longer than one frame width and a speed over 0.5
                // px/ms. Its animator runs from 0 to -velocity * 300 over 600 ms, and
                // AnimatedViewUpdateListener gets the offset at release.
                if (Math.abs(event.getX() - downX) > frameWidth && Math.abs(velocity) > 0.5f) {
                    // keep sliding a while after a fast swipe
                    flingAnimator = ValueAnimator.ofFloat(0, -velocity * 300);
                    flingAnimator.setDuration(600);
                    flingAnimator.setInterpolator(new DecelerateInterpolator());
                    flingAnimator.addUpdateListener(new AnimatedViewUpdateListener(this, scrollOffset, 1));
                    flingAnimator.start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float half = getHeight() / 2f * 0.9f;
        for (int i = 0; i < frames.size(); i++) {
            // Frame i lies i frame widths to the right of the waveform's start, so the frame at
            // scrollOffset lands on the center line.
            float x = centerX - scrollOffset + i * frameWidth;
            // Skips frames more than one frame width left of the view or past its right edge.
            if (x < -frameWidth || x > getWidth()) {
                continue;
            }
            // Bars fill up to 90% of half the height and are at least 1 px.
            float h = Math.max(1f, frames.get(i) / maxFrame * half);
            // Frames left of the center line have played and use the played color.
            canvas.drawLine(x, centerY - h, x, centerY + h, x < centerX ? playedPaint : wavePaint);
        }
        if (showCenterLine) {
            canvas.drawLine(centerX, 0, centerX, getHeight(), linePaint);
        }
    }
}
