/*
 * Moves a view below the status bar by setting its top margin to the status bar inset height the
 * first time a positive inset arrives, then passes the insets on unchanged.
 */
package com.garlerix.screen.record.utils

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * 沉浸式状态栏适配类
 */
class FitsSystemWindowsListener : OnApplyWindowInsetsListener {

    /**
     * Set once a positive height is applied, after which later insets are ignored.
     */
    private var applied = false

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (applied) {
            return insets
        }

        val params: ViewGroup.MarginLayoutParams? = v.layoutParams as? ViewGroup.MarginLayoutParams
        // 获取系统状态栏高度
        val statusBarHeight: Int = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top

        // 给该View设置marginTop
        if (statusBarHeight > 0) {
            applied = true
            // marginTop
            params?.let {
                it.topMargin = statusBarHeight
            }
            v.requestLayout()
        }
        return insets
    }
}
