/*
 * Imports, converts and processes audio and video files for the edit tools, showing a progress
 * dialog while each job runs. importMediaFromUri picks an audio or video folder from the URI's
 * MIME type or extension and builds a unique target path. It hands the copy to FileCopyTask, whose
 * result comes back through mainHandler to an ILImportCallback. The callback classes then either
 * open the video handling screen or pass the copy to convertToEditableAudio. handleAudioExtraction
 * and reverseVoice configure the object from XBFfmpegSDK.getInstance() with input, output and
 * callback before starting it, and handleShareSingle sends shared items through the same import
 * path.
 */
package com.garlerix.screen.record.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.GlobalSDK
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.ui.FinishActivity
import com.garlerix.screen.record.ui.SelectVideoHandleActivity
import com.garlerix.screen.record.ui.dialog.LinkExtractionRunnable
import com.garlerix.screen.record.ui.dialog.RenameFileDialog
import com.garlerix.screen.record.ui.fragment.ToolsFragment
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 编辑工具辅助类：导入、提取及处理音视频文件，结果通过接口回调返回
 */
object ToolsHelper {
    /**
     * Handler bound to the main looper; FileCopyTask posts its result here so dialogs and
     * callbacks run on the UI thread.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    var pendingIntent: Intent? = null

    /**
     * Receives the outcome of importMediaFromUri, with fileType being the category it chose,
     * "audio" or "video", or empty if none was chosen.
     */
    interface ILImportCallback {
        fun onFileReady(file: File, fileType: String)
        fun onError(message: String, fileType: String)
    }

    /**
     * Makes an edit copy of an audio file in the WAV folder, named from the input name plus
     * "-edit" and the detected format's extension, then made unique. An unsupported format stops
     * with a toast before any dialog is shown. The work itself runs in LinkExtractionRunnable on
     * ThreadPlus, which receives the dialog and the output path.
     */
    fun convertToEditableAudio(activity: Activity, pathName: String) {
        //检测文件格式
        val xbAudioFormat = XBFfmpegSDK.getAudioFormat(pathName)
        if (xbAudioFormat == null) {
            XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.format_is_unsupport)).show()
            return
        }
        //初始化进度条
        val dialogTitle = UIUtils.getString(R.string.handing_not_exit)
        val progressDialog = ProgressDialog(activity, dialogTitle)
        // Each entry point passes its own code to ExitCheckCallback: 3 here, 2 for extraction, 1
        // for reversing and 0 for import.
        progressDialog.callback = ExitCheckCallback(progressDialog, 3)

        //开启异步线程处理音频，并等待结果
        val destDir: File = AudioFileUtil.getWavDir(activity)
        val outputFileName = IOUtils.getFileName(pathName, false) + "-edit" + xbAudioFormat.getExtension(true)
        val absolutePath = File(destDir, outputFileName).absolutePath
        // The output path goes to the runnable in a Ref.ObjectRef, so both sides share one mutable
        // slot rather than a copied String.
        val dstOutputPath = Ref.ObjectRef<String>()
        dstOutputPath.element = IOUtils.getUniquePath(absolutePath)
        progressDialog.show()
        ThreadPlus.execute(LinkExtractionRunnable(pathName, dstOutputPath, activity, progressDialog))
    }

    /**
     * Builds a target file name from the provider's display name. Returns null when the query
     * gives no cursor, no row or no name column. Non-VIP users get the rename prefix. If the name
     * has no extension, the given extension is appended, so it must include its dot.
     */
    fun resolveFileName(context: Context, uri: Uri, extension: String): String? {
        val queryProjection = arrayOf(OpenableColumns.DISPLAY_NAME)
        val resolver = context.contentResolver
        val cursor = resolver.query(uri, queryProjection, null, null, null)
        if (cursor != null) {
            // The column index is checked before reading, because getColumnIndex returns -1 when
            // the provider has no DISPLAY_NAME column.
            if (!cursor.moveToFirst() || cursor.getColumnIndex(queryProjection[0]) < 0) {
                cursor.close()
                return null
            }
            val nameIndex = cursor.getColumnIndex(queryProjection[0])
            // Only the text after the last '/' is kept, so a provider name such as "a/b.mp4"
            // becomes "b.mp4".
            var fileName = stripDirectories(cursor.getString(nameIndex))
            if (!GlobalSDK.isVip()) {
                fileName = RenameFileDialog.DEFAULT_PREFIX + fileName
            }
            cursor.close()
            val extractedExt: String = IOUtils.getFileExtension(fileName, true)
            // For example, a display name "clip" with extension ".mp4" gives "clip.mp4", while
            // "clip.mov" is kept as it is.
            return if (extractedExt.length == 0) {
                fileName + extension
            } else fileName
        }
        return null
    }

    /**
     * Reduces a provider name to a bare file name that can be appended to a target directory; "."
     * and ".." become an empty string and null stays null.
     */
    private fun stripDirectories(name: String?): String? {
        val baseName = name?.substringAfterLast('/')
        return if (baseName == "." || baseName == "..") "" else baseName
    }

    /**
     * Chooses a target path for the URI and copies it in the background. The callback receives
     * onFileReady or onError later on the main thread, or onError at once if no path was chosen. A
     * video MIME type is checked first. Audio is chosen by an audio MIME type, or when the URI
     * text ends in a known AudioFormat extension.
     */
    fun importMediaFromUri(activity: Activity, uri: Uri, callback: ILImportCallback) {
        var outFilePath: String? = null
        var fileType = ""
        try {
            val contentResolver = activity.contentResolver

            // 1. 获取类型和扩展名
            val mimeType = contentResolver.getType(uri)
            val uriExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

            // 2. 提取 URI 中的后缀
            var fileName: String? = IOUtils.getFileExtension(uri.toString(), true)
            val browserExt = AudioFormat.fromExtension(fileName)
            // A URI whose MIME type isn't audio, for example one served by a browser, is still
            // treated as audio when its extension is a known AudioFormat.
            val isFromBrowser = AudioFormat.ALL.contains(browserExt)

            // 3. 检测视频
            if (mimeType?.startsWith("video", false) == true) {
                val videoDir: File = AudioFileUtil.getExtractVideoDir(activity)
                // If the URI text has no extension, one is built from the MIME-derived extension
                // with a leading dot.
                if (fileName!!.length == 0) {
                    fileName = "." + uriExtension
                }
                var destFileName = resolveFileName(activity, uri, fileName)
                // Without a provider display name, the file is named by a date string followed by
                // the extension.
                if (destFileName == null) {
                    destFileName = DateUtils.getDateString("") + fileName
                }
                var destFilePath = videoDir.absolutePath + "/" + destFileName
                // IOUtils.getUniquePath is applied to the chosen path so an existing file in the
                // folder is not reused.
                destFilePath = IOUtils.getUniquePath(destFilePath)
                outFilePath = destFilePath
                fileType = "video"
            }
            // 4. 检测音频
            else if (mimeType?.startsWith("audio", false) == true || isFromBrowser) {
                val wavDir: File = AudioFileUtil.getWavDir(activity)
                if (fileName!!.length == 0) {
                    fileName = "." + uriExtension
                }
                var destFileName = resolveFileName(activity, uri, fileName)
                if (destFileName == null) {
                    destFileName = DateUtils.getDateString("") + fileName
                }
                var destFilePath = wavDir.absolutePath + "/" + destFileName
                destFilePath = IOUtils.getUniquePath(destFilePath)
                outFilePath = destFilePath
                fileType = "audio"
            }
        } catch (e: Throwable) {
            // 5. 异常只打印，不让程序崩溃
            e.printStackTrace()
        }

        // 6. 如果没有找到支持的文件，交给外层处理
        if (TextUtils.isEmpty(outFilePath)) {
            // Reached when neither branch matched or an exception was thrown before a path was
            // set; the error is reported right away and no dialog is shown.
            callback.onError("文件异常", fileType)
            return
        }

        val progressDialog = ProgressDialog(activity, UIUtils.getString(R.string.handing_not_exit))
        progressDialog.callback = ExitCheckCallback(progressDialog, 0)
        progressDialog.show()
        // 7. 在后台线程复制文件
        val dstOutFile = IOUtils.getUniquePath(outFilePath)
        val outFile = File(dstOutFile)
        // FileCopyTask copies on ThreadPlus and posts FileCopyResultTask to mainHandler, which
        // dismisses this dialog and then calls the callback.
        ThreadPlus.execute(FileCopyTask(activity, uri, outFile, progressDialog, callback, fileType))
    }

    /**
     * Import callback that opens the video handling screen for a copied file. The video info goes
     * through the static SelectVideoHandleActivity.videoInfo field, which is set before the
     * activity starts.
     */
    class AudioExtractionImportCallback(private val activity: Activity) : ILImportCallback {
        override fun onFileReady(file: File, fileType: String) {
            val dstOutFile = file.absolutePath
            //视频信息有效时直接打开视频处理页
            val xbPlayInfo = VideoDataUtils.getVideoInfo2(activity, dstOutFile)
            if (xbPlayInfo != null) {
                SelectVideoHandleActivity.videoInfo = xbPlayInfo
                val intent = Intent(activity, SelectVideoHandleActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } else {
                XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.select_file_error)).show()
            }
        }

        /**
         * The message and fileType are ignored, and every error shows the same toast.
         */
        override fun onError(message: String, fileType: String) {
            Logger.d("ToolsHelper", "handleAudioExtraction() 选择路径为空，return")
            XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.select_file_error)).show()
        }
    }

    /**
     * Passes each copied file straight to convertToEditableAudio without checking fileType, so it
     * relies on that method's format check.
     */
    class AudioImportCallback(private val activity: Activity) : ILImportCallback {
        override fun onFileReady(file: File, fileType: String) {
            val dstOutFile = file.absolutePath
            convertToEditableAudio(activity, dstOutFile)
        }

        override fun onError(message: String, fileType: String) {
            Logger.d("ToolsHelper", "handleAudioExtraction() 选择路径为空，return")
            XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.select_file_error)).show()
        }
    }

    /**
     * Extracts the audio track of pathName into an MP3 in the WAV folder, named from the input
     * name plus "-edit" and made unique. On success the result goes to a pending ToolsFragment
     * picker if there is one, otherwise to the finish screen.
     */
    fun handleAudioExtraction(activity: Activity, pathName: String?) {
        val dialogTitle = UIUtils.getString(R.string.handing_not_exit)
        val progressDialog = ProgressDialog(activity, dialogTitle)
        progressDialog.callback = ExitCheckCallback(progressDialog, 2)
        val destDir: File = AudioFileUtil.getWavDir(activity)
        val xbAudioFormat = AudioFormat.MP3
        val outputFileName = IOUtils.getFileName(pathName, false) + "-edit" + xbAudioFormat.getExtension(true)
        val absolutePath = File(destDir, outputFileName)
        val dstAudioFile = IOUtils.getUniquePath(absolutePath.absolutePath)
        progressDialog.show()
        // The SDK is configured through properties, so the input, output and callback must all be
        // set before extractAudio starts the job.
        val ffmpeg: XBFfmpegSDK = XBFfmpegSDK.getInstance()
        ffmpeg.inputFile = File(pathName)
        ffmpeg.outputFile = File(dstAudioFile)
        ffmpeg.callback = object : IFfmpegCallback {
            override fun onSuccess(outFile: File?) {
                Logger.d("ToolsHelper", "onSuccess() called; 剪辑成功")
                // On success the folder that importMediaFromUri copies videos into is passed to
                // IOUtils.deleteFile.
                IOUtils.deleteFile(AudioFileUtil.getExtractVideoDir(activity).absolutePath)
                val xbPlayInfo = VideoDataUtils.getAudioInfo(outFile?.absolutePath)
                if (xbPlayInfo != null) {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_finish)).show()
                    progressDialog.dismiss()
                    // The picker branch needs both tag and listener. The tag is reset to an empty
                    // string rather than null, so it is the cleared listener that keeps the next
                    // result away from this branch.
                    if (ToolsFragment.pickerTag != null && ToolsFragment.pickerListener != null) {
                        val tag = ToolsFragment.pickerTag
                        ToolsFragment.pickerListener!!.onImported(tag!!, xbPlayInfo.filePath)
                        ToolsFragment.pickerTag = ""
                        ToolsFragment.pickerListener = null
                    } else {
                        activity.startActivity(FinishActivity.createIntent(activity, xbPlayInfo))
                    }
                } else {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                    progressDialog.dismiss()
                }
            }

            // Progress updates are ignored; the dialog shows no percentage.
            override fun onProgress(progress: Long) {}

            // On failure only a toast is shown and the dialog is closed; no other result is
            // reported.
            override fun onError(errorType: String, errCode: Long, stage: Int, error: Exception?) {
                Logger.d("ToolsHelper", "onSuccess() called; error = " + (error?.localizedMessage))
                val msg = UIUtils.getString(R.string.handle_failed)
                XBToast.makeToast(activity, Toast.LENGTH_SHORT, msg).show()
                progressDialog.dismiss()
            }
        }
        ffmpeg.extractAudio()
    }

    /**
     * Writes a reversed copy of the audio next to the input, with the path built by
     * IOUtils.appendSuffix and "-edit", using the input's detected format. Readable output opens
     * the finish screen and then calls callback.onSuccess. Unreadable output or an ffmpeg error
     * calls onFailure, and callback may be null.
     */
    fun reverseVoice(activity: Activity, pathName: String, callback: IHandleAudioCallback?) {
        //初始化进度条
        val dialogTitle: String = UIUtils.getString(R.string.handing_not_exit)
        val progressDialog = ProgressDialog(activity, dialogTitle)
        progressDialog.callback = ExitCheckCallback(progressDialog, 1)
        //处理音频，结果通过回调返回
        val dstAudioFile = IOUtils.appendSuffix(pathName, "-edit")
        progressDialog.show()
        val ffmpeg: XBFfmpegSDK = XBFfmpegSDK.getInstance()
        ffmpeg.inputFile = File(pathName)
        ffmpeg.outputFile = File(dstAudioFile)
        ffmpeg.audioFormat = XBFfmpegSDK.getAudioFormat(pathName)
        ffmpeg.callback = object : IFfmpegCallback {
            override fun onSuccess(outFile: File?) {
                Logger.d("ToolsHelper", "onSuccess() called; 剪辑成功")
                val xbPlayInfo = VideoDataUtils.getAudioInfo(outFile?.absolutePath)
                if (xbPlayInfo != null) {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_finish)).show()
                    progressDialog.dismiss()
                    activity.startActivity(FinishActivity.createIntent(activity, xbPlayInfo))
                    callback?.onSuccess()
                } else {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                    progressDialog.dismiss()
                    if (callback != null) {
                        UIUtils.getString(R.string.handle_failed)
                        callback.onFailure()
                    }
                }
            }

            override fun onProgress(progress: Long) {}

            override fun onError(errorType: String, errCode: Long, stage: Int, error: Exception?) {
                Logger.d("ToolsHelper", "onFailure() called; error = " + (error?.localizedMessage))
                // Unlike handleAudioExtraction, the error type is appended to the toast text here.
                val errMsg = UIUtils.getString(R.string.handle_failed) + errorType
                XBToast.makeToast(activity, Toast.LENGTH_SHORT, errMsg).show()
                progressDialog.dismiss()
                if (callback != null) {
                    UIUtils.getString(R.string.handle_failed)
                    callback.onFailure()
                }
            }
        }
        ffmpeg.reverse()
    }

    /**
     * Handles a single shared item. The intent's data URI is used first, and EXTRA_STREAM only
     * when there is no data URI. Each path ends with exactly one call to onSuccess or onFailed.
     */
    fun handleShareSingle(activity: Activity, intent: Intent, listener: IHandleShareListener) {
        val sharedUri: Uri? = if (intent.data != null) {
            intent.data
        } else {
            intent.getParcelableExtra(Intent.EXTRA_STREAM)
        }
        // Both overloads share one path, so a URI from either source is handled the same way.
        handleShareSingle(activity, sharedUri, listener)
    }

    /**
     * A null URI fails at once. Otherwise the result is decided in the import callback, where a
     * failed copy arrives through onError once the copy has finished.
     */
    fun handleShareSingle(activity: Activity, sharedUri: Uri?, listener: IHandleShareListener) {
        if (sharedUri != null) {
            importMediaFromUri(activity, sharedUri, object : ILImportCallback {
                override fun onFileReady(file: File, fileType: String) {
                    val isAudio = when (fileType) {
                        "audio" -> true
                        else -> false
                    }

                    // onSuccess(1, 1) is reported only after a target screen has been opened.
                    // Unreadable media and other types fall through to onFailed.
                    if (isAudio) {
                        val xbPlayInfo = VideoDataUtils.getAudioInfo(file.absolutePath)
                        if (xbPlayInfo != null) {
                            activity.startActivity(FinishActivity.createIntent(activity, xbPlayInfo))
                            listener.onSuccess(1, 1)
                            return
                        }
                    } else if (fileType == "video") {
                        // The video info is handed over through the static
                        // SelectVideoHandleActivity.videoInfo field before the start, as in
                        // AudioExtractionImportCallback.
                        val xbPlayInfo = VideoDataUtils.getVideoInfo2(activity, file.absolutePath)
                        if (xbPlayInfo != null) {
                            SelectVideoHandleActivity.videoInfo = xbPlayInfo
                            val videoIntent = Intent(activity, SelectVideoHandleActivity::class.java)
                            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(videoIntent)

                            listener.onSuccess(1, 1)
                            return
                        }
                    }
                    listener.onFailed()
                }

                override fun onError(message: String, fileType: String) {
                    listener.onFailed()
                }
            })
        } else {
            listener.onFailed()
        }
    }

    /**
     * Reports the result of a share; handleShareSingle reports 1 of 1 on success.
     */
    interface IHandleShareListener {
        fun onSuccess(successCount: Int, totalCount: Int)
        fun onFailed()
    }

    /**
     * Outcome of reverseVoice, which calls exactly one of these from each ffmpeg onSuccess or
     * onError when a callback is given.
     */
    interface IHandleAudioCallback {
        fun onSuccess()
        fun onFailure()
    }
}
