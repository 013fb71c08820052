/*
 * Writes each animated float straight into a waveform view's scrollOffset, updates the view and
 * schedules a redraw. Kinds 0 and 1 both drive an AudioWavePlayView, and any other kind drives an
 * AudioWaveRecordView.
 */
package com.dream.era.media.waveview

import android.animation.ValueAnimator
import android.view.View

class WaveViewAnimationListener(private val view: View, private val kind: Int) : ValueAnimator.AnimatorUpdateListener{
    override fun onAnimationUpdate (animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val playView = view as AudioWavePlayView
                playView.scrollOffset = (animation.animatedValue as Float)
                // The play view gets false here, while AnimatedViewUpdateListener passes true for
                // the same view.
                playView.updateScrollOffset(false)
                playView.postInvalidateOnAnimation()
            }
            1 -> {
                val playView = view as AudioWavePlayView
                playView.scrollOffset = (animation.animatedValue as Float)
                playView.updateScrollOffset(false)
                playView.postInvalidateOnAnimation()
            }
            else -> {
                val recordView = view as AudioWaveRecordView
                recordView.scrollOffset = (animation.animatedValue as Float)
                // The update is called on the class with the view as its argument, not on the
                // instance.
                AudioWaveRecordView.updateScrollOffset(recordView)
                recordView.postInvalidateOnAnimation()
            }
        }
    }

}
