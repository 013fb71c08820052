/*
 * Applies the outcome of an audio save to a SaveOptionDialog: it clears the saving flag, closes
 * the progress dialog, reports the result and, on success, logs and notifies the callback.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.Toast
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R

class SaveResultRunnable(
    val success: Boolean,
    val dialog: SaveOptionDialog,
    val toAlbum: Boolean
) : Runnable {
    override fun run() {
        val message = UIUtils.getString(if (success) R.string.save_album_success else R.string.save_error)
        dialog.isSaving = false
        if (null != dialog.progressDialog) {
            dialog.progressDialog!!.dismiss()
        }
        // A successful save with toAlbum false shows a confirm dialog; a successful album save
        // toasts save_album_success, and any failure toasts save_error.
        if (!toAlbum && success) {
            ConfirmDialog(
                dialog.context,
                UIUtils.getString(R.string.save_success),
                UIUtils.getString(R.string.save_music_tips),
                SaveOptionDialog.NoOpCallback()
            ).show()
        } else {
            XBToast.makeToast(dialog.activity, Toast.LENGTH_SHORT, message).show()
        }
        // The event and onSaveSuccess fire only when the save succeeded.
        if (success) {
            // The event label is album or music, picked by toAlbum.
            XBEventUtils.logAudioEdit("save", if (toAlbum) "album" else "music")
            val callback = dialog.callback
            callback?.onSaveSuccess()
        }
    }
}
