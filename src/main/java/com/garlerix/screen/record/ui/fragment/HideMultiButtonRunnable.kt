/*
 * Hides the fragment's multi-button layout with INVISIBLE, so it keeps its layout space.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

import com.dream.era.common.utils.UIUtils

class HideMultiButtonRunnable(val fragment: MyVideoFragment): Runnable {
    override fun run() {
        UIUtils.setVisibility(fragment.multiButtonLayout, View.INVISIBLE)
    }
}
