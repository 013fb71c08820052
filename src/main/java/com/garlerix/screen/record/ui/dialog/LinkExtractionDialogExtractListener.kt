package com.garlerix.screen.record.ui.dialog

import com.dream.era.common.base.ProgressDialog
import com.dream.era.global.api.api.ILinkExtractionListener
import com.dream.era.global.api.model.LinkExtractionData

/**
 * 链接提取回调
 */
class LinkExtractionDialogExtractListener(
    private val progressDialog: ProgressDialog,
    private val dialog: LinkExtractionDialog
) : ILinkExtractionListener {
    
    /**
     * Dismissals are posted to the dialog's main-looper handler so they run on the UI thread
     * whatever thread reports the result.
     */
    override fun onExtractionSuccess(data: LinkExtractionData?) {
        dialog.handler.post {
            progressDialog.dismiss()
            dialog.dismiss()
        }
    }
    
    /**
     * On failure only the progress dialog closes, leaving the link dialog open for another
     * attempt.
     */
    override fun onExtractionFailed(message: String?) {
        dialog.handler.post {
            progressDialog.dismiss()
        }
    }
}
