/*
 * Applies a freshly loaded video list on the main thread. It compares the new list with the shared
 * static list and replaces that list's contents only when they differ. Whether or not anything
 * changed, it updates the empty tips, clears the fragment's updating flag and stops the refresh
 * spinner.
 */
package com.garlerix.screen.record.ui.fragment

import android.text.TextUtils
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.recorder.model.VideoInfo

internal class RefreshListRunnable(
    private val fragment: MyVideoFragment,
    private val newList: List<VideoInfo>,
    private val startTime: Long
) : Runnable {

    override fun run() {
        //判断是否发生了变化
        val curList = MyVideoFragment.videoList
        val isChanged = checkChanged(curList, newList)
        //处理发生变化的情况
        if (isChanged) {
            Logger.d("MyVideoFragment", "doUpdateData() 发生改变，进行更新")
            val list = MyVideoFragment.videoList
            // The shared list is cleared and refilled in place rather than replaced, because other
            // classes read MyVideoFragment.videoList directly.
            list.clear()
            list.addAll(newList)
            fragment.adapter!!.notifyDataSetChanged()
            fragment.dataPrefetched = true
            fragment.updateCountText()
        }

        fragment.updateEmptyTips()
        Logger.d(
            "MyVideoFragment",
            "doUpdateData() 刷新完成"
        )
        // This runs on every path, so a reload that finds no change still lets the next reload
        // start and stops the spinner.
        fragment.isUpdating = false
        fragment.refreshLayout!!.setRefreshing(false)
        Logger.d(
            "MyVideoFragment",
            "doUpdateData() 总耗时 " + (System.currentTimeMillis() - startTime)
        )
    }

    /**
     * Reports whether the lists differ in nullness, size, or per-position file path, frame path or
     * error flag; the first difference found ends the scan.
     */
    private fun checkChanged(
        curList: List<VideoInfo?>?,
        newList: List<VideoInfo?>?
    ): Boolean {
        if (curList == null && newList == null) {
            Logger.d("MyVideoFragment", "doUpdateData() 数据没变，返回")
            return false
        }
        if (curList == null || newList == null) {
            Logger.d(
                "MyVideoFragment",
                "checkChanged() 存在一个为空，发生改变了"
            )
            return true
        }
        if (curList.size != newList.size) {
            Logger.d(
                "MyVideoFragment",
                "checkChanged() 大小不同，发生改变了"
            )
            return true
        }
        // Holds the log message for the first difference found; staying null means the lists are
        // treated as equal.
        var s: String? = null
        for (i in curList.indices) {
            val oldItem = curList[i]
            val newItem = newList[i]
            // A position where either item is null is skipped and never counts as a change.
            if (oldItem == null || newItem == null) {
                continue
            }
            val oldPath = oldItem.filePath
            val newPath = newItem.filePath
            // A blank new path never counts as a change. For example, old path "a.m4a" and a blank
            // new path is treated as unchanged.
            if (!TextUtils.isEmpty(newPath) && newPath != oldPath) {
                s = "checkChanged() 名称不同，发生改变了"
                break
            }
            if (!TextUtils.isEmpty(newItem.framePath) && newItem.framePath != oldItem.framePath) {
                s = "checkChanged() 名称不同，发生改变了"
                break
            }
            if (oldItem.isError != newItem.isError) {
                s = "checkChanged() 名称不同，发生改变了"
                break
            }
        }
        if (s == null) {
            Logger.d("MyVideoFragment", "doUpdateData() 数据没变，返回")
            return false
        }
        Logger.d("MyVideoFragment", s)
        return true
    }

}
