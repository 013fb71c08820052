/*
 * Handles the delete action from a bookmark's popup menu. It removes the bookmark from the
 * database on the IO dispatcher. If rows were deleted, it removes the same object from the
 * adapter's list on the main thread and notifies the adapter and its listener.
 */
package com.garlerix.screen.record.ui.adapter

import com.dream.era.media.database.AudioDatabaseManager
import com.dream.era.media.database.Bookmark
import com.garlerix.screen.record.ui.view.BookmarkPopupWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookmarkPopupCallback(
    private val position: Int,
    private val bookmark: Bookmark,
    private val adapter: BookmarkAdapter
) : BookmarkPopupWindow.IBookmarkPopupCallback {
    // Removes the bookmark from the database, then from the list on the main thread
    override fun onDelete() {
        GlobalScope.launch(Dispatchers.IO) {
            val increment =
                AudioDatabaseManager.bookmarkDaoHolder.value.delete(bookmark)
            withContext(Dispatchers.Main) {
                // Finds the bookmark by reference, not by the stored `position`, so the current
                // index is used even if the list changed after binding.
                val index = adapter.bookmarks.indexOfFirst { it === bookmark }
                if (increment > 0 && index >= 0) {
                    adapter.bookmarks.removeAt(index)
                    adapter.notifyItemRemoved(index)
                    // Rebinds the rows after the removed one, so their click handlers capture
                    // their new positions.
                    adapter.notifyItemRangeChanged(index, adapter.bookmarks.size)
                    adapter.listener.onDeleted(bookmark)
                }
            }
        }
    }
}
