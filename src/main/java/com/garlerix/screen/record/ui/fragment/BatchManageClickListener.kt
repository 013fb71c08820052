/*
 * On a debounced click, clears the selected flag on every entry in the shared static video list,
 * opens the batch manager activity and logs the button click.
 */
package com.garlerix.screen.record.ui.fragment

import android.content.Intent
import android.view.View
import com.dream.era.common.listener.DebouncingOnClickListener
import com.garlerix.screen.record.ui.VideoManagerActivity
import com.garlerix.screen.record.utils.XBEventUtils

/**
 * 批量管理
 */
@Suppress("DEPRECATION")
internal class BatchManageClickListener(
    private val fragment: MyVideoFragment
) : DebouncingOnClickListener() {

    override fun doClick(v: View) {
        //清除选择状态
        val videoList = MyVideoFragment.videoList
        // The manager activity starts with no items pre-selected; null entries in the list are
        // skipped.
        for (videoInfo in videoList) {
            if (videoInfo != null) {
                videoInfo.selected = false
            }
        }
        //打开管理页面
        val intent = Intent(fragment.activity, VideoManagerActivity::class.java)
        fragment.startActivity(intent)
        XBEventUtils.logButtonClick(-1, "batch_handle", "MyVideoFragment")
    }

}
