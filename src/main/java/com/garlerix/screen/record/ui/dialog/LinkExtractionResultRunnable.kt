/*
 * Finishes imports on whichever thread it is posted to. One constructor carries a link download's
 * outcome, with action 0 for video and 1 for audio. Its run closes the progress dialog and, on
 * success, passes the cached file to ToolsHelper. The other constructor always uses action 2: it
 * copies each shared URI that looks like audio into the WAV directory, then posts the counts to
 * the listener. The untyped fields mean something different for each action, so the constructor
 * and action must match or the casts in run fail.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.tools.ToolsHelper
import com.garlerix.screen.record.ui.fragment.ToolsFragment
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.FileSelectorUtils
import java.io.File
import kotlin.jvm.internal.Ref
import androidx.room.TaskDispatchRunnable

class LinkExtractionResultRunnable : Runnable {
    private val action: Int
    /**
     * Holds the progress dialog for actions 0 and 1, or the URI list for action 2; context and
     * extra likewise switch between dialog and activity, and between file and listener.
     */
    private val payload: Any
    private val context: Any
    private val success: Boolean
    private val extra: Any

    constructor(
        activity: Activity,
        listener: ToolsHelper.IHandleShareListener,
        uriList: ArrayList<Uri>
    ) {
        this.action = 2
        this.payload = uriList
        this.context = activity
        this.success = true
        this.extra = listener
    }

    constructor(
        progressDialog: ProgressDialog,
        success: Boolean,
        dialog: LinkExtractionDialog,
        tempFile: File,
        action: Int
    ) {
        this.action = action
        this.payload = progressDialog
        this.success = success
        this.context = dialog
        this.extra = tempFile
    }

    override fun run() {
    when (action) {
        0 -> {

            val progressDialog = (payload) as ProgressDialog
            val dialog = (context) as LinkExtractionDialog
            val file = (extra) as File

            // The progress dialog is closed before either outcome is handled, so it does not stay
            // open after the download.
            progressDialog.dismiss()
            val activity = dialog.activity
            if (success) {
                dialog.dismiss()
                // 如果有type，更新pickerListener和pickerTag
                val extractType = dialog.type
                // An empty type leaves any earlier static pickerListener and pickerTag values
                // unchanged.
                if (!TextUtils.isEmpty(extractType)) {
                    ToolsFragment.pickerListener = dialog.listener
                    ToolsFragment.pickerTag = extractType
                }
                ToolsHelper.handleAudioExtraction(activity, file.absolutePath)
            } else {
                XBToast.makeToast(activity, 0, "下载视频失败").show()
            }

        }
        1 -> {

            val progressDialog = (payload) as ProgressDialog
            val dialog = (context) as LinkExtractionDialog
            val file = (extra) as File

            progressDialog.dismiss()
            val activity = dialog.activity
            if (success) {
                dialog.dismiss()

                ToolsHelper.convertToEditableAudio(activity, file.absolutePath)
            } else {
                XBToast.makeToast(activity, 0, "下载音频失败").show()
            }

        }
        else -> {

            @Suppress("UNCHECKED_CAST")
            val uriList = payload as ArrayList<Uri>
            val activity = context as Activity
            val listener = extra as ToolsHelper.IHandleShareListener
            val total = Ref.IntRef()

            // total counts every URI, including skipped or failed ones, while successCount only
            // rises when a copy succeeds.
            total.element = uriList.size

            val successCount = Ref.IntRef()

            for (uri in uriList) {
                var targetFile: String? = null

                try {

                    val resolver = activity.contentResolver
                    val mimeType = resolver.getType(uri)
                    // The extension comes from the MIME type and falls back to the extension found
                    // in the URI string.
                    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                        ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString())

                    val fileExt = IOUtils.getFileExtension(uri.toString(), true)
                    val ext = AudioFormat.fromExtension(fileExt)
                    // A URI counts as audio when its path extension maps to a format in
                    // AudioFormat.ALL, even if the MIME type says otherwise.
                    val isPurelyAudibly = AudioFormat.ALL.contains(ext)

                    if (mimeType != null && mimeType.contains("video") && !success) {
                        val parentdir = AudioFileUtil.getExtractVideoDir(activity).absolutePath
                        val nameWithouthExt = DateUtils.getDateString("")
                        targetFile = "${parentdir}/${nameWithouthExt}.${extension}"
                    } else if ((mimeType == null || !mimeType.contains("audio")) && !isPurelyAudibly) {
                        targetFile = null
                    } else {
                        val parentdir = AudioFileUtil.getWavDir(activity).absolutePath
                        val nameWithouthExt = DateUtils.getDateString("")
                        targetFile = "${parentdir}/${nameWithouthExt}.${extension}"
                    }
                } catch (throwable: Throwable) {
                    // Any failure while resolving the type or path skips only this URI.
                    throwable.printStackTrace()
                    targetFile = null
                }

                if (targetFile != null && targetFile.length > 0) {
                    val filePath = IOUtils.getUniquePath(targetFile)
                    val result = FileSelectorUtils.copyUriToFile(activity, uri, File(filePath))
                    if (result) {
                        successCount.element += 1
                    }
                }

            }

            // Posted once after the loop with dispatch code 5. For example, three URIs where one
            // is skipped as non-audio and one copy returns false give successCount 1 and total 3.
            ToolsHelper.mainHandler.post(TaskDispatchRunnable(listener, successCount, total, 5))

        }
    }
}

}
