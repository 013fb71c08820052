package com.garlerix.screen.record.ui.dialog

import com.dream.era.common.base.ProgressDialog
import com.dream.era.global.api.api.ILinkExtractionListener
import com.dream.era.global.api.model.LinkExtractionData
import androidx.room.e_2

/**
 * 链接提取回调
 */
class LinkExtractionDialogExtractListener(
    private val progressDialog: ProgressDialog,
    private val dialog: LinkExtractionDialog
) : ILinkExtractionListener {
    
    /**
     * Results are posted to the dialog's main-looper handler. On success e_2 case 14 downloads the
     * audio (or else the video) while the progress dialog stays up.
     */
    override fun onExtractionSuccess(data: LinkExtractionData) {
        dialog.handler.post(e_2(dialog, data, progressDialog, 14))
    }
    
    /**
     * On failure e_2 case 13 closes only the progress dialog and shows the message, leaving the
     * link dialog open for another attempt.
     */
    override fun onExtractionFailed(message: String) {
        dialog.handler.post(e_2(progressDialog, dialog, message, 13))
    }
}
