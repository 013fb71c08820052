/*
 * Forwards a click on a picker row to the PickerAdapter's listener, using the code to choose
 * between the play callback and the item callback.
 */
package picker

import android.view.View
import com.garlerix.screen.record.feature.picker.PickerAdapter
import com.garlerix.screen.record.recorder.model.VideoInfo

// action 0 is the play button, any other value the item itself
class PickerAudioClickListener(
    private val adapter: PickerAdapter,
    private val videoInfo: VideoInfo,
    private val position: Int,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Position and videoInfo are stored when the listener is created, not looked up
                // from the view when it is clicked.
                adapter.listener.onPlayClick2(position, videoInfo)
            }

            else -> {
                adapter.listener.onItemClick2(position, videoInfo)
            }
        }
    }
}
