/*
 * Hosts the tools screen: a grid of tool tiles, a button that starts recording, a button that
 * reopens the recording screen, and a scale view for choosing a recording card. A tile tap is
 * routed by its type string. Some types launch an activity at once, while the rest open
 * ImportAudioDialog. A file picked or imported there comes back through onPicked or onImported,
 * then passes through handleImport, and finally reaches openByType, which picks the editor
 * activity. Recorder status callbacks are registered in initData3 and replayed on the main thread
 * through a Handler.
 */
package com.garlerix.screen.record.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.text.StringLogUtils
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.screen.record.permission.PermissionHelper
import com.garlerix.screen.record.permission.PermissionManager
import com.garlerix.screen.record.recorder.ScrRecorderSDK
import com.garlerix.screen.record.recorder.api.IScrRecorderListener
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.shake.VibrateManager
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.tools.ToolsHelper
import com.garlerix.screen.record.ui.AdjustParamsActivity
import com.garlerix.screen.record.ui.AudioBackgroundMusicActivity
import com.garlerix.screen.record.ui.AudioCompressActivity
import com.garlerix.screen.record.ui.AudioEQActivity
import com.garlerix.screen.record.ui.AudioFileToTextActivity
import com.garlerix.screen.record.ui.BaseCompareActivity
import com.garlerix.screen.record.ui.ChangeSpeedActivity
import com.garlerix.screen.record.ui.CompareDenoiseActivity
import com.garlerix.screen.record.ui.CompareVoiceChangeActivity
import com.garlerix.screen.record.ui.CompareVolumeActivity
import com.garlerix.screen.record.ui.ConvertFormatActivity
import com.garlerix.screen.record.ui.DivideAudioActivity
import com.garlerix.screen.record.ui.EditAudioActivity2
import com.garlerix.screen.record.ui.MergeAudioActivity
import com.garlerix.screen.record.ui.RecordingActivity
import com.garlerix.screen.record.ui.RecordingToTextActivity
import com.garlerix.screen.record.ui.TextToSpeechActivity
import com.garlerix.screen.record.ui.adapter.CardModel
import com.garlerix.screen.record.ui.adapter.ToolsAdapter2
import com.garlerix.screen.record.ui.adapter.ToolsBean
import com.garlerix.screen.record.ui.dialog.IPermissionListener
import com.garlerix.screen.record.ui.dialog.ImportAudioDialog
import com.garlerix.screen.record.ui.view.ScaleView
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.PermissionTopSnackBarFactory
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import org.json.JSONObject
import java.io.File

/**
 * Acts as the click listener for the tool grid adapter, as the picker listener for
 * ImportAudioDialog and as a recorder listener, so all three flows call back into the same
 * instance.
 */
@Deprecated("")
class ToolsFragment2 : BaseFragment(), ToolsAdapter2.OnItemClickListener,
    PickerFileActivity.IPickerListener, IScrRecorderListener {

    companion object {

        /**
         * Built once, when the companion object is first touched, so each title and tip string is
         * resolved from resources at that moment. Each bean holds a type key, a title, an optional
         * tip (null for the import and background music tiles) and an icon. The type key is the
         * value that onItemClick6 and openByType switch on. With these seven entries and the
         * 4-column grid, the tiles fill two rows: 4 and then 3.
         */
        private val tools = ArrayList<ToolsBean>().apply {
            // 加入工具列表
            add(
                ToolsBean(
                    "audio_clip",
                    UIUtils.getString(R.string.edit),
                    UIUtils.getString(R.string.audio_clip_tips),
                    R.drawable.ic_video_edit
                )
            )
            // audio_extraction_for_video 从视频中提取音频
            add(
                ToolsBean(
                    "audio_extraction_for_video",
                    UIUtils.getString(R.string.audio_extraction_for_video),
                    UIUtils.getString(R.string.video_to_audio),
                    R.drawable.ic_video_edit
                )
            )
            add(
                ToolsBean(
                    "audio_divide",
                    UIUtils.getString(R.string.audio_divide),
                    UIUtils.getString(R.string.audio_divide_tips),
                    R.drawable.ic_divide
                )
            )
            add(
                ToolsBean(
                    "audio_import",
                    UIUtils.getString(R.string.audio_import),
                    null,
                    R.drawable.ic_increase
                )
            )
            add(
                ToolsBean(
                    "audio_add_background_music",
                    UIUtils.getString(R.string.add_background_music),
                    null,
                    R.drawable.ic_background_music
                )
            )
            add(
                ToolsBean(
                    "audio_format_change",
                    UIUtils.getString(R.string.audio_format_change),
                    UIUtils.getString(R.string.audio_format_change_tips),
                    R.drawable.ic_audio_format
                )
            )
            add(
                ToolsBean(
                    "audio_bluetooth_record",
                    UIUtils.getString(R.string.bluetooth_record),
                    UIUtils.getString(R.string.bluetooth_record_tips),
                    R.drawable.ic_arrow_right_blue
                )
            )
        }

        /**
         * Launches the system document picker with the flag choosing between audio and video MIME
         * types. The type and EXTRA_MIME_TYPES are set to the same value, and CATEGORY_OPENABLE
         * limits results to documents that can be opened as streams. Because
         * startActivityForResult is called on the activity, the result goes to that activity's
         * onActivityResult under the given request code, not to this fragment.
         */
        private fun openFilePicker(activity: Activity, requestCode: Int, wav: Boolean) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            if (wav) {
                intent.type = "audio/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("audio/*"))
            } else {
                intent.type = "video/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE)

            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The view fields are assigned in initView2 and are nullable, so every later ?. call silently
     * does nothing if a view id is missing from the layout.
     */
    var recyclerView: RecyclerView? = null

    var startRecorderLayout: LinearLayout? = null

    var recoverLayout: RelativeLayout? = null

    var scaleView: ScaleView? = null

    /**
     * Bound to the main looper so that recorder callbacks from any thread can be moved onto the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds the card the scale last settled on and is compared by equals in onScaleSettled. It
     * starts as null, so the first settle on a non-null card counts as a change and vibrates.
     */
    var selectedCard: CardModel? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_tools2
    }

    /**
     * Logs elapsed time since the application start timestamp at both the beginning and the end of
     * view setup. Between the two logs it binds the views, the adapter and the click handlers.
     */
    override fun initView2() {
        val currentTimeMillis = System.currentTimeMillis()
        StringLogUtils.logDebugLong(
            "time_duration initView() start time: ",
            currentTimeMillis - XBApplication.sAppStartTimeMs,
            "ToolsFragment2"
        )

        scaleView = rootView.findViewById(R.id.arc_scaleview)
        recyclerView = rootView.findViewById(R.id.rv_list)

        // The fragment passes itself as the item click listener, so tile taps arrive in
        // onItemClick6.
        val toolsAdapter = ToolsAdapter2(mActivity, tools, this)
        recyclerView?.adapter = toolsAdapter

        val gridLayoutManager = GridLayoutManager(mActivity, 4)
        recyclerView?.layoutManager = gridLayoutManager

        startRecorderLayout = rootView.findViewById(R.id.ll_start_recorder)

        recoverLayout = rootView.findViewById(R.id.rl_recover)

        startRecorderLayout?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                Logger.d(
                    "ToolsFragment2",
                    "startRecord() 未开始录制，直接开始"
                )

                // Without audio permission, only the top snackbar is shown. Its listener requests
                // the permission with the callback the snackbar supplies, and this branch itself
                // starts no recording.
                if (!PermissionHelper.hasAudioPermission(mActivity)) {
                    val activity1 = mActivity as AppCompatActivity
                    val title = UIUtils.getString(R.string.audio_permission_title)
                    val tips = UIUtils.getString(R.string.audio_permission_tips)

                    PermissionTopSnackBarFactory.showTopSnackbar(
                        activity1,
                        title,
                        tips,
                        object : IPermissionListener {
                            override fun setPermissionCallback(callback: PermissionManager.OnRequestPermissionsCallback) {
                                PermissionHelper.requestAudioPermissionWithConfig(
                                    mActivity,
                                    null,
                                    callback
                                )
                            }
                        })
                } else {
                    Logger.d(
                        "ToolsFragment2",
                        "startRecord() 未开始录制，有权限，直接开始，然后跳转"
                    )
                    val fileName = null
                    // Recording starts here before any screen change, with a null file name and
                    // the flag set to true.
                    ScrRecorderManager.getInstance().startScreenRecord2(fileName, true)
                    val settingDataHelper = ScrSettingDataHelper.getInstance()
                    val internalModel = settingDataHelper.curIsInternalAudioModel()
                    // RecordingActivity opens unless an internal audio model exists and its
                    // audioSource equals 2. For example, a null model opens it, audioSource 1
                    // opens it, and audioSource 2 stays on this screen.
                    if (internalModel == null ||
                        (internalModel.recordConfig.audioSource != 2)
                    ) {
                        launchIntent(RecordingActivity.createIntent(mActivity))
                    }
                }
            }

        })

        // Opens the recording screen without touching the recorder, for a session that is already
        // running or paused.
        recoverLayout?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(
                v: View
            ) {
                Logger.d(
                    "ToolsFragment2",
                    "startRecord() 已经录制中，或者暂停中，进入录制页面"
                )
                launchIntent(RecordingActivity.createIntent(mActivity))
            }
        })
        val currentTimeMillis1 = System.currentTimeMillis()
        StringLogUtils.logDebugLong(
            "time_duration initView() end time: ",
            currentTimeMillis1 - XBApplication.sAppStartTimeMs,
            "ToolsFragment2"
        )
    }

    /**
     * Adds only the elapsed-time log on top of the base class behaviour.
     */
    override fun onResume2() {
        super.onResume2()
        val currentTimeMillis = System.currentTimeMillis()
        StringLogUtils.logDebugLong(
            "time_duration onResume() start time: ",
            currentTimeMillis - XBApplication.sAppStartTimeMs,
            "ToolsFragment2"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // initData3 registered this fragment for recorder callbacks; a destroyed one gets none.
        ScrRecorderStatusManager.getInstance().removeListener(this)
    }

    /**
     * Four types are handled inline and return early. Every other type falls through to
     * ImportAudioDialog with false as its last argument, while audio_import passes true. For
     * example, tapping audio_clip opens the dialog with type audio_clip, and the chosen file later
     * reaches openByType under that same type.
     */
    override fun onItemClick6(bean: ToolsBean, position: Int) {
        RecordHelper2.logDebugInt(
            "onItemClick() called; position = ",
            position,
            "ToolsFragment2"
        )

        when (val type = bean.type) {
            "audio_import" -> {
                ImportAudioDialog(mActivity, this, "audio_import", true).show()
                return
            }

            "text_to_speech" -> {
                // 文字转语音
                val intent = Intent(mActivity, TextToSpeechActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is set before starting from the activity context, as in
                // the asr_realtime branch.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mActivity.startActivity(intent)
                return
            }

            "audio_bluetooth_record" -> {
                // 蓝牙录音
                ScrSettingDataHelper.getInstance().audioFormat = 1
                // The Bluetooth branch writes its recording settings to the shared helper before
                // opening the recording screen: audio format 1, an 8000 sample rate and mono. It
                // also turns on Bluetooth recording and resets the card model position, which
                // onVisible2 later copies back into the scale view.
                ScrSettingDataHelper.getInstance().audioSampleRate = 8000
                ScrSettingDataHelper.getInstance().curIsStereo = false
                SharePrefHelper.getInstance().getBoolean("rec_audio_is_stereo", false)
                ScrSettingDataHelper.getInstance().setBluetoothRecord(true)
                ScrSettingDataHelper.getInstance().resetCardModelPosition()
                val intent = RecordingActivity.createIntent(activity)
                launchIntent(intent)
                return
            }

            "asr_realtime" -> {
                // 实时语音识别
                val intent = Intent(mActivity, RecordingToTextActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mActivity.startActivity(intent)
                return
            }

            "audio_extraction_for_video" -> {
                // 先申请存储权限，然后打开本地的文件界面，选择视频
                if (!PermissionManager.getInstance().hasAudioStoragePermission(mActivity)) {
                    val activity1 = mActivity as AppCompatActivity
                    val title = UIUtils.getString(R.string.storage_permission_title)
                    val tips = UIUtils.getString(R.string.storage_permission_tips)
                    PermissionTopSnackBarFactory.showTopSnackbar(
                        activity1,
                        title,
                        tips,
                        object : IPermissionListener {
                            override
                            fun setPermissionCallback(
                                callback: PermissionManager.OnRequestPermissionsCallback
                            ) {
                                // Wraps the callback supplied by the snackbar. Each event is
                                // forwarded to it first, and then this screen adds its own step.
                                val permissionCallback: PermissionManager.OnRequestPermissionsCallback
                                permissionCallback = object :
                                    PermissionManager.OnRequestPermissionsCallback {
                                    override fun onRequestFinished(code: Int) {
                                        callback.onRequestFinished(code)
                                        // After forwarding the finished request, opens the video
                                        // picker with the same request code that is used when
                                        // permission is already held.
                                        openFilePicker(mActivity, 501, false)
                                    }

                                    override fun onPermissionDenied(permission: String) {
                                        callback.onPermissionDenied(permission)
                                        // After forwarding a denial, shows the permission dialog
                                        // for the single permission that was refused.
                                        PermissionManager.getInstance().showPermissionDialog(
                                            mActivity, arrayOf(permission)
                                        )
                                    }
                                }

                                PermissionManager.getInstance().requestStoragePermission(
                                    mActivity, permissionCallback
                                )
                            }
                        })
                } else {
                    openFilePicker(mActivity, 501, false)
                }
                return
            }
        }

        // The default route reuses ImportAudioDialog and passes the tool type through unchanged,
        // so the chosen file comes back with that type as its tag.
        ImportAudioDialog(mActivity, this, type, false).show()
    }

    /**
     * Only logs, and the frame bytes are not used by this screen.
     */
    override fun onFrameData(data: ByteArray?, extra: ByteArray?, size: Int, time: Long) {
        Logger.d("ToolsFragment2", "onData() called;")
    }

    /**
     * Registers this fragment for recorder callbacks and fills the scale view from the shared
     * setting helper. Both the card list and the current position come from that helper, so the
     * scale starts on the stored card.
     */
    override fun initData3() {
        ScrRecorderSDK.addRecorderListener(this)

        scaleView?.dataList = ScrSettingDataHelper.getInstance().buildCardModelList()
        scaleView?.curCardModelPosition =
            ScrSettingDataHelper.getInstance().cardModelPosition
        scaleView?.setSelectScaleListener(object : ScaleView.SelectScaleListener {
            override fun onScaleSettled(value: Int, position: Int, card: CardModel?) {
                Logger.d(
                    "ToolsFragment2",
                    "onSelectEnd() " + "value: " + value + ", position: "
                            + position + ", card: " + card?.name
                )
                // Vibration for 50 ms and saving the position happen only when the settled card
                // differs from the previous one. Settling again on the same card therefore does
                // not write the setting again.
                if (selectedCard != card) {
                    // 震动一下
                    Logger.d(
                        "ToolsFragment2",
                        "onSelectEnd() 选中发生变化，震动一下"
                    )
                    selectedCard = card
                    VibrateManager.getInstance().vibrate(50L)
                    ScrSettingDataHelper.getInstance().setCardModelPosition(position)
                }
            }

            override fun onScaleRedraw() {}
        })
    }

    /**
     * Reapplies the stored card position each time the fragment becomes visible. This picks up
     * changes made while it was hidden, such as the reset in the Bluetooth branch.
     */
    override fun onVisible2() {
        super.onVisible2()
        Logger.d("ToolsFragment2", "onVisible() called 可见了")
        scaleView?.curCardModelPosition =
            ScrSettingDataHelper.getInstance().cardModelPosition
    }

    /**
     * An empty list does nothing. With a non-empty list, audio_extraction_for_video returns, and
     * audio_import hands the whole list to doConvert. Any other tag uses only the first entry's
     * path, so for three picked files only the first is imported.
     */
    override fun onPicked(tag: String?, videoInfoList: ArrayList<VideoInfo>) {
        Logger.d(
            "ToolsFragment2", "onPickedList() called; "
                    + "list: " + videoInfoList.size
        )
        if (videoInfoList.isEmpty()) {
            return
        }

        if (tag == "audio_extraction_for_video") {
            return
        }

        if (tag == "audio_import") {
            if (!videoInfoList.isEmpty()) {
                doConvert(videoInfoList)
            }
            return
        }

        val firstVideo = videoInfoList[0]
        val audioFilePath = firstVideo.filePath
        handleImport(tag, audioFilePath)
    }

    /**
     * Called from onPicked and onImported with the tool type as the tag, which is passed on
     * unchanged to openByType or to the background task.
     */
    fun handleImport(tag: String?, path: String) {
        val file = File(path)
        val dirPer = file.parentFile
        val wavDir = AudioFileUtil.getWavDir(mActivity)
        // Paths are compared by absolute parent directory. A file already in the wav directory
        // opens without copying. Anything else, including a path with no parent, goes through
        // TaskDispatchRunnable task 18 on a background thread.
        if (dirPer?.absolutePath == wavDir.absolutePath) {
            Logger.d(
                "ToolsFragment2",
                "handleImportAndType() called; 当前已经在录音达人的 wav 的目录，则不用拷贝，直接操作"
            )
            openByType(tag, path)
            return
        }

        // 导入，然后打开
        val message = UIUtils.getString(R.string.handing_not_exit)
        // The progress dialog and its ExitCheckCallback are created here. Showing and dismissing
        // them is not done in this method.
        val progressDialog = ProgressDialog(mActivity, message)
        val callback = ExitCheckCallback(progressDialog, 23)
        progressDialog.setCallback(callback)

        val importRunnable = androidx.room.TaskDispatchRunnable(
            this,
            path,
            tag,
            18
        )
        ThreadPlus.execute(importRunnable)
    }

    /**
     * Hands the full picked list, this fragment and a progress dialog to TaskDispatchRunnable task
     * 19, which runs on ThreadPlus so the conversion stays off the calling thread.
     */
    private fun doConvert(videoInfoList: ArrayList<VideoInfo>) {
        val message = UIUtils.getString(R.string.handing_not_exit)
        val progressDialog = ProgressDialog(mActivity, message)
        // Uses the same setup as handleImport, but the ExitCheckCallback code here is 24 instead
        // of 23.
        progressDialog.setCallback(ExitCheckCallback(progressDialog, 24))
        val convertRunnable: Runnable =
            androidx.room.TaskDispatchRunnable(videoInfoList, this, progressDialog, 19)
        ThreadPlus.execute(convertRunnable)
    }

    /**
     * A null path is ignored, and so is the audio_extraction_for_video tag. For audio_import the
     * file goes to ToolsHelper.convertToEditableAudio, and every other tag goes through
     * handleImport, which may copy the file first.
     */
    override fun onImported(tag: String?, path: String?) {
        StringLogUtils.logDebugPair(
            "onPickedPath() called; path: ",
            path, "ToolsFragment2"
        )
        if (path == null) {
            return
        }

        if (tag == "audio_extraction_for_video") {
            return
        }

        if (tag == "audio_import") {
            ToolsHelper.convertToEditableAudio(mActivity, path)
            return
        }

        handleImport(tag, path)
    }

    /**
     * Reads the audio info first, and if it comes back null it shows a failure toast and opens
     * nothing. Each target gets its input in one of three ways: through a createIntent helper,
     * through a static field set just before launch, or through a direct start. A static field
     * keeps the last value written to it until the next launch overwrites it. A type that matches
     * no branch leaves intent null, so nothing opens.
     */
    fun openByType(type: String?, sourcePath: String) {
        val wavVideoInfo = VideoDataUtils.getAudioInfo(sourcePath)
        if (wavVideoInfo == null) {
            StringLogUtils.showToast(R.string.handle_failed, mActivity, Toast.LENGTH_SHORT)
            return
        }

        var intent: Intent? = null
        when (type) {
            "audio_clip" -> {
                intent = Intent(mActivity, EditAudioActivity2::class.java)
                // EditAudioActivity2 reads its input from static fields, so both fields must be
                // set before startActivity runs at the end of this method.
                EditAudioActivity2.pendingVideoInfo = wavVideoInfo
                EditAudioActivity2.resultMode = false
            }

            "audio_divide" -> {
                intent = DivideAudioActivity.createIntent(mActivity, wavVideoInfo)
            }

            "audio_merge" -> {
                MergeAudioActivity.currentVideoInfo = wavVideoInfo
                intent = Intent(mActivity, MergeAudioActivity::class.java)
            }

            "audio_change_speed" -> {
                ChangeSpeedActivity.sourcePath = wavVideoInfo.filePath
                intent = Intent(mActivity, ChangeSpeedActivity::class.java)
            }

            "audio_change_volume" -> {
                // Each compare screen gets the source as its origin path, and denoisePathName is
                // reset so that no output from an earlier run carries over.
                BaseCompareActivity.originPathName = sourcePath
                BaseCompareActivity.denoisePathName = ""
                intent = Intent(mActivity, CompareVolumeActivity::class.java)
            }

            "audio_reverse" -> {
                // Reverse opens no screen here and leaves intent null, handing the whole operation
                // to ToolsHelper with a null third argument.
                ToolsHelper.reverseVoice(mActivity, sourcePath, null)
            }

            "audio_change_voice" -> {
                BaseCompareActivity.originPathName = sourcePath
                BaseCompareActivity.denoisePathName = ""
                intent = Intent(mActivity, CompareVoiceChangeActivity::class.java)
            }

            "audio_denoise" -> {
                BaseCompareActivity.originPathName = sourcePath
                BaseCompareActivity.denoisePathName = ""
                intent = Intent(mActivity, CompareDenoiseActivity::class.java)
            }

            "audio_compress" -> {
                AudioCompressActivity.audioPath = sourcePath
                intent = Intent(mActivity, AudioCompressActivity::class.java)
            }

            "audio_format_change" -> {
                intent = ConvertFormatActivity.createIntent(mActivity, wavVideoInfo)
            }

            "audio_add_background_music" -> {
                intent = AudioBackgroundMusicActivity.createIntent(mActivity, sourcePath)
            }

            "audio_eq" -> {
                // This local intent shadows the outer one, so the EQ screen starts inside this
                // branch with NEW_TASK and the final null check skips it.
                val intent = Intent(mActivity, AudioEQActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                AudioEQActivity.audioPath = sourcePath
                mActivity.startActivity(intent)
            }

            "audio_adjust_params" -> {
                intent = AdjustParamsActivity.createIntent(mActivity, wavVideoInfo)
            }

            "asr_file" -> {
                intent = AudioFileToTextActivity.createIntent(mActivity, wavVideoInfo)
            }
        }

        if (intent != null) {
            mActivity.startActivity(intent)
        }
    }

    /**
     * Only logs when the picker or dialog is cancelled.
     */
    override fun onCancelled() {
        Logger.d("ToolsFragment2", "onCanceled(); ")
    }

    /**
     * Does no UI work directly. It wraps the status and this fragment in KindDispatchRunnable with
     * kind 19 and posts it to the main-looper handler.
     */
    override fun onStatusChanged(status: ScrRecorderStatus?, file: File?, json: JSONObject?) {
        Logger.d("ToolsFragment2", "onRecording() called;")

        val runnable = androidx.constraintlayout.motion.widget.KindDispatchRunnable(
            19,
            status,
            this
        )

        // The handler is bound to the main looper, so the runnable runs on the UI thread
        // whichever thread reports the status.
        handler.post(runnable)
    }

}
