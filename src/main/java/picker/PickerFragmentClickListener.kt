/*
 * Handles clicks inside a PickerFragment by action code: hiding the format tips, confirming the
 * current selection, or opening the video selector. Confirmation reaches other parts of the app
 * through an EventBus PickerFileEvent, not through a direct call.
 */
package picker

import android.view.View
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.event.PickerFileEvent
import com.garlerix.screen.record.feature.picker.PickerFragment
import com.garlerix.screen.record.ui.fragment.ToolsFragment
import com.garlerix.sound.record.R
import org.greenrobot.eventbus.EventBus

class PickerFragmentClickListener(
    private val fragment: PickerFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val formatTipsLayout = fragment.rlFormatTips
                if (formatTipsLayout != null) {
                    // 8 is View.GONE, so the tips layout stops taking up space. A null layout is
                    // skipped.
                    formatTipsLayout.setVisibility(8)
                }
            }

            1 -> {
                val mselectedList = fragment.selectedList
                // With nothing selected, a toast asks the user to choose audio and no event is
                // posted.
                if (mselectedList.isEmpty()) {
                    RecordHelper2.showToast(
                        R.string.please_choice_audio_import,
                        fragment.requireActivity(),
                        0
                    )
                } else {
                    EventBus.getDefault().post(PickerFileEvent(mselectedList))
                }
            }

            else -> {
                // fragment.activity is nullable here, unlike the PickerFileActivity passed in
                // PickerFileClickListener.
                ToolsFragment.tryOpenVideoSelector(
                    fragment.activity,
                    502,
                    true,
                    null,
                    null
                )
            }
        }
    }
}
