package com.garlerix.screen.record.ui.dialog

import com.dream.era.common.base.ProgressDialog
import com.dream.era.global.api.api.ILinkExtractionListener
import com.dream.era.global.api.model.LinkExtractionData
import androidx.room.TaskDispatchRunnable

/**
 * 链接提取回调
 */
class LinkExtractionDialogExtractListener(
    private val progressDialog: ProgressDialog,
    private val dialog: LinkExtractionDialog
) : ILinkExtractionListener {
    
    /**
     * Results are posted to the dialog's main-looper handler. On success TaskDispatchRunnable case
     * 14 downloads the audio (or else the video) while the progress dialog stays up.
     */
    override fun onExtractionSuccess(data: LinkExtractionData) {
        dialog.handler.post(TaskDispatchRunnable(dialog, data, progressDialog, 14))
    }
    
    /**
     * On failure TaskDispatchRunnable case 13 closes only the progress dialog and shows the
     * message, leaving the link dialog open for another attempt.
     */
    override fun onExtractionFailed(message: String) {
        dialog.handler.post(TaskDispatchRunnable(progressDialog, dialog, message, 13))
    }
}
