/*
 * Pops a tip view in and later out again with two runs of the same Runnable type. A kind-0 run
 * animates the view to full size and opacity, then posts a kind-1 run on the view after delayMs;
 * that run shrinks and fades the view and sets it GONE when the animation ends.
 */
package tips

import android.view.View
import com.garlerix.screen.record.ui.helper.SRCTipHelper

/**
 * Animates the guide tip: kind 0 pops it in and hides it again after delayMs; kind 1 hides it.
 */
class DelayedTipRunnable(
    private val view: View,
    private val delayMs: Long = 5000,
    private val kind: Int = 0
) : Runnable {

    override fun run() {
        if (kind == 0) {
            view.animate()
                .alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(ANIMATION_MS)
                .setInterpolator(SRCTipHelper.showInterpolator)
                .start()
            // The hide run gets delay 0 because only the kind-0 branch reads delayMs.
            view.postDelayed(DelayedTipRunnable(view, 0, 1), delayMs)
        } else {
            view.animate()
                .alpha(0f).scaleX(0.5f).scaleY(0.5f)
                .setDuration(ANIMATION_MS)
                .setInterpolator(SRCTipHelper.hideInterpolator)
                .withEndAction { view.visibility = View.GONE }
                .start()
        }
    }

    companion object {
        private const val ANIMATION_MS = 300L
    }
}
