/*
 * Refreshes the fragment's count text and empty-state tips whenever the observed adapter reports a
 * full data change.
 */
package com.garlerix.screen.record.ui.fragment

import androidx.recyclerview.widget.RecyclerView

/**
 * 观察数据变化
 */
internal class AdapterDataChangeObserver constructor(private val fragment: MyVideoFragment) :
    RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        fragment.updateCountText()
        fragment.updateEmptyTips()
    }

}
