/*
 * Applies the result of saving as video. Success shows a toast, deletes the generated-video
 * directory, logs an event and dismisses the dialog while its owner activity is still alive.
 * Failure only shows an error toast.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.Toast
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R

class SaveVideoResultRunnable(
    val success: Boolean,
    val dialog: SaveOptionDialog,
    val progressDialog: ProgressDialog
) : Runnable {
    override fun run() {
        val context = dialog.context
        if (success) {
            XBToast.makeToast(
                context, Toast.LENGTH_SHORT,
                UIUtils.getString(R.string.save_success)
            ).show()
            // The directory is removed only after success; on failure its contents stay.
            IOUtils.deleteFile(AudioFileUtil.getGenerateVideoDir(context))
            XBEventUtils.logAudioEdit("save", "by_video")
            val activity = dialog.ownerActivity
            if (null != activity && !activity.isFinishing && !activity.isDestroyed) {
                dialog.dismiss()
            }
        } else {
            RecordHelper2.showToast(R.string.save_error, context, Toast.LENGTH_SHORT)
        }
        // Runs on both paths, so the progress dialog is handed to dismissDialog even after a
        // failure.
        SaveOptionDialog.dismissDialog(dialog, progressDialog)
    }
}
