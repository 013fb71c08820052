/*
 * One click listener class shared by several RecyclerView adapters. The action code tells onClick
 * which adapter and bean type to cast to, and which of that adapter's callbacks to call with the
 * bound item and, for some codes, its position. Adapter and bean are held untyped, so a code
 * paired with the wrong adapter or bean throws ClassCastException only when clicked. The secondary
 * constructor fixes the code at 0 for StorageListAdapter rows.
 */
package storage

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.media.database.Bookmark
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.feature.storage.StorageBean
import com.garlerix.screen.record.feature.storage.StorageListAdapter
import com.garlerix.screen.record.recorder.helper.SelectModelAdapter
import com.garlerix.screen.record.ui.AudioEQActivity
import com.garlerix.screen.record.ui.adapter.AudioEQModelAdapter
import com.garlerix.screen.record.ui.adapter.BookmarkAdapter
import com.garlerix.screen.record.ui.adapter.BookmarkAdapter2
import com.garlerix.screen.record.ui.adapter.CardModel
import com.garlerix.screen.record.ui.adapter.ConvertFormatAdapter
import com.garlerix.screen.record.ui.adapter.ToolsAdapter
import com.garlerix.screen.record.ui.adapter.ToolsAdapter2
import com.garlerix.screen.record.ui.adapter.ToolsBean

// action tells which adapter type and item type this shared item listener serves
class StorageAdapterClickListener(
    private val adapter: RecyclerView.Adapter<*>,
    private val bean: Any,
    private val position: Int,
    private val action: Int
) : View.OnClickListener {
    /**
     * Arguments come in (adapter, position, bean) order here but in (adapter, bean, position)
     * order in the primary constructor.
     */
    constructor(adapter: StorageListAdapter, position: Int, bean: StorageBean) : this(
        adapter,
        bean,
        position,
        0
    )

    override fun onClick(view: View) {
        when (action) {
            // Codes 0, 3 and 4 hand over only the bean; codes 1, 2, 6, 7 and the rest also pass
            // the stored position, except 6, which passes the format alone.
            0 -> {
                (adapter as StorageListAdapter).itemClickListener.onItemClick(bean as StorageBean)
            }

            // A null callback makes the click do nothing.
            1 -> {
                (adapter as SelectModelAdapter).callback?.onOptionSelected(
                    bean as CardModel, position
                )
            }

            2 -> {
                (adapter as AudioEQModelAdapter).listener.onItemClick(
                    bean as AudioEQActivity.EQInfo, position
                )
            }

            3 -> {
                (adapter as BookmarkAdapter).listener.onClicked(bean as Bookmark)
            }

            4 -> {
                (adapter as BookmarkAdapter2).listener.onBookmarkClick(bean as Bookmark)
            }

            // There is no branch for 5, so a 5 falls through to else and is cast to ToolsAdapter2.
            6 -> {
                val convertAdapter = adapter as ConvertFormatAdapter
                val format = bean as AudioFormat
                // The selection is stored on the adapter before the listener hears of it, so the
                // listener already sees selectedFormat set. With no listener the selection still
                // changes.
                convertAdapter.selectedFormat = format
                val onItemClickListener = convertAdapter.onItemClickListener
                if (onItemClickListener != null) {
                    onItemClickListener.onFormatSelected(format)
                }
            }

            // This branch and the else branch both pass a ToolsBean to onItemClick, but through
            // different adapter types.
            7 -> {
                (adapter as ToolsAdapter).listener.onItemClick(
                    bean as ToolsBean, position
                )
            }

            else -> {
                (adapter as ToolsAdapter2).listener.onItemClick(
                    bean as ToolsBean, position
                )
            }
        }
    }
}
