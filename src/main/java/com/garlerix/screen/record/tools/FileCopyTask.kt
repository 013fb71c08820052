/*
 * Copies a content URI into the output file on the worker thread that runs it. It then posts a
 * FileCopyResultTask to ToolsHelper.mainHandler, so the dialog and the callback are handled on the
 * main thread.
 */
package com.garlerix.screen.record.tools

import android.app.Activity
import android.net.Uri
import com.dream.era.common.base.ProgressDialog
import com.garlerix.screen.record.utils.FileSelectorUtils
import java.io.File

class FileCopyTask(
    private val activity: Activity,
    private val uri: Uri,
    private val outFile: File,
    private val progressDialog: ProgressDialog,
    private val callback: ToolsHelper.ILImportCallback,
    private val fileType: String
) : Runnable {

    override fun run() {
        // The copy's boolean result is passed on unchanged; the result task turns false into
        // onError.
        val success = FileSelectorUtils.copyUriToFile(activity, uri, outFile)
        ToolsHelper.mainHandler.post(
            FileCopyResultTask(activity, progressDialog, success, callback, outFile, fileType)
        )
    }
}
