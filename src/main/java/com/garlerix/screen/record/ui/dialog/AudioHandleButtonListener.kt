/*
 * Handles AudioHandleDialog button clicks, choosing behaviour from the action code fixed at
 * construction.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.garlerix.screen.record.feature.picker.PickerFileActivity

class AudioHandleButtonListener(val dialog: AudioHandleDialog, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                PickerFileActivity.createIntent(null, null, null, false, 0)
                throw NullPointerException()
            }

            else -> {
                // Any action code other than 0 only dismisses the dialog, with no callback.
                dialog.dismiss()
            }
        }
    }
}
