/*
 * Switches between the multi-button and single-button states by fading the fragment's multi-button
 * layout and start-recorder layout in or out over 300 ms. Either layout may be null, and each is
 * handled on its own.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.ui.callback.StateButtonListener

/**
 * 显示多个按钮
 */
internal class MultiButtonToggleListener(private val fragment: MyVideoFragment) :
    StateButtonListener {

    override fun toMultiButton() {
        Logger.d("MyVideoFragment", "toMultiButton()")
        val multiButtonLayout = fragment.multiButtonLayout
        if (multiButtonLayout != null) {
            // Visibility is set before the fade-in so that the alpha animation is actually seen.
            UIUtils.setVisibility(multiButtonLayout, View.VISIBLE)
            multiButtonLayout.animate().setDuration(300).alpha(1.0f).start()
        }
        val startRecorderLayout = fragment.startRecorderLayout
        if (startRecorderLayout != null) {
            UIUtils.setVisibility(startRecorderLayout, View.VISIBLE)
            startRecorderLayout.animate().setDuration(300).alpha(1.0f).start()
        }
    }

    override fun toSingleButton() {
        Logger.d("MyVideoFragment", "toSingleButton()")
        val multiButtonLayout = fragment.multiButtonLayout
        if (multiButtonLayout != null) {
            // The layout keeps its visibility during the fade to 0 and is hidden only by the end
            // action, after the animation finishes.
            multiButtonLayout.animate()
                .setDuration(300)
                .alpha(0f)
                .withEndAction(HideMultiButtonRunnable(fragment))
                .start()
        }
        val startRecorderLayout = fragment.startRecorderLayout
        if (startRecorderLayout != null) {
            startRecorderLayout.animate()
                .setDuration(300)
                .alpha(0f)
                .withEndAction(HideStartLayoutRunnable(fragment))
                .start()
        }
    }
}
