/*
 * Closes the progress dialog and shows a download-error toast with the exception's message.
 * LinkExtractionRunnable posts it to the dialog's handler when a download throws, and both action
 * codes behave the same.
 */
package com.garlerix.screen.record.ui.dialog

import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.XBToast

class LinkExtractionErrorRunnable(
    private val progressDialog: ProgressDialog,
    private val owner: LinkExtractionDialog,
    private val error: Exception,
    private val action: Int
) : Runnable { override fun run() {
    when (action) {
        0 -> {
            progressDialog.dismiss()
                                XBToast.makeToast(owner.activity, 0, "下载出错: ${error.message}").show()
        }
        else -> {
            progressDialog.dismiss()
            XBToast.makeToast(owner.activity, 0, "下载出错: ${error.message}").show()
        }
    }
}

}
