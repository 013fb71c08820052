/*
 * Pull-to-refresh handler that logs, then asks the fragment to update its data by passing true to
 * tryUpdateData.
 */
package com.garlerix.screen.record.ui.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dream.era.common.utils.Logger

/**
 * 视频列表页下拉刷新事件的监听
 */
class RefreshListener(private val fragment: MyVideoFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        Logger.d("MyVideoFragment", "initData() 下拉 onRefresh()")
        fragment.tryUpdateData(true)
    }
}
