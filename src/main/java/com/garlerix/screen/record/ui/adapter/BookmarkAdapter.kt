/*
 * Binds a list of saved bookmarks to rows that show each bookmark's name and formatted position,
 * with a row tap handler and a "more" button that opens a popup menu. The adapter holds the list
 * that `BookmarkPopupCallback` edits when a delete succeeds. The rename path writes the bookmark
 * through `AudioDatabaseManager` on a background coroutine, then refreshes the row and tells the
 * host. All outcomes reach the host through `OnItemClickListener`.
 */
package com.garlerix.screen.record.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.Logger
import com.dream.era.media.database.AudioDatabaseManager
import com.dream.era.media.database.Bookmark
import com.garlerix.screen.record.ui.dialog.AddBookmarkDialog
import com.garlerix.screen.record.ui.view.BookmarkPopupWindow
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.sound.record.R
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.StorageAdapterClickListener

class BookmarkAdapter(
    val context: Context,
    val bookmarks: ArrayList<Bookmark>,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<BookmarkAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    override fun getItemCount(): Int {
        return bookmarks.size
    }

    /**
     * The `position` captured here is passed to the popup, the rename callback and the row click
     * handler, so it stays fixed until the row is bound again.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (bookmarks.isNotEmpty() && bookmarks.size > position) {
            // Returns without binding if the list entry is null, so the row keeps whatever it
            // showed before.
            val bookmark = bookmarks[position] ?: return
            holder.nameText.text = bookmark.mark ?: ""
            holder.timeText.text = DateUtils.formatDuration(bookmark.positionMs)
            holder.moreButton.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View) {
                    val popupWindow =
                        BookmarkPopupWindow(context as Activity, bookmark,
                            BookmarkPopupCallback(
                                position,
                                bookmark,
                                this@BookmarkAdapter
                            ),
                            object: AddBookmarkDialog.IAddBookmarkCallback {
                                override fun onCancel() {

                                }

                                // A null name is stored as an empty string before saving.
                                override fun onSave(markName: String?) {
                                    GlobalScope.launch {
                                        bookmark.mark = markName ?: ""
                                        val res = AudioDatabaseManager.insertBookmark(bookmark)
                                        withContext(Dispatchers.Main) {
                                            // A result of 0 is treated as a failed save: the row
                                            // is not refreshed and the listener is not told.
                                            if (res == 0L) {
                                                return@withContext
                                            }

                                            notifyItemChanged(position)
                                            listener.onRenamed(bookmark)
                                        }
                                    }
                                }
                            })

                    // Measures the popup content before it is shown, because the offsets below
                    // need its measured width and height.
                    popupWindow.contentView.measure(ScrUtils.makeDropDownMeasureSpec(popupWindow.width), ScrUtils.makeDropDownMeasureSpec(popupWindow.height))

                    val anchorPos = intArrayOf(0, 0)
                    v.getLocationOnScreen(anchorPos)
                    // Space from the anchor's top edge to the bottom of the screen. Example:
                    // screen height 2000 and anchor y 1800 give 200.
                    val bottomSpaceHeight = ScrUtils.getScreenHeight() - anchorPos[1]

                    // Shift the popup above the anchor when there is not enough room below it
                    val needYOffset: Int
                    if (bottomSpaceHeight < popupWindow.contentView.measuredHeight + v.height) {
                        Logger.d(TAG, "底部剩余高度不足，则展示在上面")
                        // The drop-down normally starts at the anchor's bottom edge. Shifting it
                        // up by popup height plus anchor height puts the popup's bottom at the
                        // anchor's top. Example: popup 300 and anchor 50 need 350, which is more
                        // than 200, so the offset is -350.
                        needYOffset = -popupWindow.contentView.measuredHeight - v.height
                    } else {
                        Logger.d(TAG, "剩余高度足够，展示在上面")
                        needYOffset = 0
                    }

                    // With `Gravity.START`, adding `v.width` to this value lines up the popup's
                    // right edge with the anchor's right edge. Example: popup width 400 and anchor
                    // width 48 give an x offset of -352.
                    val needXOffset = -popupWindow.contentView.measuredWidth

                    PopupWindowCompat.showAsDropDown(popupWindow,
                        v,
                        needXOffset + v.width,
                        needYOffset,
                        Gravity.START
                    )
                }

            })

            holder.rowContainer.setOnClickListener(
                StorageAdapterClickListener(
                    this,
                    bookmark,
                    position,
                    3
                )
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = inflater.inflate(R.layout.item_bookmark, null)
        val holder = MyViewHolder(view)

        holder.rowContainer = view.findViewById(R.id.rl_container)
        holder.timeText = view.findViewById(R.id.tv_time)
        holder.nameText = view.findViewById(R.id.tv_name)
        holder.moreButton = view.findViewById(R.id.iv_more)

        return holder
    }

    /**
     * The view fields are filled in `onCreateViewHolder` before any bind. Reading one earlier
     * would throw.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var rowContainer: RelativeLayout
        lateinit var timeText: TextView
        lateinit var nameText: TextView
        lateinit var moreButton: ImageView
    }

    /**
     * The host's hooks for a row tap, a successful delete and a successful rename.
     */
    interface OnItemClickListener {
        fun onClicked(bookmark: Bookmark)
        fun onDeleted(bookmark: Bookmark)
        fun onRenamed(bookmark: Bookmark)
    }


    companion object {
        private const val TAG = "BookmarkAdapter"
    }
}
