/*
 * Watches a RecyclerView's scrolling and tells a StateButtonListener to switch between
 * single-button and multi-button states while the user drags. Only drag motion counts:
 * scrollOffset sums dy within a drag and resets on every scroll-state change. Each direction's
 * crossing is reported once per drag, and a WeakHandler carries the delayed message back into
 * onMessage.
 */
package com.garlerix.screen.record.ui.adapter

import android.os.Message
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.WeakHandler
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.ui.callback.StateButtonListener

/**
 * Reports when a drag crosses ±threshold. Positive dy gives toSingleButton and edgeState 1, negative dy
 * gives toMultiButton and edgeState 0. A pending message 5 restores state 0 three seconds after
 * scrolling stops.
 */
class ScrollAdapter(private val callback: StateButtonListener?) : RecyclerView.OnScrollListener(), WeakHandler.IHandler {
    private val handler: WeakHandler
    private val threshold: Int
    private var edgeState: Int
    private var dragging: Boolean
    private var scrollOffset: Int

    init {
        this.dragging = false
        this.edgeState = 0
        this.handler = WeakHandler(this)
        this.scrollOffset = 0
        // The threshold is 10 dp converted to pixels, which is 30 px at density 3.
        this.threshold = UIUtils.dp2px(XBApplication.getInstance(), 10.0f).toInt()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        this.scrollOffset = 0
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            this.dragging = true
        } else {
            this.dragging = false
            if (edgeState != 0) {
                // After a drag ends in state 1, toMultiButton fires 3000 ms later unless a new
                // crossing cancels it.
                handler.sendEmptyMessageDelayed(5, 3000)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!this.dragging)
            return // 非拖动状态
        val nextOffset: Int = scrollOffset + dy
        // Take a 30 px threshold and drag steps of +12. Offsets 12 and 24 stay inside. At 36 the
        // previous offset of 24 was inside, so this counts as a crossing and edgeState goes from 0
        // to 1. A following 48 is ignored.
        if (nextOffset < -threshold || nextOffset > threshold) {
            if (scrollOffset < -threshold || scrollOffset > threshold) {
                // 上次已超出阈值，不再回调
            } else if (nextOffset > threshold) { // 从下向上滑动
                if (handler.hasMessages(5))
                    handler.removeMessages(5)
                if (edgeState != 1) {
                    edgeState = 1
                    callback?.toSingleButton()
                }
            } else if (nextOffset < -threshold) { // 从上向下滑动
                if (handler.hasMessages(5))
                    handler.removeMessages(5)
                if (edgeState != 0) {
                    edgeState = 0
                    callback?.toMultiButton()
                }
            }
            this.scrollOffset = nextOffset
        } else
            this.scrollOffset += dy
    }

    override fun onMessage(message: Message?) {
        when (message?.what) {
            5 -> {
                // Settling and idle are both non-drag states, so one gesture can queue two
                // messages; any still queued are dropped here.
                if (handler.hasMessages(5)) {
                    handler.removeMessages(5)
                }
                if (edgeState != 0) {
                    edgeState = 0
                    callback?.toMultiButton()
                }
            }
        }
    }

    companion object {
        const val TAG: String = "ScrollAdapter"
    }
}
