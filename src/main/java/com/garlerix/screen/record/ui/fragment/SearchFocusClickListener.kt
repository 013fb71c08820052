/*
 * On a debounced click, shows the search container, focuses the search field and asks the input
 * method manager to show the soft keyboard.
 */
package com.garlerix.screen.record.ui.fragment

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.dream.era.common.listener.DebouncingOnClickListener

/**
 * 获取焦点
 */
@Suppress("DEPRECATION")
internal class SearchFocusClickListener constructor(
    private val fragment: MyVideoFragment
) : DebouncingOnClickListener() {

    override fun doClick(v: View) {
        fragment.searchContainer!!.visibility = View.VISIBLE
        // Any error while focusing the field or showing the keyboard is only printed, so the
        // container stays visible.
        try {
            fragment.searchEditText!!.requestFocus()
            val inputManager = fragment.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager?.showSoftInput(fragment.searchEditText, 1)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
