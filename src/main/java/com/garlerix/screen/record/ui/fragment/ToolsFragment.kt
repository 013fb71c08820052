/*
 * Hosts the audio tools screen: a two-column grid of tool entries, a scale selector for recording
 * card models, and a start or recover entry for the recorder. A tapped tool either acts at once
 * (recommend-app dialogs, text to speech, the Bluetooth recording preset, realtime speech
 * recognition, the video picker) or opens ImportAudioDialog, whose chosen file comes back through
 * onPicked or onImported. A chosen file then goes through handleImportAndType, which copies it
 * into the wav directory on a worker unless it is already there. startToolActivity then reads its
 * audio info and starts the matching screen, passing data either in the intent or through static
 * fields of the target class. Recorder status callbacks are registered in initData and removed in
 * onDestroy, and they switch the start and recover layouts on the main thread through mainHandler.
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
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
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
import com.garlerix.screen.record.ui.EditMainActivity
import com.garlerix.screen.record.ui.MergeAudioActivity
import com.garlerix.screen.record.ui.RecordingActivity
import com.garlerix.screen.record.ui.RecordingToTextActivity
import com.garlerix.screen.record.ui.TextToSpeechActivity
import com.garlerix.screen.record.ui.adapter.CardModel
import com.garlerix.screen.record.ui.adapter.ToolsAdapter
import com.garlerix.screen.record.ui.adapter.ToolsBean
import com.garlerix.screen.record.ui.dialog.IPermissionListener
import com.garlerix.screen.record.ui.dialog.ImportAudioDialog
import com.garlerix.screen.record.ui.view.ScaleView
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.PermissionTopSnackBarFactory
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File
import org.json.JSONObject

/**
 * Receives tool taps from ToolsAdapter, picked files from the import dialog, and recorder status
 * from the recorder SDK, and routes all three to the screens or views described above.
 */
class ToolsFragment : BaseFragment(), ToolsAdapter.OnItemClickListener,
    PickerFileActivity.IPickerListener, IScrRecorderListener {
    
    companion object {
        
        private const val TAG = "ToolsFragment"
        
        /**
         * These keys are the ToolsBean type strings matched in onItemClick and startToolActivity.
         * Several types ("audio_clip", "audio_divide", "asr_realtime", "asr_file",
         * "audio_add_background_music") appear only as literals, so renaming one means changing
         * both the list below and the when branches.
         */
        const val KEY_MISSION_DENOISE: String = "audio_denoise"
        const val KEY_MISSION_CHANGE_VOICE: String = "audio_change_voice"
        const val KEY_MISSION_VIDEO_AUDIO: String = "audio_extraction_for_video"
        private const val KEY_MISSION_MERGE: String = "audio_merge"
        private val KEY_MISSION_AUDIO_IMPORT: String = "audio_import"
        private const val KEY_MISSION_CHANGE_VOLUME = "audio_change_volume"
        private const val KEY_MISSION_BLUETOOTH_RECORD: String = "audio_bluetooth_record"
        const val KEY_MISSION_COMPRESS: String = "audio_compress"
        const val KEY_MISSION_EQ: String = "audio_eq"
        
        const val KEY_MISSION_AUDIO_FORMAT_CHANGE: String = "audio_format_change"
        const val KEY_MISSION_CHANGE_SPEED: String = "audio_change_speed"
        const val KEY_MISSION_REVERSE: String = "audio_reverse"
        const val KEY_MISSION_ADJUST_PARAMS: String = "audio_adjust_params"
        const val KEY_MISSION_AI_PROMPTER: String = "audio_ai_prompter"
        const val KEY_MISSION_XB_RECORDER: String = "audio_xb_recorder"
        const val KEY_TEXT_TO_SPEECH: String = "text_to_speech"
        
        /**
         * Static, set by tryOpenVideoSelector. Each call overwrites the previous value, so only
         * the most recent caller's listener and tag are held.
         */
        @JvmField
        var pickerListener: PickerFileActivity.IPickerListener? = null
        @JvmField
        var pickerTag: String? = null
        /**
         * Filled once in the companion init and handed directly to the adapter in initView; the
         * order of the add calls is the order of the grid cells.
         */
        @JvmField
        val toolsList = ArrayList<ToolsBean>()
        
        /**
         * Runs when the companion is first initialized, so every title and tip is resolved through
         * UIUtils.getString at that moment, and this file never rebuilds the list afterwards.
         */
        init {
            toolsList.add(
                ToolsBean(
                    "audio_clip",
                    UIUtils.getString(R.string.audio_edit),
                    UIUtils.getString(R.string.audio_clip_tips),
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    "audio_divide",
                    UIUtils.getString(R.string.audio_divide),
                    UIUtils.getString(R.string.audio_divide_tips),
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_DENOISE,
                    UIUtils.getString(R.string.audio_denoise),
                    UIUtils.getString(R.string.audio_denoise_tips),
                    -1
                )
            )
            // Both the voice-change entry and the text-to-speech entry are dropped for this
            // channel value; the two blocks test the same condition separately.
            if (!"update_huawei".equals(AppUtils.getChannel())) {
                toolsList.add(
                    ToolsBean(
                        KEY_MISSION_CHANGE_VOICE,
                        
                        UIUtils.getString(R.string.audio_change_voice),
                        UIUtils.getString(R.string.audio_change_voice_tips),
                        -1
                    )
                )
            }
            
            if (!"update_huawei".equals(AppUtils.getChannel())) {
                toolsList.add(
                    ToolsBean(
                        KEY_TEXT_TO_SPEECH,
                        UIUtils.getString(R.string.text_to_speech),
                        UIUtils.getString(R.string.text_to_speech_tips),
                        -1
                    )
                )
            }
            // The realtime and file speech-recognition entries are added or left out together.
            if (!AppUtils.isAsrDisabled()) {
                toolsList.add(
                    ToolsBean(
                        "asr_realtime", UIUtils.getString(R.string.asr_realtime),
                        UIUtils.getString(R.string.asr_realtime_tips),
                        -1
                    )
                )
                toolsList.add(
                    ToolsBean(
                        "asr_file", UIUtils.getString(R.string.asr_file),
                        UIUtils.getString(R.string.asr_file_tips),
                        -1
                    )
                )
            }
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_VIDEO_AUDIO, UIUtils.getString(R.string.audio_extraction_for_video),
                    UIUtils.getString(R.string.video_to_audio),
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_MERGE, UIUtils.getString(R.string.link_merge),
                    UIUtils.getString(R.string.link_merge_tips),
                    -1
                )
            )
            // Entries built with a null tip have a title only; every entry passes -1 as the last
            // argument.
            toolsList.add(ToolsBean(KEY_MISSION_AUDIO_IMPORT, UIUtils.getString(R.string.audio_import), null, -1))
            toolsList.add(
                ToolsBean(
                    "audio_add_background_music",
                    UIUtils.getString(R.string.add_background_music),
                    null,
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_AUDIO_FORMAT_CHANGE,
                    UIUtils.getString(R.string.audio_format_change),
                    UIUtils.getString(
                        R.string.audio_format_change_tips
                    ),
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_CHANGE_SPEED,
                    
                    UIUtils.getString(R.string.audio_change_speed),
                    null,
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_CHANGE_VOLUME,
                    
                    UIUtils.getString(R.string.audio_change_volume),
                    null,
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_REVERSE,
                    
                    UIUtils.getString(R.string.audio_reverse),
                    null,
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_BLUETOOTH_RECORD, UIUtils.getString(R.string.bluetooth_record),
                    UIUtils.getString(R.string.bluetooth_record_tips),
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_COMPRESS,
                    
                    UIUtils.getString(R.string.audio_compress),
                    null,
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_EQ,
                    
                    UIUtils.getString(R.string.audio_eq),
                    null,
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_ADJUST_PARAMS, UIUtils.getString(R.string.params_adjust), null, -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_AI_PROMPTER,
                    UIUtils.getString(R.string.xb_prompter),
                    UIUtils.getString(R.string.xb_prompter_tips),
                    -1
                )
            )
            toolsList.add(
                ToolsBean(
                    KEY_MISSION_XB_RECORDER, UIUtils.getString(R.string.xb_recorder),
                    UIUtils.getString(R.string.xb_recorder_tips),
                    -1
                )
            )
        }
        
        // 用 ACTION_OPEN_DOCUMENT 打开系统文件选择，只显示音频或视频
        @JvmStatic
        fun openFilePicker(activity: Activity, requestCode: Int, isAudio: Boolean) {
            // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to documents that can
            // be opened as streams. The MIME type is set both as the intent type and in
            // EXTRA_MIME_TYPES. The result goes to the activity's onActivityResult under
            // requestCode, not to this fragment.
            val intent1 = Intent(Intent.ACTION_OPEN_DOCUMENT)
            if (isAudio) {
                intent1.setType("audio/*")
                intent1.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("audio/*"))
            } else {
                intent1.setType("video/*")
                intent1.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
            }
            intent1.addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent1, requestCode)
        }
        
        /**
         * Stores the listener and tag first, so they are set whichever permission branch follows.
         * When storage permission is missing, the activity must be an AppCompatActivity, because
         * of the cast for the snackbar.
         */
        @JvmStatic
        fun tryOpenVideoSelector(
            activity: Activity,
            requestCode: Int,
            isAudio: Boolean,
            importType: String?,
            listener: PickerFileActivity.IPickerListener?
        ) {
            ToolsFragment.pickerListener = listener
            pickerTag = importType
            // 判断是否有权限，如果有，就直接打开即可；如果没有，申请权限，然后打开
            if (!PermissionManager.hasAudioStoragePermission(activity)) {
                // 有待权限，弹窗简单解释-> 加权限申请弹窗
                PermissionTopSnackBarFactory.showTopSnackbar(
                    (activity as AppCompatActivity),
                    UIUtils.getString(R.string.storage_permission_title),
                    UIUtils.getString(R.string.storage_permission_tips),
                    object : IPermissionListener {
                        // Runs when the user accepts the snackbar, and requests storage permission
                        // while forwarding each result to the snackbar's own callback.
                        override fun onOk(onRequestPermissionsCallback: PermissionManager.OnRequestPermissionsCallback) {
                            PermissionManager.getInstance().requestStoragePermission(activity,
                                object : PermissionManager.OnRequestPermissionsCallback {
                                    // For a denied permission, the snackbar's callback is told
                                    // first, then a dialog is shown for that single permission.
                                    override fun onPermissionDenied(permission: String) {
                                        onRequestPermissionsCallback.onPermissionDenied(permission)
                                        // 权限被拒绝，就弹窗
                                        PermissionManager.showPermissionDialog(
                                            activity,
                                            arrayOf(permission)
                                        )
                                    }
                                    
                                    // The picker is opened once the request finishes, after the
                                    // snackbar's callback has been told; this call does not check
                                    // code first.
                                    override fun onRequestFinished(code: Int) {
                                        onRequestPermissionsCallback.onRequestFinished(
                                            code
                                        )
                                        openFilePicker(activity, requestCode, isAudio)
                                    }
                                })
                        }
                    })
            } else {
                // With permission already held, the picker opens straight away, with no snackbar.
                openFilePicker(activity, requestCode, isAudio)
            }
        }
    }
    
    /**
     * Logs the milliseconds since XBApplication.startTime, for measuring startup time.
     */
    override fun onResume() {
        super.onResume()
        Logger.d(
            TAG,
            "time_duration onResume() start time: " + (System.currentTimeMillis() - XBApplication.startTime)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // initData registered this fragment for recorder callbacks; a destroyed one gets none.
        ScrRecorderStatusManager.getInstance().removeListener(this)
    }
    
    /**
     * Types handled directly return early. Every other type opens ImportAudioDialog with this
     * fragment as listener and the type as task, so the chosen file comes back through
     * onImported or onPicked with that type.
     */
    override fun onItemClick(bean: ToolsBean, position: Int) {
        Logger.d(TAG, "onItemClick() called; position = $position")
        val type = bean.type
        when (type) {
            // Import is the only case that passes true to ImportAudioDialog; the default path
            // below passes false, and both pass this fragment as listener.
            KEY_MISSION_AUDIO_IMPORT -> {
                ImportAudioDialog(
                    activity,
                    this,
                    KEY_MISSION_AUDIO_IMPORT, true
                ).show()
                return
            }
            
            KEY_MISSION_AI_PROMPTER -> {
                // The prompter and recorder entries open no screen of this app; each only shows a
                // recommend-app dialog with a package name and a tag, then returns.
                ScrUtils.showRecommendAppDialog(
                    activity, UIUtils.getString(R.string.dialog_prompter_app_title),
                    UIUtils.getString(R.string.dialog_prompter_app_tips), 
                    "com.dream.era.tools.prompter",
                    "xb_prompter"
                )
                return
            }
            
            KEY_MISSION_XB_RECORDER -> {
                ScrUtils.showRecommendAppDialog(
                    activity, UIUtils.getString(R.string.dialog_reocrder_app_title),
                    UIUtils.getString(R.string.dialog_recorder_app_tips),
                    "com.garlerix.screen.record", 
                    "xb_recorder"
                )
                return
            }
            
            KEY_TEXT_TO_SPEECH -> {
                // Text to speech and realtime recognition start their activities with
                // FLAG_ACTIVITY_NEW_TASK and need no input file.
                val intent = Intent(activity, TextToSpeechActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                return
            }
            
            KEY_MISSION_BLUETOOTH_RECORD -> {
                // 先设置录音参数，然后直接进入录制页面
                ScrSettingDataHelper.getInstance().setAudioFormat(1)
                ScrSettingDataHelper.getInstance().setAudioSampleRate(8000)
                ScrSettingDataHelper.getInstance().stereo = false
                SharePrefHelper.getInstance().putBoolean("rec_audio_is_stereo", false)
                // 高级设置-蓝牙
                ScrSettingDataHelper.getInstance().setBluetoothRecord(true)
                
                // The card model position is reset before the recording page opens; onVisible
                // later re-syncs the scale to whatever position is stored.
                ScrSettingDataHelper.getInstance().resetCardModelPosition()
                startActivity(RecordingActivity.Companion.createIntent(requireContext()))
                return
            }
            
            "asr_realtime" -> {
                val intent = Intent(activity, RecordingToTextActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                return
            }
            
            KEY_MISSION_VIDEO_AUDIO -> {
                // Video extraction passes request code 501, video MIME types, and null for both
                // the listener and the tag. That clears pickerListener and pickerTag, and the
                // chosen video comes back to the host activity's onActivityResult.
                tryOpenVideoSelector(activity, 501, false, null, null)
                return
            }
        }
        
        // Every other type, including "audio_clip", denoise, and EQ, first asks for an audio file;
        // the type travels with the dialog and comes back as taskType.
        val dialog = ImportAudioDialog(
            activity,
            this,
            type, false
        )
        dialog.show()
    }
    
    /**
     * Frame data from the recorder only produces a log line here.
     */
    override fun onFrameData(data: ByteArray?, extraData: ByteArray?, frameType: Int, audioPts: Long) {
        Logger.d(TAG, "onData() called;")
    }
    
    /**
     * Assigned in initView and null before it, which is why every use goes through ?. calls.
     */
    var startRecorderLayout: LinearLayout? = null
    var recyclerView: RecyclerView? = null
    var recoverLayout: RelativeLayout? = null
    
    override fun getLayoutId(): Int {
        return R.layout.fragment_tools
    }
    
    var scaleView: ScaleView? = null
    /**
     * If scaleView is still null when this runs, the ?. calls skip the whole scale setup, so the
     * scale depends on initView having run first.
     */
    override fun initData() {
        // Registers this fragment for recorder callbacks, so onStatusChanged can switch the start and
        // recover entries.
        ScrRecorderSDK.addRecorderListener(this)
        // The scale gets the card models built by the settings helper and starts at the stored
        // card position.
        scaleView?.setDataList(ScrSettingDataHelper.getInstance().buildCardModelList())
        scaleView?.setCurCardModelPosition(ScrSettingDataHelper.getInstance().cardModelPosition)
        scaleView?.setSelectScaleListener(object : ScaleView.SelectScaleListener {
            override fun onScaleRedraw() {
            }
            
            override fun onScaleSettled(value: Int, position: Int, card: CardModel?) {
                Logger.d(
                    TAG,
                    "onSelectEnd() value: " + value + ", position: " + position + ", card: " + card?.name
                )
                // A vibration and a stored position happen only when the settled card differs from
                // the last one. selectedCard starts null, so the first settle on a non-null card
                // always counts, and settling twice on the same card vibrates only once.
                if (selectedCard != card) {
                    Logger.d(TAG, "onSelectEnd() 选中发生变化，震动一下")
                    selectedCard = card
                    VibrateManager.getInstance().vibrate(50L)
                    // Stores the settled position, which initData and onVisible read back through
                    // cardModelPosition.
                    ScrSettingDataHelper.getInstance().setCardModelPosition(position)
                }
            }
        })
    }
    
    /**
     * Last card reported by onScaleSettled; compared with != (equals), not by reference.
     */
    var selectedCard: CardModel? = null
    override fun initView() {
        Logger.d(
            TAG,
            "time_duration initView() start time: " + (System.currentTimeMillis() - XBApplication.startTime)
        )
        // The views are looked up in contentView, which BaseFragment inflates from getLayoutId.
        scaleView = contentView.findViewById(R.id.arc_scaleview)
        recyclerView = contentView.findViewById(R.id.rv_list)
        // The adapter shares the static toolsList and reports taps to onItemClick on this
        // fragment; the grid has two columns.
        val adapter = ToolsAdapter(activity, toolsList, this)
        recyclerView?.setAdapter(adapter)
        recyclerView?.setLayoutManager(GridLayoutManager(activity, 2))
        
        startRecorderLayout = contentView.findViewById(R.id.ll_start_recorder)
        recoverLayout = contentView.findViewById(R.id.rl_recover)
        startRecorderLayout?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                Logger.d(TAG, "startRecord() 未开始录制，直接开始")
                // Without audio permission, the click only shows the snackbar and returns.
                // Granting permission there does not start recording, so the user has to tap
                // again.
                if (!PermissionHelper.hasAudioPermission(activity)) {
                    // 有待权限，弹窗简单解释-> 加权限申请弹窗
                    PermissionTopSnackBarFactory.showTopSnackbar(
                        (activity as AppCompatActivity),
                        UIUtils.getString(R.string.audio_permission_title),
                        UIUtils.getString(R.string.audio_permission_tips),
                        object : IPermissionListener {
                            override fun onOk(onRequestPermissionsCallback: PermissionManager.OnRequestPermissionsCallback) {
                                PermissionHelper.requestAudioPermissionWithConfig(
                                    activity,
                                    null,
                                    onRequestPermissionsCallback
                                )
                            }
                        })
                    return
                }
                Logger.d(TAG, "startRecord() 未开始录制，有权限，直接开始，然后跳转")
                // Recording starts before any navigation. The recording page is opened only when
                // the current card is not the internal-audio model.
                ScrRecorderManager.getInstance().startScreenRecord2(null, true)
                
                if (!ScrSettingDataHelper.getInstance().curIsInternalAudioModel()) {
                    startActivity(RecordingActivity.Companion.createIntent(activity))
                }
            }
        })
        // Shown only while recording or paused (see onStatusChanged); it just reopens the
        // recording page.
        recoverLayout?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                Logger.d(TAG, "startRecord() 已经录制中，或者暂停中，进入录制页面")
                startActivity(RecordingActivity.Companion.createIntent(activity))
            }
        })
        Logger.d(
            TAG,
            "time_duration initView() end time: " + (System.currentTimeMillis() - XBApplication.startTime)
        )
    }
    
    override fun onVisible() {
        super.onVisible()
        Logger.d(TAG, "onVisible() called 可见了")
        // Re-reads the stored card position each time the fragment becomes visible, because other
        // paths, such as the Bluetooth entry's reset, may have changed it.
        scaleView?.setCurCardModelPosition(ScrSettingDataHelper.getInstance().cardModelPosition)
    }
    
    override fun onPicked(taskType: String, videos: ArrayList<VideoInfo>) {
        Logger.d(TAG, "onPickedList() called; list: " + videos.size)
        // An empty list does nothing, and no dialog is shown.
        if (videos.isEmpty()) {
            return
        }
        
        if (ToolsFragment.KEY_MISSION_VIDEO_AUDIO == taskType) {
            // 视频转音频不应该走这里
            return
        }
        // Imported files are handed one by one to the conversion on the main thread (it shows its
        // own dialog and copies on its own worker); the dialog is dismissed after the last one.
        if (KEY_MISSION_AUDIO_IMPORT == taskType) {
            if (videos.isNotEmpty()) {
                // 显示正在处理弹窗
                val dialog = ProgressDialog(
                    activity, UIUtils.getString(R.string.handing_not_exit)
                )
                dialog.callback = IProgressCallback { dialog.dismiss() }
                mainHandler.post {
                    for (videoInfo in videos) {
                        ToolsHelper.convertToEditableAudio(activity, videoInfo.filePath)
                    }
                    // The dismissal is posted rather than called, so it is queued behind any
                    // main-thread messages the conversions posted while the loop ran.
                    mainHandler.post { dialog.dismiss() }
                }
            }
            return
        }
        
        // 只取第一个文件的路径
        val videoInfo = videos[0]
        val path = videoInfo.filePath
        handleImportAndType(taskType, path)
    }
    
    override fun onCancelled() {
        Logger.d(TAG, "onCanceled(); ")
    }
    
    /**
     * The Main handler.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    
    /**
     * RECORDING and PAUSE show the recover entry; every other status shows the start entry. The
     * change is posted because the thread this callback comes from is not fixed, and the ?. calls
     * skip it when the view has not been created.
     */
    override fun onStatusChanged(status: ScrRecorderStatus, file: File?, data: JSONObject?) {
        Logger.d(TAG, "onRecording() called;")
        // 按录制状态切换开始按钮和返回录制页面的入口
        mainHandler.post {
            when (status) {
                ScrRecorderStatus.RECORDING, ScrRecorderStatus.PAUSE -> {
                    startRecorderLayout?.visibility = View.GONE
                    recoverLayout?.visibility = View.VISIBLE
                }
                
                else -> {
                    startRecorderLayout?.visibility = View.VISIBLE
                    recoverLayout?.visibility = View.GONE
                }
            }
        }
    }
    
    /**
     * A single-path counterpart of onPicked, with the same task routing.
     */
    override fun onImported(taskType: String, path: String) {
        Logger.d(TAG, "onPickedPath() called; path: $path")
        if (path == null) {
            return
        }
        if (ToolsFragment.KEY_MISSION_VIDEO_AUDIO == taskType) {
            // 视频转音频不应该走这里
            return
        }
        
        // As in onPicked, the conversion is called on the main thread.
        if (KEY_MISSION_AUDIO_IMPORT == taskType) {
            ToolsHelper.convertToEditableAudio(
                activity,
                path
            )
        } else {
            handleImportAndType(taskType, path)
        }
    }
    
    // 获得导入后的 path，进行特定功能的操作
    fun handleImportAndType(taskType: String?, path: String) {
        // Starts the tool in place only when the file's parent directory has the same absolute
        // path string as the wav directory. For example, "<wav>/a.mp3" opens directly, while
        // "/sdcard/Music/a.mp3" is first copied to "<wav>/a.mp3".
        val parentFile = File(path).parentFile
        
        if (parentFile?.absolutePath == AudioFileUtil.getWavDir(activity).absolutePath) {
            Logger.d(TAG,
                "handleImportAndType() called; 当前已经在录音达人的 wav 的目录，则不用拷贝，直接操作")
            startToolActivity(taskType, path)
            return
        }
        
        // 显示正在处理弹窗
        val dialog = ProgressDialog(
            activity,
            UIUtils.getString(R.string.handing_not_exit)
        )
        // The progress callback dismisses the dialog.
        dialog.callback = IProgressCallback { dialog.dismiss() }
        
        // 复制到 wav 目录，然后进入对应功能页面
        ThreadPlus.execute {
            val inputFile = File(path)
            // The copy keeps the source file name, and copyTo with overwrite true replaces any
            // file of that name already in the wav directory.
            val wavFile = File(
                AudioFileUtil.getWavDir(activity),
                inputFile.name
            )
            // A failed copy is logged and shows a failure toast; the tool does not start.
            val isSuccess = runCatching { inputFile.copyTo(wavFile, true) }.isSuccess
            Logger.d(
                TAG,
                "handleImportAndType() called; 复制文件到录音达人的 wav 目录，结果 = $isSuccess"
            )
            if (!isSuccess) {
                mainHandler.post { Toast.makeText(activity, R.string.handle_failed, Toast.LENGTH_SHORT).show() }
                return@execute
            }
            // The tool receives the copied file's path, not the original one.
            mainHandler.post { startToolActivity(taskType, wavFile.absolutePath) }
        }
    }

    /**
     * Reads the audio info first; null info shows a failure toast and starts nothing. Some tools
     * get the info or path in the intent, and others get it through a static field on the target
     * class, which has to be written before startActivity. A type with no branch, such as import
     * or video extraction, returns without starting anything.
     */
    fun startToolActivity(taskType: String?, path: String) {
        val info = VideoDataUtils.getAudioInfo(
            path
        )
        if (info == null) {
            Toast.makeText(activity, R.string.handle_failed, Toast.LENGTH_SHORT).show()
            return
        }
        val intent: Intent
        when (taskType) {
            "audio_divide" -> intent = DivideAudioActivity.Companion.createIntent(activity, info)
            KEY_MISSION_CHANGE_SPEED -> {
                // Change speed gets info.filePath, while the other static-field branches get the
                // path argument directly.
                ChangeSpeedActivity.sourcePath = info.filePath
                intent = Intent(activity, ChangeSpeedActivity::class.java)
            }
            
            KEY_MISSION_CHANGE_VOICE -> {
                // Voice change, volume, and denoise all go through BaseCompareActivity's static
                // paths: originPathName gets the input file, and denoisePathName is reset before
                // each of these three screens starts.
                BaseCompareActivity.originPathName = path
                BaseCompareActivity.denoisePathName = ""
                intent = Intent(activity, CompareVoiceChangeActivity::class.java)
            }
            
            KEY_MISSION_AUDIO_FORMAT_CHANGE -> intent = ConvertFormatActivity.createIntent(activity, info)
            "asr_file" -> intent = AudioFileToTextActivity.Companion.createIntent(activity, info)
            KEY_MISSION_MERGE -> {
                MergeAudioActivity.currentVideoInfo = info
                intent = Intent(activity, MergeAudioActivity::class.java)
            }
            
            KEY_MISSION_EQ -> {
                // The EQ branch starts its own activity with FLAG_ACTIVITY_NEW_TASK and returns,
                // so it skips the shared start at the end.
                val intent1 = Intent(activity, AudioEQActivity::class.java)
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AudioEQActivity.audioPath = path
                activity.startActivity(intent1)
                return
            }
            
            "audio_add_background_music" -> intent = AudioBackgroundMusicActivity.newIntent(activity, path)
            KEY_MISSION_ADJUST_PARAMS -> intent = AdjustParamsActivity.createIntent(activity, info)
            KEY_MISSION_REVERSE -> {
                // Reverse opens no screen from here; it hands the path to ToolsHelper.reverseVoice
                // with null as the third argument and returns.
                ToolsHelper.reverseVoice(
                    activity,
                    path, null
                )
                return
            }
            
            "audio_clip" -> intent = EditMainActivity.Companion.createIntent(activity, info)
            KEY_MISSION_CHANGE_VOLUME -> {
                BaseCompareActivity.originPathName = path
                BaseCompareActivity.denoisePathName = ""
                intent = Intent(activity, CompareVolumeActivity::class.java)
            }
            
            KEY_MISSION_DENOISE -> {
                BaseCompareActivity.originPathName = path
                BaseCompareActivity.denoisePathName = ""
                intent = Intent(activity, CompareDenoiseActivity::class.java)
            }
            
            KEY_MISSION_COMPRESS -> {
                AudioCompressActivity.audioPath = path
                intent = Intent(activity, AudioCompressActivity::class.java)
            }
            
            else -> return
        }
        
        // The intent chosen by the when is started without FLAG_ACTIVITY_NEW_TASK.
        activity.startActivity(intent)
    }
}
