/*
 * Presents save options for a recorded audio file and runs the chosen save path. bindViews finds
 * the views and sets the owner activity, and bindListeners then attaches the click listeners. Each
 * option is wired to SaveOptionClickListener with its own code. trySave shows a ProgressDialog and
 * runs SaveOptionDialogTask on ThreadPlus, with isSaving blocking a second start. ExecuteCallback
 * turns the audio into an mp4 with a black video track through the shared XBFfmpegSDK instance,
 * and TrySaveByVideoCallback passes the result on or reports failure. Every progress dialog is
 * closed through dismissDialog, which skips the dismiss when the owner activity is gone.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.text.StringLogUtils
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.manager.CommonManager
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.permission.PermissionManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.ui.SaveOptionDialogTask
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.ImageSaveHelper
import com.garlerix.screen.record.utils.PermissionTopSnackBarFactory
import com.garlerix.sound.record.R
import java.io.File

/**
 * The constructor context must be an Activity, because activity, bindViews and
 * checkStoragePermission cast it directly and would throw ClassCastException otherwise.
 */
class SaveOptionDialog(
    context: Context,
    val audioInfo: VideoInfo,
    val callback: ICallback?
) : BaseDialog(context) {

    /**
     * These view fields are null until bindViews runs, and bindListeners dereferences most of them
     * with !!, so bindViews has to run first.
     */
    var wifiShareView: TextView? = null

    var saveAlbumView: TextView? = null

    var saveAlbumByVideoView: TextView? = null

    var saveMusicView: TextView? = null

    var closeView: ImageView? = null
    var progressDialog: ProgressDialog? = null

    @Volatile
    var isSaving: Boolean = false
    /**
     * Bound to the main looper, so any runnable posted through it runs on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /** The activity this dialog was opened from (the constructor's context). */
    val activity: Activity
        get() = context as Activity

    interface ICallback {
        fun onSaveSuccess()

        fun onSaveCancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_save_option
    }

    override fun bindViews() {
        // dismissDialog and the permission request both read ownerActivity; without this line it
        // would be null and dismissDialog would return without closing anything.
        setOwnerActivity(context as Activity)
        setCanceledOnTouchOutside(false)

        wifiShareView = findViewById<TextView>(R.id.tv_wifi_share)
        saveAlbumView = findViewById<TextView>(R.id.tv_save_album)
        saveAlbumByVideoView = findViewById<TextView>(R.id.tv_save_album_by_video)
        saveMusicView = findViewById<TextView>(R.id.tv_save_music)
        closeView = findViewById<ImageView?>(R.id.iv_close)

        // Code 0 is attached here, while codes 1 to 4 are attached in bindListeners.
        val listener: View.OnClickListener = SaveOptionClickListener(this, 0)
        wifiShareView?.setOnClickListener(listener)
    }

    override fun bindListeners() {
        // The !! throws NullPointerException if the layout lacks these ids.
        saveAlbumView!!.setOnClickListener(
            SaveOptionClickListener(this, 1)
        )
        saveAlbumByVideoView!!.setOnClickListener(
            SaveOptionClickListener(this, 2)
        )
        saveMusicView!!.setOnClickListener(
            SaveOptionClickListener(this, 3)
        )
        // Copied to a local val so the null check smart-casts; a mutable property cannot be
        // smart-cast.
        val closeView: View? = this.closeView
        if (closeView != null) {
            closeView.setOnClickListener(
                SaveOptionClickListener(this, 4)
            )
        }
    }

    /**
     * Returns the permission state as it is right now. When the permission is missing, it returns
     * false and only shows a top snackbar. Any request starts later from that snackbar's OK, so
     * the caller must ask again after the grant.
     */
    fun checkStoragePermission(): Boolean {
        val storagePermissionGranted = PermissionManager.hasAudioStoragePermission(context)
        if (!storagePermissionGranted) {
            val title: String = UIUtils.getString(R.string.storage_permission_title)
            val tips: String = UIUtils.getString(R.string.storage_permission_tips)
            PermissionTopSnackBarFactory.showTopSnackbar(
                context as AppCompatActivity,
                title,
                tips,
                object : IPermissionListener {
                    // Forwards both results to the snackbar's callback. On a denial it also shows
                    // a permission dialog for that one permission.
                    override fun onOk(callback: PermissionManager.OnRequestPermissionsCallback) {
                        PermissionManager.getInstance()
                            .requestStoragePermission(
                                ownerActivity,
                                object : PermissionManager.OnRequestPermissionsCallback {
                                    override fun onPermissionDenied(permission: String) {
                                        callback.onPermissionDenied(permission)
                                        PermissionManager.showPermissionDialog(
                                            ownerActivity,
                                            arrayOf<String>(permission)
                                        )
                                    }

                                    override fun onRequestFinished(code: Int) {
                                        callback.onRequestFinished(code)
                                    }
                                })
                    }
                })
        }
        return storagePermissionGranted
    }

    /**
     * The progress dialog shows before the task is queued. Its close button calls cancelSafe, and
     * the actual save runs off the UI thread in SaveOptionDialogTask.
     */
    fun trySave(isSaveMusic: Boolean) {
        if (isSaving) {
            return
        }
        isSaving = true
        // A new ProgressDialog is built for each save. Its onCancel only closes the dialog; it
        // does not stop the queued task.
        progressDialog = ProgressDialog(context, UIUtils.getString(R.string.save_ing2))
        progressDialog!!.callback = object : com.dream.era.common.listener.IProgressCallback {
            override fun onCancel() {
                cancelSafe()
            }
        }
        progressDialog!!.show()
        // The task gets this dialog so it can reach its state and views from the worker thread.
        ThreadPlus.execute(SaveOptionDialogTask(isSaveMusic, this))
    }

    /**
     * Closes the progress dialog while the owner activity is alive; the save itself goes on and
     * SaveResultRunnable reports it.
     */
    fun cancelSafe() {
        // Does nothing when trySave has not yet created a progress dialog.
        progressDialog?.let { dismissDialog(this, it) }
    }

    /**
     * Both methods do nothing, for callers that need an ICallback but no reaction.
     */
    class NoOpCallback : com.dream.era.common.listener.ICallback {
        override fun onCancel() {
        }

        override fun onConfirm() {
        }
    }

    /**
     * The confirm action that builds a video from the audio file and saves that video.
     */
    class ExecuteCallback(private val dialog: SaveOptionDialog) : com.dream.era.common.listener.ICallback {
        override fun onCancel() {
        }

        override fun onConfirm() {
            val progressDialog = ProgressDialog(
                dialog.context,
                UIUtils.getString(R.string.handing_not_exit)
            )
            progressDialog.callback = ExitCheckCallback(progressDialog, 20)
            val videoDirPath = AudioFileUtil.getGenerateVideoDir(dialog.context)
            // The output name is whatever getFileName returns for the audio path, followed by
            // ".mp4".
            val videoFileName = StringLogUtils.joinTwo(
                IOUtils.getFileName(dialog.audioInfo.filePath, false),
                ".mp4"
            )
            val videoPath = File(videoDirPath, videoFileName)
            progressDialog.show()
            val imgDirPath = AudioFileUtil.getRootPath(dialog.context) + AudioFileUtil.GENERATE_IMAGE_DIR
            // Only a thrown exception gives null here; a failed mkdirs still returns the File.
            // With a null parent, File(null, name) resolves the name on its own.
            val imgDir: File? = try {
                val dir = File(imgDirPath)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                dir
            } catch (t: Throwable) {
                null
            }
            val imgFile = File(imgDir, "img_video_1.png")
            // The bundled image is decoded and written only once, and later calls reuse the file.
            // An exception here is printed and the flow goes on to ffmpeg.
            if (!imgFile.exists()) {
                try {
                    val sourceBitmap = BitmapFactory.decodeResource(
                        CommonManager.appContext.getResources(), R.drawable.img_video_1
                    )
                    val saveSuccess = ImageSaveHelper.saveBitmap(
                        imgFile.absolutePath, sourceBitmap
                    )
                    // A save that returns false ends the flow before ffmpeg, and the progress
                    // dialog is closed.
                    if (!saveSuccess) {
                        XBToast.makeToast(
                            dialog.context,
                            0,
                            UIUtils.getString(R.string.save_error)
                        ).show()
                        dismissDialog(dialog, progressDialog)
                        return
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            // The SDK is a shared singleton, so inputFile, outputFile and callback are replaced on
            // each call and must be set before isInputValid and execute.
            val sdk = XBFfmpegSDK.getInstance()
            sdk.inputFile = File(dialog.audioInfo.filePath)
            sdk.outputFile = videoPath
            val callback = TrySaveByVideoCallback(dialog, progressDialog)
            sdk.callback = callback
            imgFile.absolutePath
            val startSuccess = sdk.isInputValid()
            // Invalid input is sent through the same callback's onError, so the toast and the
            // dismiss happen exactly as for an ffmpeg failure.
            if (!startSuccess) {
                sdk.callback.onError("文件检查异常", -10, -10, null)
            } else {
                // The first input is an endless black 320x180 lavfi color source at 15 fps, and
                // the second is the audio. Video is encoded as mpeg4 at qscale 3, audio is copied
                // unchanged, and -shortest cuts the output at the audio's length. Paths are
                // wrapped in quotes so that a path with spaces stays one argument when the joined
                // string is split again.
                val command = arrayOf(
                    "-f", "lavfi", "-i", "color=c=black:s=320x180:r=15", "-i", "\"" + sdk.inputFile.absolutePath + "\"", "-c:v", "mpeg4", "-qscale:v", "3", "-c:a", "copy", "-shortest", "\"" + sdk.outputFile.absolutePath + "\""
                )
                sdk.execute(FFmpegKitConfig.argumentsToString(command))
            }
        }
    }

    class TrySaveByVideoCallback(
        private val dialog: SaveOptionDialog,
        private val progressDialog: ProgressDialog
    ) : IFfmpegCallback {
        override fun onSuccess(file: File?) {
            Logger.d(
                "SaveOptionDialog",
                "onSuccess() called; 剪辑成功"
            )
            // The progress dialog is left open here and handed to TaskDispatchRunnable along with
            // the file.
            ThreadPlus.execute(androidx.room.TaskDispatchRunnable(file, dialog, progressDialog, 15))
        }

        override fun onProgress(duration: Long) {
        }

        /**
         * Logs the error, shows a failure toast and closes the progress dialog.
         */
        override fun onError(
            message: String?,
            duration: Long,
            code: Int,
            error: Exception?
        ) {
            StringLogUtils.logDebugPair(
                "onSuccess() called; error = ",
                error?.localizedMessage,
                "SaveOptionDialog"
            )
            RecordHelper2.showToast(R.string.handle_failed, dialog.context, 0)
            dismissDialog(dialog, progressDialog)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Returns without acting when the owner activity is null, finishing or destroyed, or when
         * the progress dialog is no longer showing. Otherwise it dismisses the dialog, printing
         * any exception instead of throwing it.
         */
        fun dismissDialog(
            dialog: SaveOptionDialog,
            progressDialog: ProgressDialog
        ) {
            val ownerActivity = dialog.ownerActivity
            if (null == ownerActivity || ownerActivity.isFinishing) {
                return
            }
            val ownerActivity2 = dialog.ownerActivity
            if (null == ownerActivity2 || ownerActivity2.isDestroyed || !progressDialog.isShowing) {
                return
            }
            try {
                progressDialog.dismiss()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
