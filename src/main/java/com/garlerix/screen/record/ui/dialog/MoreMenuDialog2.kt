/*
 * Shows a bottom-sheet menu of actions for one recorded audio file and runs the chosen action when
 * a row is tapped. Every row routes to a single click handler that branches on view id: it opens
 * rename, save, detail or editor screens, copies, shares, trashes, compresses the file through
 * ffmpeg, or installs it as the system ringtone. The compress path shares the isCompressing flag
 * with its progress dialog and ffmpeg callbacks, and it fills the XBFfmpegSDK singleton before
 * calling execute. Most branches end at the shared dismiss at the bottom of the handler; ringtone
 * and background-music branches dismiss and return early, and unknown ids return without
 * dismissing.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.dream.era.common.base.BottomDialogBase
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.event.UpdateVideoEvent
import com.garlerix.screen.record.feature.RingtoneHelper
import com.garlerix.screen.record.feature.cache.ClearCacheManager
import com.garlerix.screen.record.feature.praise.PraiseDialogManager
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.AdjustParamsActivity
import com.garlerix.screen.record.ui.AudioBackgroundMusicActivity
import com.garlerix.screen.record.ui.AudioFileToTextActivity
import com.garlerix.screen.record.ui.DivideAudioActivity
import com.garlerix.screen.record.ui.EditMainActivity
import com.garlerix.screen.record.ui.FinishActivity
import com.garlerix.screen.record.ui.view.MenuPopupWindow
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.SystemShareUtils
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R

import app.text.StringLogUtils

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import org.greenrobot.eventbus.EventBus

/**
 * Acts on the single videoInfo passed in. The optional popupListener gets onPrimaryAction after a
 * compression finishes or an editor screen starts, and gets onClose then onSecondaryAction when
 * the file is sent to the trash.
 */
class MoreMenuDialog2(
    activity: Activity,
    private val videoInfo: VideoInfo,
    private val popupListener: MenuPopupWindow.IMenuPopupListener?
) : BottomDialogBase(activity), View.OnClickListener {
    /**
     * Set when a compression starts and cleared by the ffmpeg success or error callback, or by the
     * progress dialog's callback. While it is true, another tap on the compress row starts nothing
     * and only closes the menu.
     */
    private var isCompressing: Boolean = false

    companion object {
        /**
         * Passed as the index argument to every XBToast.makeToast and RecordHelper2.showToast call
         * in this class.
         */
        const val DEFAULT_INDEX: Int = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_more_menu2
    }

    /**
     * Each row is looked up and given this dialog as its click listener, so onClick is the only
     * entry point for actions. The title text comes from videoInfo.title.
     */
    init {
        Handler(Looper.getMainLooper())
        // rename
        val llRename = findViewById<View>(R.id.ll_rename) as LinearLayout
        val llOpt = findViewById<View>(R.id.ll_opt) as LinearLayout
        // share
        val llShare = findViewById<View>(R.id.ll_share) as LinearLayout
        // iv_delete
        val ivDelete = findViewById<View>(R.id.iv_delete) as ImageView
        // copy
        val llCopy = findViewById<View>(R.id.ll_copy) as LinearLayout
        // detail
        val llDetail = findViewById<View>(R.id.ll_detail) as LinearLayout
        // save
        val llSave = findViewById<View>(R.id.ll_save) as LinearLayout
        // cut
        val llCut = findViewById<View>(R.id.ll_cut_out) as LinearLayout
        // adjustParams
        val llAdjustParams = findViewById<View>(R.id.ll_adjust_params) as LinearLayout
        // divide
        val llDivide = findViewById<View>(R.id.ll_divide) as LinearLayout
        // backgroundMusic
        val llBackgroundMusic = findViewById<View>(R.id.ll_background_music) as LinearLayout
        // toText
        val llToText = findViewById<View>(R.id.ll_to_text) as LinearLayout
        // setRingtone
        val llRingtone = findViewById<View>(R.id.ll_ringtone) as LinearLayout
        val tvTitle = findViewById<View>(R.id.tv_title) as TextView
        tvTitle.text = videoInfo.title
        tvTitle.setOnClickListener(this)
        llShare.setOnClickListener(this)
        ivDelete.setOnClickListener(this)
        llRename.setOnClickListener(this)
        llOpt.setOnClickListener(this)
        llCopy.setOnClickListener(this)
        llDetail.setOnClickListener(this)
        llSave.setOnClickListener(this)
        llCut.setOnClickListener(this)
        llAdjustParams.setOnClickListener(this)
        llDivide.setOnClickListener(this)
        llBackgroundMusic.setOnClickListener(this)
        llToText.setOnClickListener(this)
        llRingtone.setOnClickListener(this)
        // Only the speech-to-text row can be hidden; the other rows stay visible whatever the
        // file's state.
        if (AppUtils.isAsrDisabled()) {
            llToText.visibility = View.GONE
        }
    }

    /**
     * One if/else chain on the clicked view id. Branches that neither return nor throw fall
     * through to the dismiss at the end, so the menu closes even when the action opens another
     * dialog.
     */
    override fun onClick(v: View) {
        val id = v.id
        val context = context
        val videoInfo = videoInfo
        // Tapping the title does something only in debug builds; otherwise it returns early and
        // the menu stays open.
        if (id == R.id.tv_title) {
            if (!AppUtils.isDebug()){
                return
            }
            // The output path is derived from the input path, so the result is written next to the
            // source file.
            val outPathName = IOUtils.getUniquePath(videoInfo.filePath)
            // Prefills an editable ffmpeg command. The default keeps the 5 s to 15 s span, boosts
            // volume by 16 dB and applies atempo=2.0 twice for 4x speed, so the 10 s span becomes
            // 2.5 s.
            CommonEditTextDialog(
                context,
                "-y -i *in -ss 00:00:05.000 -to 00:00:15.000 -filter:a \"volume=16dB,atempo=2.0,atempo=2.0\" *out",
                object : CommonEditTextDialog.IEditTextCallback {
                    override fun onConfirm(newText: String) {
                        // ffmpeg 执行处理命令
                        val sdk = XBFfmpegSDK.getInstance()
                        sdk.inputFile = File(videoInfo.filePath)
                        sdk.outputFile = File(outPathName)
                        sdk.outputName = XBFfmpegSDK.buildOutputName(videoInfo.filePath)
                        sdk.callback = object : IFfmpegCallback {
                            override fun onSuccess(outputFile: File?) {
                                XBToast.makeToast(
                                    context,
                                    DEFAULT_INDEX,
                                    UIUtils.getString(R.string.handle_finish)
                                ).show()
                                dismiss()
                            }

                            override fun onProgress(progress: Long) {
                            }

                            override fun onError(
                                msg: String?,
                                progress: Long,
                                action: Int,
                                exception: Exception?
                            ) {
                                XBToast.makeToast(
                                    context,
                                    DEFAULT_INDEX,
                                    UIUtils.getString(R.string.handle_failed) + "; returnCode = ${action}" + msg
                                ).show()
                            }
                        }
                        // The placeholders are swapped by plain text replacement. For example, "-i
                        // *in" with filePath /sdcard/a.mp3 becomes "-i /sdcard/a.mp3".
                        val strText = newText.replace("*in", videoInfo.filePath)
                            .replace("*out", outPathName)
                        sdk.execute(strText)
                    }

                    override fun onCancel() {}
                }).show()
        } else if (id == R.id.ll_rename) {
            // Renaming happens inside RenameFileDialog. This callback only tells subscribers that
            // data changed.
            val dialog = RenameFileDialog(
                context,
                videoInfo,
                object : RenameFileDialog.IEditTextCallback {
                    override fun onCancel() {}

                    override fun onRenamed(
                        newName: String,
                        newPathName: String
                    ) {
                        // The flag is set here but left at its default for the copy event, so
                        // subscribers can tell a rename from a new file.
                        val event = UpdateVideoEvent()
                        event.onlyNotifyDataSetChanged = true
                        EventBus.getDefault().post(event)
                    }
                })
            dialog.show()
            XBEventUtils.logButtonClick(-1, "edit_title", "MoreMenuDialog")
        } else if (id == R.id.ll_opt) {
            // The guard stops a second compression from starting while one runs on the shared
            // ffmpeg instance.
            if (!isCompressing) {
                isCompressing = true
                val processing = UIUtils.getString(R.string.handing_not_exit)
                val dialog = ProgressDialog(context, processing)
                // If the progress dialog invokes its callback, the flag is cleared so a new
                // compression may start.
                dialog.callback = IProgressCallback {
                    isCompressing = false
                }
                dialog.show()
                // Builds the target from the source path with an added suffix and a forced .mp3
                // extension.
                val outPathName = IOUtils.buildOutputPath(
                    videoInfo.filePath,
                    "",
                    "-压缩",
                    true,
                    ".mp3"
                )
                // The start time is used only to log how long ffmpeg took.
                val start = System.currentTimeMillis()
                val ffmpegSdk = XBFfmpegSDK.getInstance()
                ffmpegSdk.inputFile = (File(videoInfo.filePath))
                ffmpegSdk.outputFile = (File(outPathName))
                ffmpegSdk.outputName = (XBFfmpegSDK.buildOutputName(outPathName))
                ffmpegSdk.callback = (object : IFfmpegCallback {
                    override fun onSuccess(outputFile: File?) {
                        StringLogUtils.logDebugLong(
                            "tryCutAudio2() 耗时：",
                            java.lang.System.currentTimeMillis() - start,
                            "MoreMenuDialog"
                        )
                        // Success is judged by whether audio info can be read from the output
                        // file. A null result counts as failure even though ffmpeg reported
                        // success.
                        val textInfo = VideoDataUtils.getAudioInfo(outputFile?.absolutePath)
                        if (textInfo != null) {
                            RecordHelper2.showToast(R.string.edit_audio_success, context, DEFAULT_INDEX)
                            val param = videoInfo.filePath
                            // Copies the source file's transcript to the compressed file before
                            // FinishActivity opens with the new file's info.
                            AudioFileUtil.copyTranscript(context, param, outPathName)
                            context.startActivity(
                                FinishActivity.createIntent(
                                    context,
                                    textInfo
                                )
                            )
                        } else {
                            RecordHelper2.showToast(R.string.edit_audio_failed, context, DEFAULT_INDEX)
                        }
                        // The listener is notified after both a good and an unreadable result, but
                        // not on error.
                        if (null != popupListener) {
                            popupListener.onPrimaryAction()
                        }
                        // This may run after the user has left the screen, so the progress dialog
                        // is closed through the guarded helper.
                        dismissDialogSafely(dialog)
                        isCompressing = false
                    }

                    override fun onProgress(progress: Long) {
                    }

                    override fun onError(
                        msg: String?,
                        progress: Long,
                        action: Int,
                        exception: Exception?
                    ) {
                        Logger.d("MoreMenuDialog", "onSuccess() called; 剪辑成功")
                        RecordHelper2.showToast(R.string.edit_audio_failed, context, DEFAULT_INDEX)
                        dismissDialogSafely(dialog)
                        isCompressing = false
                    }
                });
                // An invalid input goes through the same onError as an ffmpeg failure, so the
                // dialog is closed and the flag is reset in one place.
                if (!ffmpegSdk.isInputValid()) {
                    ffmpegSdk.callback.onError("文件检查异常", -10, -10, null)
                } else {
                    // -y overwrites the output, -ar 24000 resamples to 24 kHz and -ab 32000 sets a
                    // 32 kbit/s audio bitrate. The paths are wrapped in quotes so each stays one
                    // argument after the array is joined into a single string.
                    val ffmpegCmd = arrayOf(
                        "-y",
                        "-i",
                        "\"" + ffmpegSdk.inputFile.path + "\"",
                        "-ar",
                        "24000",
                        "-ab",
                        "32000",
                         "\"" + ffmpegSdk.outputFile.path + "\""
                    )
                    val cmd = FFmpegKitConfig.argumentsToString(ffmpegCmd)
                    ffmpegSdk.execute(cmd)
                }
            }
        } else if (id == R.id.ll_copy) {
            // copy audioFile
            val pathName =
                IOUtils.appendSuffix(videoInfo.filePath, "-" + UIUtils.getString(R.string.copy))
            // copyFile signals success by returning 0. Any other return value or any thrown error
            // counts as a failed copy.
            val copied = try {
                IOUtils.copyFile(File(videoInfo.filePath), File(pathName), false) == 0
            } catch (t: Throwable) {
                t.printStackTrace()
                false
            }
            // The transcript is copied only when the audio copy succeeded. A plain
            // UpdateVideoEvent is then posted so lists pick up the new file.
            if (copied) {
                AudioFileUtil.copyTranscript(context, videoInfo.filePath, pathName)
                // copy success notify event
                EventBus.getDefault().post(UpdateVideoEvent())
                XBToast.makeToast(
                    context,
                    DEFAULT_INDEX,
                    UIUtils.getString(R.string.copy_success)
                ).show()
            } else {
                RecordHelper2.showToast(R.string.copy_failed, context, DEFAULT_INDEX)
            }
        } else if (id == R.id.ll_share) {
            // The share result is logged and sent to analytics as 1 for success or 0 for failure.
            val share: Boolean = SystemShareUtils.shareFile(context, videoInfo.filePath)
            Logger.d("MoreMenuDialog", if (share) "分享成功" else "分享失败")
            XBEventUtils.logButtonClick(if(share) 1 else 0,"iv_share", "MoreMenuDialog")
        } else if (id == R.id.iv_delete) {
            // iv_delete
            popupListener?.onClose()
            // The file is not deleted here; its path is handed to ClearCacheManager. The listener
            // sees onClose before the path is added and onSecondaryAction after.
            ClearCacheManager.addPath(videoInfo.filePath)
            popupListener?.onSecondaryAction()
            XBToast.makeToast(
                context,
                DEFAULT_INDEX,
                UIUtils.getString(R.string.file_has_trash)
            ).show()
        } else if (id == R.id.ll_detail) {
            // ll_detail
            ConfirmDialog(
                context,
                UIUtils.getString(R.string.detail),
                VideoDataUtils.formatAudioInfo(videoInfo),
                null
            ).show()
        } else if (id == R.id.ll_to_text) {
            // ll_to_text
            context.startActivity(AudioFileToTextActivity.createIntent(context, videoInfo))
        } else if (id == R.id.ll_cut_out) {
            //ll_cut
            if (videoInfo.isError) {
                // The cut, adjust and divide branches follow one pattern: a file flagged isError
                // only gets a toast, otherwise the editor starts and the listener gets
                // onPrimaryAction.
                RecordHelper2.showToast(R.string.filer_error_not_handle, context, DEFAULT_INDEX)
            } else {
                context.startActivity(EditMainActivity.createIntent(context, videoInfo))
                if (null != popupListener) {
                    popupListener.onPrimaryAction()
                }
            }
        } else if (id == R.id.ll_adjust_params) {
            //ll_adjust_params
            if (videoInfo.isError) {
                RecordHelper2.showToast(R.string.filer_error_not_handle, context, DEFAULT_INDEX)
            } else {
                context.startActivity(AdjustParamsActivity.createIntent(context, videoInfo))
                if (null != popupListener) {
                    popupListener.onPrimaryAction()
                }
            }
        } else if (id == R.id.ll_divide) {
            // ll_divide
            if (videoInfo.isError) {
                RecordHelper2.showToast(R.string.filer_error_not_handle, context, DEFAULT_INDEX)
            } else {
                context.startActivity(DivideAudioActivity.createIntent(context, videoInfo))
                if (null != popupListener) {
                    popupListener.onPrimaryAction()
                }
            }
        } else if(id == R.id.ll_save){
            // 保存选项
            val dialog = SaveOptionDialog(
                context,
                videoInfo,
                object : SaveOptionDialog.ICallback {
                    override fun onSaveSuccess() {

                    }

                    override fun onSaveCancel() {
                        PraiseDialogManager.getInstance()
                    }
                }
            )
            dialog.show()
        } else if(id == R.id.ll_ringtone){
            XBEventUtils.logAudioEdit("ringtone", "start")
            // The check is case-sensitive, so a name ending in .MP3 is refused. The following cast
            // assumes the dialog's context is an Activity.
            if (videoInfo.filePath.endsWith(".mp3")) {
                // 设置一下系统铃声
                // 获取Activity
                val activity = context as Activity
                val audioPathName = videoInfo.filePath
                // The ringtone title comes from IOUtils.getFileName on the file path.
                testSetRingtone(activity, audioPathName, IOUtils.getFileName(videoInfo.filePath, true))
            } else {
                // 仅支持MP3格式的音乐设置为铃声
                RecordHelper2.showToast(R.string.format_not_support, context, DEFAULT_INDEX)
            }
            // Dismisses here and returns, so the shared dismiss at the end of onClick is skipped.
            dismiss()
            return
        } else if (id == R.id.ll_background_music) {
            context.startActivity(
                AudioBackgroundMusicActivity.newIntent(context, videoInfo.filePath)
            )
            // 停止播放
            PlayerManager.stopPlay()
            dismiss()
            return
        } else {
            // Ids not handled above leave the menu open.
            return
        }
        dismiss()
    }

    /**
     * Closes the progress dialog only while its activity is still alive and the dialog is still
     * showing. Errors from dismiss are printed rather than propagated.
     */
    private fun dismissDialogSafely(dialog: ProgressDialog) {
        val activity = context as Activity
        if (!activity.isFinishing && !activity.isDestroyed && dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Takes one of three paths. Without permission to write system settings, it asks for it. On
     * API 29 and up, it creates a new MediaStore entry holding a copy of the audio. Below 29, it
     * replaces the entry for the file's own path and repoints the defaults.
     */
    private fun testSetRingtone(
        activity: Activity,
        audioPathName: String,
        name: String?
    ) {
        var ringtoneName = name
        val appContext = XBApplication.getApplication()
        Logger.d("RingtoneHelper", "setRingtoneByType() audioPathName: " + audioPathName)
        val sdkInt = Build.VERSION.SDK_INT
        // Writing the default ringtone through RingtoneManager requires the write-settings grant.
        // The check runs first, so neither MediaStore path runs without it.
        if (!Settings.System.canWrite(appContext)) {
            // 没有修改系统设置的权限，先去授权
            val intent = Intent(
                "android.settings.action.MANAGE_WRITE_SETTINGS",
                Uri.parse("package:" + activity.packageName)
            )
            intent.putExtra("path", audioPathName)
            intent.putExtra("id", 1)
            Logger.d("Logger", "RingToneUtil#checkWriteSettingsPermission intent = $intent")
            XBToast.makeToast(
                activity,
                DEFAULT_INDEX,
                UIUtils.getString(R.string.enable_system_setting_to_use)
            ).show()
            // This call sets no ringtone. It only opens the permission screen with request code
            // 1090.
            activity.startActivityForResult(intent, 1090)
        } else if (sdkInt >= 29) {
            val file = File(audioPathName)
            Logger.d("test", "---setRingtoneAndroidQ---")
            val context = XBApplication.getApplication()
            val values = ContentValues()
            // A null or empty name falls back to the app name. ".mp3" is appended when missing:
            // "memo" becomes "memo.mp3", while "memo.mp3" is kept.
            if (ringtoneName == null || ringtoneName.length <= 0) {
                ringtoneName = UIUtils.getString(R.string.app_name)
            }
            var displayName: String = ringtoneName!!
            if (!displayName.endsWith(".mp3")) {
                displayName += ".mp3"
            }
            // The new entry sits under Music/test and is flagged only as a ringtone, not as a
            // notification, alarm or music track.
            values.put("_display_name", displayName)
            values.put("mime_type", "audio/mp3")
            values.put("title", displayName)
            values.put("relative_path", "Music/test")
            values.put("is_ringtone", true)
            values.put("is_notification", false)
            values.put("is_alarm", false)
            values.put("is_music", false)
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val contentResolver = context.contentResolver
            val insertUri = contentResolver.insert(uri, values)
            Logger.d("test", "insertUri: $insertUri")
            Logger.d(
                "test",
                "setRingtoneAndroidQ uriPaht: " + RingtoneHelper.getPathFromUri(context.contentResolver, insertUri)
            )
            try {
                // 把音频内容写入新建的媒体条目
                val outputStream = contentResolver.openOutputStream(insertUri)
                outputStream?.use { out ->
                    FileInputStream(file).use { inputStream ->
                        val buffer = ByteArray(1024)
                        while (true) {
                            val read = inputStream.read(buffer)
                            if (read == -1) {
                                break
                            }
                            out.write(buffer, 0, read)
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // On an IOException the method returns before touching the default, so the old
                // ringtone stays.
                XBToast.makeToast(context, DEFAULT_INDEX, UIUtils.getString(R.string.handle_failed)).show()
                return
            }
            // On this path only the ringtone default changes; the notification and alarm defaults
            // are left as they were.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, insertUri)
            Logger.d("test", "123 insertUri: $insertUri")
            XBToast.makeToast(context, DEFAULT_INDEX, UIUtils.getString(R.string.ringtone_success)).show()
        } else {
            // The current defaults are read before any row is deleted, so their ids can still be
            // compared with the row being replaced.
            val ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_RINGTONE)
            val notificationUri =
                RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_NOTIFICATION)
            val alarmUri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_ALARM)
            val file = File(audioPathName)
            val values = ContentValues()
            if (ringtoneName == null || ringtoneName.length <= 0) {
                ringtoneName = UIUtils.getString(R.string.app_name)
            }
            // Same fallback and extension rule as the API 29 branch: an empty name becomes the app
            // name plus ".mp3".
            val title: String = if (!ringtoneName!!.endsWith(".mp3")) ringtoneName + ".mp3" else ringtoneName
            // This entry points _data at the existing file instead of copying bytes, and all four
            // audio-use flags are set to true.
            values.put("_data", file.absolutePath)
            values.put("title", title)
            values.put("mime_type", "audio/mp3")
            values.put("is_ringtone", true)
            values.put("is_notification", true)
            values.put("is_alarm", true)
            values.put("is_music", true)
            val contentUri = MediaStore.Audio.Media.getContentUriForPath(file.absolutePath)
            // 旧条目的 id，用于判断通知和闹钟是否也指向这个文件
            var existingId = ""
            // The non-null assertions on contentUri and the cursor sit inside this try. A null
            // from either is caught like any other exception and leaves newUri null.
            val newUri: Uri? = try {
                val cursor = appContext.contentResolver.query(
                    contentUri!!,
                    null,
                    "_data=?",
                    arrayOf(audioPathName),
                    null
                )!!
                // The cursor is closed by use. existingId takes the first matching row's _id, or
                // "" when no row has this path.
                existingId = cursor.use {
                    if (it.moveToFirst()) {
                        it.getString(it.getColumnIndex("_id"))
                    } else {
                        ""
                    }
                }
                Logger.d("test", "checkFilePermission")
                // Any row already holding this path is removed before inserting, so the path maps
                // to one entry. Any exception here leaves newUri null, and then no default is
                // changed.
                appContext.contentResolver.delete(contentUri, "_data=?", arrayOf(file.absolutePath))
                appContext.contentResolver.insert(contentUri, values)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // A failed lookup, delete or insert ends here with a failure toast, and no default is
            // changed.
            if (newUri == null) {
                XBToast.makeToast(appContext, DEFAULT_INDEX, UIUtils.getString(R.string.handle_failed)).show()
                return
            }
            Logger.d(
                "test",
                "setRingtone uriPaht: " + RingtoneHelper.getPathFromUri(appContext.contentResolver, newUri)
            )
            // Each default's last path segment is its row id. A null default yields "".
            val ringtoneId = if (ringtoneUri != null) ringtoneUri.lastPathSegment else ""
            val notificationId = if (notificationUri != null) notificationUri.lastPathSegment else ""
            val alarmId = if (alarmUri != null) alarmUri.lastPathSegment else ""
            // Notification and alarm defaults that pointed at the deleted row follow it to newUri;
            // others keep their URIs. For example, if existingId is "42" and the alarm URI ends in
            // /42, the alarm moves. If no row existed, existingId is "", so a null default also
            // matches and is set to newUri.
            val newNotificationUri = if (notificationId == existingId) newUri else notificationUri
            val newAlarmUri = if (alarmId == existingId) newUri else alarmUri
            // The ringtone default is always set to the new entry, whatever it pointed at before.
            RingtoneManager.setActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_RINGTONE, newUri)
            RingtoneManager.setActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_NOTIFICATION, newNotificationUri)
            RingtoneManager.setActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_ALARM, newAlarmUri)
            Toast.makeText(
                appContext.applicationContext,
                UIUtils.getString(R.string.set_ringtone_phone_success),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private class RemoveMuteCallback : IFfmpegCallback {
        override fun onSuccess(outputFile: File?) {
            throw NullPointerException()
        }

        override fun onProgress(progress: Long) {

        }

        override fun onError(
            msg: String?,
            progress: Long,
            action: Int,
            exception: Exception?
        ) {
            throw NullPointerException()
        }

    }

}
