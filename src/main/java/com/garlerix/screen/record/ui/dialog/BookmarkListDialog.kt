/*
 * Shows a bottom dialog that lists the bookmarks stored for one audio path. The constructor wires
 * the close icon, creates a BookmarkAdapter over the bookmarks list and starts a coroutine that
 * queries AudioDatabaseManager. Results are then copied into that same list on the main thread.
 * Clicks on items go to the itemClickListener given by the caller.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.BottomDialogBase
import com.dream.era.media.database.AudioDatabaseManager
import com.dream.era.media.database.Bookmark
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.ui.adapter.BookmarkAdapter
import com.garlerix.sound.record.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookmarkListDialog(
    context: BaseActivity,
    val audioPath: String,
    val itemClickListener: BookmarkAdapter.OnItemClickListener,
) : BottomDialogBase(context) {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * The adapter holds this same list object, so the list is changed in place and the adapter is
     * notified, never replaced.
     */
    val bookmarks: ArrayList<Bookmark> = ArrayList()
    val emptyView: RelativeLayout?

    val adapter: BookmarkAdapter

    init {
        val cancelView = findViewById<ImageView>(R.id.iv_close)
        emptyView = findViewById<RelativeLayout>(R.id.rl_empty)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_list)
        // The !! throws if the layout has no iv_close. Action code 10 goes to ActionClickListener
        // together with this dialog.
        cancelView!!.setOnClickListener(ActionClickListener(10, this))
        adapter = BookmarkAdapter(context, bookmarks, itemClickListener)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(this.context)
        // load the bookmarks off the main thread, then show them or the empty view
        GlobalScope.launch {
            // Runs on Dispatchers.Default, which GlobalScope.launch uses when no dispatcher is
            // given.
            val result = AudioDatabaseManager.getBookmarkListByPathName(audioPath)
            withContext(Dispatchers.Main) {
                // A null or empty result leaves the list and the adapter untouched and only shows
                // the empty view.
                if (result != null && !result.isEmpty()) {
                    // Clearing before addAll makes the query result replace the list's contents
                    // instead of being added to them.
                    bookmarks.clear()
                    bookmarks.addAll(result)
                    adapter.notifyDataSetChanged()
                    emptyView?.visibility = View.GONE
                } else {
                    emptyView?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_bookmark_list
}
