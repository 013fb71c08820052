/*
 * Opens PickerFileActivity for the import-audio dialog, passing the dialog's listener and type and
 * whether several files may be chosen, then dismisses the dialog.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.garlerix.screen.record.feature.picker.PickerFileActivity

class ImportAudioPickerClickListener(
    private val dialog: ImportAudioDialog,
    private val multiSelect: Boolean
) : View.OnClickListener {
    override fun onClick(view: View) {
        val pickerIntent =
            PickerFileActivity.createIntent((dialog).activity!!, (dialog).listener, (dialog).type, multiSelect, 0)
        (dialog).activity!!.startActivity(pickerIntent)
        (dialog).dismiss()
    }

}
