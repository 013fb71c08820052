/*
 * Handles taps in the voice-change confirmation dialog, with one listener per button chosen by its
 * action code. Actions 0 to 2 write the chosen voice and pitch straight into the dialog's fields
 * and mark one of the three layouts as selected. Action 3 reads those same fields back for the
 * callback, so it confirms whatever the last selection tap stored.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View

class ChangeVoiceConfirmClickListener(
    private val dialog: ChangeVoiceConfirmDialog,
    private val action: Int
) : View.OnClickListener { override fun onClick(view: View) {
    when(action){
        // The seek bar shows pitch plus 10, so this preset's pitch of 6 appears as progress 16
        // with the label "6".
        0->{
            dialog.lolitaLayout.isSelected = true
            dialog.uncleLayout.isSelected = false
            dialog.autoLayout.isSelected = false

            (dialog).autoSeekBar.visibility = View.GONE
            (dialog).pitch = 6f
            (dialog).curVoice = ChangeVoiceConfirmDialog.lolitaVoice
            (dialog).autoSeekBar.setProgress((dialog).pitch.toInt() + 10)
            (dialog).autoSeekBar.setProgressText((dialog).pitch.toInt().toString() + "")

            (dialog).playPreview(0)
        }
        // With the same offset of 10, pitch -4 appears as progress 6 with the label "-4".
        1->{
            dialog.lolitaLayout.isSelected = false
            dialog.uncleLayout.isSelected = true
            dialog.autoLayout.isSelected = false

            (dialog).autoSeekBar.visibility = View.GONE
            (dialog).pitch = -4f
            (dialog).curVoice = ChangeVoiceConfirmDialog.uncleVoice
            (dialog).autoSeekBar.setProgress((dialog).pitch.toInt() + 10)
            (dialog).autoSeekBar.setProgressText((dialog).pitch.toInt().toString() + "")

            (dialog).playPreview(1)
        }
        // Auto mode keeps the pitch that is already stored and only reveals the seek bar so it can
        // be adjusted.
        2 ->{
            dialog.lolitaLayout.isSelected = false
            dialog.uncleLayout.isSelected = false
            dialog.autoLayout.isSelected = true

            (dialog).curVoice = ChangeVoiceConfirmDialog.autoVoice

            (dialog).autoSeekBar.visibility = View.VISIBLE
        }
        3->{
            (dialog).callback?.onConfirm((dialog).curVoice, (dialog).pitch)
            (dialog).dismiss()
        }
        else->{
             (dialog).dismiss()
        }
    }
}

}
