/*
 * Scrolls a waveform view during an animation by adding a fixed offset to each animated float,
 * then redraws. Kind 0 casts the view to AudioWaveEditView and any other kind to
 * AudioWavePlayView, so a view of another class makes the cast throw.
 */
package com.dream.era.media.waveview

import android.animation.ValueAnimator
import android.view.View

class AnimatedViewUpdateListener(private val view: View, private val offset: Float, private val kind: Int) : ValueAnimator.AnimatorUpdateListener{
    override fun onAnimationUpdate (animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val editView = view as AudioWaveEditView
                editView.scrollOffset = (animation.animatedValue as Float + offset)
                editView.updateScrollOffset()
                editView.postInvalidateOnAnimation()
            }
            else -> {
                val playView = view as AudioWavePlayView
                playView.scrollOffset = (animation.animatedValue as Float + offset)
                playView.updateScrollOffset(true)
                playView.postInvalidateOnAnimation()
            }
        }
    }

}
