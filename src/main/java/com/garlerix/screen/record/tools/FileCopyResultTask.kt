/*
 * Runs on the main thread after FileCopyTask finishes a copy. It closes the progress dialog, then
 * reports the copy result to the import callback.
 */
package com.garlerix.screen.record.tools

import android.app.Activity
import com.dream.era.common.base.ProgressDialog
import java.io.File

class FileCopyResultTask(
    private val activity: Activity,
    private val progressDialog: ProgressDialog,
    private val success: Boolean,
    private val callback: ToolsHelper.ILImportCallback,
    private val outFile: File,
    private val fileType: String
) : Runnable {

    override fun run() {
        // The dialog is only touched while the activity is alive and the dialog is showing, and
        // any error from dismiss is printed and ignored.
        if (!(activity.isFinishing || activity.isDestroyed)) {
            if (progressDialog.isShowing) {
                try {
                    progressDialog.dismiss()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        // The callback runs whether or not the dialog could be dismissed.
        if (success) {
            callback.onFileReady(outFile, fileType)
        } else {
            callback.onError(                "拷贝文件异常", fileType)
        }
    }
}
