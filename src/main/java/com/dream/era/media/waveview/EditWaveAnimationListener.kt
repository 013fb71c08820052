/*
 * Copies each animated float into an AudioWaveEditView and requests a redraw on the next animation
 * frame. Unlike AnimatedViewUpdateListener, it adds no offset, so the animator's values are used
 * as absolute positions.
 */
package com.dream.era.media.waveview

import android.animation.ValueAnimator

/**
 * Kind 1 animates currentPosition, with the float truncated to Long; every other kind animates
 * scrollOffset.
 */
class EditWaveAnimationListener (private val editView: AudioWaveEditView, private val kind: Int) : ValueAnimator.AnimatorUpdateListener{
    override fun onAnimationUpdate (animation: ValueAnimator) {
        when (kind) {
            0 -> {
                editView.scrollOffset = (animation.animatedValue as Float)
                editView.updateScrollOffset()
                editView.postInvalidateOnAnimation()
            }
            1 -> {
                // Fractions are dropped, so 1234.9 sets 1234; no scroll update follows, only a
                // redraw.
                editView.currentPosition = (animation.animatedValue as Float).toLong()
                editView.postInvalidateOnAnimation()
            }
            else -> {
                editView.scrollOffset = (animation.animatedValue as Float)
                editView.updateScrollOffset()
                editView.postInvalidateOnAnimation()
            }
        }
    }

}
