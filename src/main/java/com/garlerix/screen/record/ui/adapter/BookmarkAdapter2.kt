/*
 * Binds a list of bookmarks to RecyclerView rows, showing each bookmark's mark and formatted
 * position, and wires three row actions. Tapping the name opens AddBookmarkDialog and saves the
 * edited mark through AudioDatabaseManager. Tapping the remove icon deletes the bookmark through
 * the bookmark DAO, and tapping the row passes the bookmark to the listener. Database calls run in
 * GlobalScope coroutines and switch to Dispatchers.Main before touching dataList or notifying, and
 * the listener hears of each successful change afterwards.
 */
package com.garlerix.screen.record.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.database.AudioDatabaseManager
import com.dream.era.media.database.Bookmark
import com.garlerix.screen.record.ui.dialog.AddBookmarkDialog
import com.garlerix.sound.record.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * dataList is kept by reference and changed in place on deletion, so the caller's list shrinks
 * too.
 */
class BookmarkAdapter2(
    private val context: Context,
    private val dataList: ArrayList<Bookmark>,
    internal val listener: OnItemClickListener
) : RecyclerView.Adapter<BookmarkAdapter2.MyViewHolder>() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var containerLayout: RelativeLayout
        var timeText: TextView
        var nameText: TextView
        var removeIcon: ImageView

        init {
            containerLayout = view.findViewById(R.id.rl_container)
            timeText = view.findViewById(R.id.tv_time)
            nameText = view.findViewById(R.id.tv_name)
            removeIcon = view.findViewById(R.id.iv_remove)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.item_bookmark2, null)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val viewHolder = holder
        // A position past the end of dataList leaves the row with whatever text and listeners an
        // earlier bind gave it.
        if (dataList.isNotEmpty() && dataList.size > position) {
            val bookmark = dataList[position] ?: return
            val mark = bookmark.mark
            val itemName = mark ?: ""
            viewHolder.nameText.text = itemName
            viewHolder.timeText.text = DateUtils.formatDuration(bookmark.positionMs)
            // Unnamed rows get an edit icon left of the name as a prompt, and named rows clear it,
            // since a recycled view keeps its previous drawable.
            if (mark != null && mark.isNotEmpty()) {
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                    UIUtils.getDrawable(R.drawable.ic_edit_text), null, null, null
                )
            }
            viewHolder.nameText.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View) {
                    // The dialog starts with the name currently shown, and a null result from it
                    // is stored as an empty mark.
                    AddBookmarkDialog(context, viewHolder.nameText.text?.toString(),object : AddBookmarkDialog.IAddBookmarkCallback {
                        override fun onSave(markName: String?) {
                                GlobalScope.launch {
                                // The shared Bookmark object is changed here, off the main thread,
                                // before the save result is known.
                                bookmark.mark = markName ?: ""
                                val id: Long = AudioDatabaseManager.insertBookmark(bookmark)
                                withContext(Dispatchers.Main) {
                                    // An id of 0 from insertBookmark counts as a failed save, so
                                    // neither the row nor the listener is updated.
                                    // notifyItemChanged uses the position captured at bind time.
                                    if (id != 0L) {
                                        notifyItemChanged(position)
                                        listener.onBookmarkUpdated(bookmark)
                                    }
                                }
                            }
                        }

                        override fun onCancel() {}
                    }).show()
                }
            });
            viewHolder.removeIcon.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View) {
                    GlobalScope.launch {
                        val result: Int = AudioDatabaseManager.bookmarkDaoHolder.value.delete(bookmark)
                        withContext(Dispatchers.Main) {
                            // The index is looked up again by identity instead of using the bound
                            // position, because earlier removals may have shifted this bookmark;
                            // if it is already gone, index is -1 and nothing changes.
                            val index = dataList.indexOfFirst { it === bookmark }
                            if (result > 0 && index >= 0) {
                                dataList.removeAt(index)
                                notifyItemRemoved(index)
                                // Rebind the following rows so their captured positions stay current
                                notifyItemRangeChanged(index, dataList.size)
                                listener.onBookmarkDeleted(bookmark)
                            }
                        }
                    }
                }
            })
            // Unlike the name and remove icon, row taps use a plain listener without debouncing.
            viewHolder.containerLayout.setOnClickListener {
                listener.onBookmarkClick(bookmark)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Update and delete callbacks fire on the main thread only after a successful database change.
     */
    interface OnItemClickListener {
        fun onBookmarkUpdated(bookmark: Bookmark?)
        fun onBookmarkDeleted(bookmark: Bookmark?)
        fun onBookmarkClick(bookmark: Bookmark)
    }
}
