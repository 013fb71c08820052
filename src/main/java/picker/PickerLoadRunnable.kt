/*
 * Loads one picker page in two steps run by the same class. Both steps read and write the
 * fragment's videoList. Step 0 refills it from PickerDataUtils for the fragment's pageType and
 * keyWord. Step 1 is posted to mainHandler, so the adapter and view updates run on that handler's
 * thread after the list has been filled.
 */
package picker

import com.garlerix.screen.record.event.PickerCountEvent
import com.garlerix.screen.record.feature.picker.PickerDataUtils
import com.garlerix.screen.record.feature.picker.PickerFragment
import org.greenrobot.eventbus.EventBus

// action 0 reloads the list and posts action 1, which refreshes the adapter and the empty/confirm views
class PickerLoadRunnable(
    private val fragment: PickerFragment,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val videoList = fragment.videoList
                // The list is cleared first, so an empty result leaves no old items behind.
                videoList.clear()
                // pageType must be set before either step runs, or the !! throws
                // NullPointerException.
                val pageType = fragment.pageType!!
                videoList.addAll(PickerDataUtils.loadVideoInfos(pageType, fragment.keyWord))
                fragment.mainHandler.post(PickerLoadRunnable(fragment, 1))
            }
            else -> {
                val adapter = fragment.adapter
                if (adapter != null) {
                    adapter.notifyDataSetChanged()
                }
                val pageType = fragment.pageType!!
                val videoList = fragment.videoList
                val size = videoList.size
                // The count is stored per page type. For example, a page that loaded 12 items maps
                // its pageType to 12. The posted event carries only the page's index from
                // indexOfType, not the count.
                PickerDataUtils.loadingMap.put(pageType, size)
                EventBus.getDefault().post(
                    PickerCountEvent(
                        PickerDataUtils.indexOfType(
                            pageType
                        )
                    )
                )
                // An empty list hides the confirm button and shows the empty layout (0 is VISIBLE,
                // 8 is GONE), then returns before the steps below run.
                if (videoList.isEmpty()) {
                    val confirmView = fragment.tvConfirm
                    if (confirmView != null) {
                        confirmView.setVisibility(8)
                    }
                    val emptyLayout = fragment.emptyLayout
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(0)
                    }
                    return
                }
                // Outside multi-select mode the confirm button's visibility is left unchanged.
                if (fragment.multiSelect) {
                    val confirmView = fragment.tvConfirm
                    if (confirmView != null) {
                        confirmView.setVisibility(0)
                    }
                }
                val emptyLayout = fragment.emptyLayout
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(8)
                }
            }
        }
    }
}
