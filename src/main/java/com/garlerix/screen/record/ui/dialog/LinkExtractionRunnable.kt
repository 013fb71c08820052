/*
 * Does the download or copy step of a link import and posts the outcome back. Actions 0 and 1
 * download a URL into the activity's cache directory as an .mp3 or .mp4 named from the title. They
 * then post a LinkExtractionResultRunnable to the dialog's handler, or a
 * LinkExtractionErrorRunnable if an exception is thrown. Action 2 copies a file on the thread that
 * calls run and posts the copy result in an ActionRunnable to ToolsHelper.mainHandler.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.garlerix.screen.record.tools.ToolsHelper
import java.io.File
import kotlin.jvm.internal.Ref
import com.garlerix.screen.codec.audio.ActionRunnable

class LinkExtractionRunnable : Runnable {
    private val action: Int
    private val target: Any
    private val text: String
    private val extra: Any
    /**
     * Every action passes this to the runnable it posts.
     */
    private val progressDialog: ProgressDialog

    constructor(
        dialog: LinkExtractionDialog,
        title: String,
        url: String,
        progressDialog: ProgressDialog,
        action: Int
    ) {
        this.action = action
        this.target = dialog
        this.text = title
        this.extra = url
        this.progressDialog = progressDialog
    }

    // Copies pathName to the path held by outPathName and reports the result on the main thread
    constructor(
        pathName: String,
        outPathName: Ref.ObjectRef<String>,
        activity: Activity,
        progressDialog: ProgressDialog
    ) {
        this.action = 2
        this.text = pathName
        this.target = outPathName
        this.extra = activity
        this.progressDialog = progressDialog
    }

    override fun run() {
    when (action) {
        0 -> {
            // In this audio download the result runnable gets action 1, its audio branch, while
            // the video download below maps to result action 0.
            val extension = ".mp3"

            val dialog = target as LinkExtractionDialog
            val downloadUrl = extra as String
            val handler = dialog.handler
            try {
                val cacheDir = dialog.activity.cacheDir
                val fileName = LinkExtractionDialog.buildFileName(text, extension)
                val outputFile = File(cacheDir, fileName)
                val safePath = outputFile.absolutePath

                val success = LinkExtractionDialog.downloadFile(downloadUrl, safePath)
                // A false result from downloadFile still posts the result runnable, and its
                // failure branch shows a toast.
                handler.post(LinkExtractionResultRunnable(progressDialog, success, dialog, outputFile, 1))
            } catch (e: Exception) {
                e.printStackTrace()
                handler.post(LinkExtractionErrorRunnable(progressDialog, dialog, e, 1))
            }

        }
        1 -> {
            val extension = ".mp4"

            val dialog = target as LinkExtractionDialog
            val downloadUrl = extra as String
            val handler = dialog.handler
            try {
                val cacheDir = dialog.activity.cacheDir
                val fileName = LinkExtractionDialog.buildFileName(text, extension)
                val outputFile = File(cacheDir, fileName)
                val safePath = outputFile.absolutePath

                val success = LinkExtractionDialog.downloadFile(downloadUrl, safePath)
                handler.post(LinkExtractionResultRunnable(progressDialog, success, dialog, outputFile, 0))
            } catch (e: Exception) {
                e.printStackTrace()
                handler.post(LinkExtractionErrorRunnable(progressDialog, dialog, e, 0))
            }

        }
        else -> {
            @Suppress("UNCHECKED_CAST")
            val outPathName = target as Ref.ObjectRef<String>
            val activity = extra as Activity

            // outPathName.element must already hold the destination path. Only the boolean
            // returned by copyFile, called with false as its third argument, is passed to the main
            // handler.
            ToolsHelper.mainHandler.post(
                ActionRunnable(
                    IOUtils.copyFile(
                        File((text)),
                        File(((outPathName).element as String)), false), outPathName, activity, progressDialog, 1
                )
            )

        }
    }
}

}
