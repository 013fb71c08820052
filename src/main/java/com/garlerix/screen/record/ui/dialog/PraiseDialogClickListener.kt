/*
 * Handles clicks on the praise-request dialog, branching on the type fixed at construction. Type 0
 * logs a close event, stamps the cancel time and zeroes the finish count, writing each both to the
 * PraiseDialogManager singleton and to shared preferences. Type 1 resets the count and opens
 * feedback. Any other type resets the count and opens the market comment page.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.feature.praise.PraiseDialogManager
import com.garlerix.screen.record.utils.AppMarketUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.screen.record.utils.market.AppMarketCommentHelper

/**
 * 邀请好评弹框的监听事件
 *
 */
class PraiseDialogClickListener(
    val dialog: PraiseActivityDialog,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {// 下次再说
                XBEventUtils.logPraiseDialog("close", "close")
                // 记录取消时间并重置完成次数
                val manager = PraiseDialogManager.getInstance()
                manager.mCancelTimeMs = System.currentTimeMillis()
                SharePrefHelper.getInstance().putLong(manager.mCancelTimeMs, "xb_cancel_time_ms")
                manager.mCurFinishCount = 0
                SharePrefHelper.getInstance().putInt(0, "xb_cur_finish_count")
                dialog.finish()
            }
            1 -> {
                PraiseDialogManager.getInstance().resetCount()
                AppMarketUtils.openFeedback()
                dialog.finish()
            }
            else -> {
                PraiseDialogManager.getInstance().resetCount()
                // This branch does not finish the dialog, so it stays open.
                AppMarketCommentHelper.jumpToMarketComment(dialog, dialog.packageName)
            }
        }
    }
}
