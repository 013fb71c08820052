/*
 * Clears the fragment's search state, then forces a data reload so the full list returns.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

/**
 * 取消搜索
 */
internal class CancelSearchClickListener constructor(
    private val fragment: MyVideoFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.cancelSearch()
        fragment.tryUpdateData(true)
    }
}
