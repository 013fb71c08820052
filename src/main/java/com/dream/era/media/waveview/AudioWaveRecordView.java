/*
 * Holds only a horizontal scroll offset for the recording waveform and draws nothing of its own.
 */
package com.dream.era.media.waveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音波形图的滚动视图：scrollOffset 由 WaveViewAnimationListener 驱动。
 */
public class AudioWaveRecordView extends View {
    private float scrollOffset;

    public AudioWaveRecordView(Context context) {
        this(context, null);
    }

    public AudioWaveRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Keeps the offset from running before the start of the wave.
     */
    public static void updateScrollOffset(AudioWaveRecordView view) {
        // Static, so it works on any instance passed in; only the lower bound is applied, raising
        // negative offsets to 0.
        view.scrollOffset = Math.max(0, view.scrollOffset);
    }
}
