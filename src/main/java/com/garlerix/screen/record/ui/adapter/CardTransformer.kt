/*
 * Scales and fades ViewPager pages by their distance from the centre page.
 */
package com.garlerix.screen.record.ui.adapter

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dream.era.common.utils.Logger

class CardTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        Logger.d("CardTransformer", "transformPage() position = " + view.tag + ", position = " + position)
        // Pages beyond one width away get the values the formula reaches at ±1, so nothing jumps.
        if (position < -1 || position > 1) {
            view.scaleX = 0.75f
            view.scaleY = 0.75f
            view.alpha = 0.6f
        } else {
            var position = position
            if (position < 0) {
                position = -position
            }
            // At position -0.5: scale = 1 - 0.25*0.5 = 0.875, alpha = 1 - 0.4*0.5 = 0.8.
            val scale = 1 - (1 - MIN_SCALE_FACTOR) * position
            val alpha = 1 - (1 - MIN_ALPHA_FACTOR) * position
            view.scaleX = scale
            view.scaleY = scale
            view.alpha = alpha
        }
    }

    companion object {
        private const val MIN_SCALE_FACTOR = 0.75f
        private const val MIN_ALPHA_FACTOR = 0.6f
    }
}
