package com.garlerix.screen.record.ui.adapter

import com.dream.era.media.database.Bookmark
import com.garlerix.screen.record.ui.view.BookmarkPopupWindow
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BookmarkPopupCallback(
    private val position: Int,
    private val bookmark: Bookmark,
    private val adapter: BookmarkAdapter,
) : BookmarkPopupWindow.IBookmarkPopupCallback {
    override fun onDelete() {
        // The delete runs in GlobalScope, so it is not cancelled with the popup or its screen, and
        // onDelete returns before it ends.
        GlobalScope.launch {
            deleteBookmarkFromWindow(bookmark, adapter, position)
        }
    }
}
