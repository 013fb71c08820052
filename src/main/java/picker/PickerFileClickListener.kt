/*
 * Handles the file picker screen's buttons by action code: 0 opens the video selector, 1 cancels
 * and closes the screen, and any other code clears the search box.
 */
package picker

import android.text.SpannableStringBuilder
import android.view.View
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.screen.record.ui.fragment.ToolsFragment

class PickerFileClickListener(
    private val activity: PickerFileActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val pickerListener = PickerFileActivity.pickerListener
        when (action) {
            0 -> {
                ToolsFragment.tryOpenVideoSelector(activity, 502, true, null, null)
            }

            1 -> {
                if (pickerListener != null) {
                    // The static pickerListener may be null, in which case the screen just closes;
                    // otherwise it hears of the cancel before finish runs.
                    pickerListener.onCancelled()
                }
                activity.finish()
            }

            else -> {
                // clears the search box
                activity.etSearch?.setText(SpannableStringBuilder(""))
                activity.etSearch?.clearFocus()
            }
        }
    }
}
