/*
 * Reloads the list of not-deleted videos matching the fragment's search keyword, sorts it with the
 * current sort settings and hands it to RefreshListRunnable through the fragment's main handler.
 * The start time travels with it so the total reload time can be logged.
 */
package com.garlerix.screen.record.ui.fragment

import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.feature.AudioSortHelper
import com.garlerix.screen.record.utils.VideoDataUtils
import java.util.Collections

/**
 * 刷新数据
 */
internal class DoUpdateDataRunnable constructor(
    private val fragment: MyVideoFragment,
    restore: Boolean
) : Runnable {

    override fun run() {
        // Locking on the fragment keeps two reloads from querying and sorting at the same time.
        synchronized(fragment) {
            Logger.d("MyVideoFragment", "doUpdateData() called;")
            val start = System.currentTimeMillis()
            val updatedList = VideoDataUtils.getVideoListByFile(
                fragment.requireContext(), VideoDataUtils.VideoStatus.NOT_DELETE, fragment.searchKeyword
            )

            // If sorting throws, the error is logged and the unsorted list is still posted, so the
            // refresh always completes.
            try {
                val curSort = AudioSortHelper.sortType
                val curSortAsc = AudioSortHelper.sortValue
                Collections.sort(updatedList, VideoSortComparator(curSort, curSortAsc))
            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.d("MyVideoFragment", e.localizedMessage)
            }


            Logger.d("MyVideoFragment", "doUpdateData() 加载视频耗时: " + (System.currentTimeMillis() - start))
            fragment.mainHandler
                .post(RefreshListRunnable(fragment, updatedList, start))
        }
    }
}
