/*
 * Makes the start-recorder layout invisible; it is used as the end action of its fade-out.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View
import com.dream.era.common.utils.UIUtils

/**
 * 隐藏开始录制布局
 */
internal class HideStartLayoutRunnable(private val fragment: MyVideoFragment) : Runnable {

    override fun run() {
        UIUtils.setVisibility(fragment.startRecorderLayout, View.INVISIBLE)
    }
}
