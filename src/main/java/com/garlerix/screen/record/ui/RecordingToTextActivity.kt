/*
 * Drives a live speech-to-text screen: a tap runs a chain of gate checks, then starts a streaming
 * recognizer on a background thread, while the listeners it creates fill resultMap and drive the
 * UI. isRecording is the shared state. The synchronized tryStartASR and stopASR methods flip it.
 * refreshTime stops recognition once the elapsed time uses up the allowed seconds, which are the
 * free allowance for non-VIP users or the account's remaining seconds for VIP users. Closing the
 * screen stops and releases the recognizer client, and handleFailure gives helpers one way to stop
 * and report an error.
 */
package com.garlerix.screen.record.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.KindDispatchRunnable
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.event.UserTimeDurationEvent
import com.dream.era.global.api.manager.DependManager
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.audio.utils.WavCache
import com.tencent.aai.auth.LocalCredentialProvider
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.permission.PermissionHelper
import com.garlerix.screen.record.permission.PermissionManager
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderController
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus
import com.garlerix.screen.record.settings.UMVipSettingsManager
import com.garlerix.screen.record.shake.VibrateManager
import com.garlerix.screen.record.ui.dialog.ConfirmVipDialog
import com.garlerix.screen.record.ui.dialog.IPermissionListener
import com.garlerix.screen.record.utils.AppMarketUtils
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.PermissionTopSnackBarFactory
import com.garlerix.sound.record.R
import java.io.DataOutputStream
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 录音转文字
 */
class RecordingToTextActivity : BaseActivity() {

    /**
     * Created on the first start and reused by later starts on this screen; only onDestroy
     * releases it and sets it back to null.
     */
    internal var aaiClient: AAIClient? = null


    /**
     * Volatile so a write from one thread is seen by the others without locking; the start and
     * stop methods both read it first and return early on a repeat call.
     */
    @Volatile
    internal var isRecording = false

    @Volatile
    internal var isDestroyed = false

    /** When true, the stop pipeline (RecordingToTextRunnable) closes this screen without opening the text screen. */
    var fromFile = false

    private var ivBack: ImageView? = null
    private var ivCall: ImageView? = null
    internal var svText: ScrollView? = null
    internal var tvText: TextView? = null
    internal var ivStartRecorder: ImageView? = null
    private var llStartRecorder: LinearLayout? = null
    internal var tvTextSize: TextView? = null
    internal var tvDuration: TextView? = null
    private var llVipTips: LinearLayout? = null
    private var tvFreeAsrRealtime: TextView? = null
    private var tvCountdownTips: TextView? = null

    internal val vibrateDuration: Long = 200

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    // 识别结果，按语音段序号保存
    internal val resultMap = LinkedHashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording_to_text)
        // Paired with the unregister in onDestroy; it lets updateUserTime receive time-balance
        // events while the screen exists.
        EventBus.getDefault().register(this)
        PlayerManager.stopPlay()
        ivBack = findViewById(R.id.iv_back)
        ivCall = findViewById(R.id.iv_call)
        svText = findViewById(R.id.sv_text)
        tvText = findViewById(R.id.tv_text)
        ivStartRecorder = findViewById(R.id.iv_start_recorder)
        llStartRecorder = findViewById(R.id.ll_start_recorder)
        tvTextSize = findViewById(R.id.tv_text_size)
        tvDuration = findViewById(R.id.tv_duration)
        llVipTips = findViewById(R.id.ll_vip_tips)
        tvFreeAsrRealtime = findViewById(R.id.tv_free_asr_realtime)

        tvCountdownTips = findViewById(R.id.tv_countdown_tips)

        // Whole minutes are shown from 60 seconds upward with the remainder dropped by integer
        // division, e.g. 90 gives "1" plus the minute word, while 45 gives "45" plus the second
        // word.
        val realtimeDuration = UMVipSettingsManager.getInstance().asrRealtimeDurationS
        var durationStr: String
        if (realtimeDuration >= 60) {
            val m = realtimeDuration / 60;
            durationStr = m.toString() + UIUtils.getString(R.string.minute_text)
        } else {
            durationStr = realtimeDuration.toString() + UIUtils.getString(R.string.second_text)
        }

        tvFreeAsrRealtime?.setText(
            String.format(
                UIUtils.getString(R.string.recording_to_text_vip_tips), durationStr
            )
        )

        ivBack?.setOnClickListener(RecordingToTextClickListener(this, 0))

        ivCall?.setOnClickListener {
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.not_open_tips)).show()
        }

        llVipTips?.setOnClickListener(RecordingToTextClickListener(this, 2))

        // Evaluated once here, so the banner keeps the VIP state it had when the screen was
        // created.
        llVipTips?.setVisibility(if (GlobalSDK.isVip()) View.GONE else View.VISIBLE)

        llStartRecorder?.setOnClickListener(RecordingToTextClickListener(this, 3))

        // A VIP user is sent to the gold page, a non-VIP user to the VIP page.
        tvCountdownTips?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                if (GlobalSDK.isVip()) {
                    GlobalSDK.openVipGoldPage(this@RecordingToTextActivity, "RecordingToTextActivity")
                } else {
                    GlobalSDK.openVipPage(this@RecordingToTextActivity, "RecordingToTextActivity")
                }
            }
        })

        // With zero elapsed time this shows the full allowance; when the allowance is zero it also
        // calls stopASR, which returns at once because nothing is recording yet.
        refreshTime(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        isDestroyed = true
        // Stop and release sit in separate runCatching blocks, so a failing stop still lets
        // release run.
        runCatching {
            aaiClient?.stopAudioRecognize()
        }.onFailure { it.printStackTrace() }
        runCatching {
            aaiClient?.release()
        }.onFailure { it.printStackTrace() }
        aaiClient = null
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns true so the key is consumed and the default back handling doesn't finish the
        // screen before the dialog is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    internal fun handleBack() {
        // Finishing leads to onDestroy, which stops the recognizer, so the dialog guards against
        // losing a session in progress.
        if (isRecording) {
            ConfirmDialog(
                this, UIUtils.getString(R.string.confirm_exit_title),
                UIUtils.getString(R.string.confirm_exit_stop_tips),
                object : ICallback {
                    override fun onCancel() {}

                    override fun onConfirm() {
                        finish()
                    }
                }
            ).show()
        } else {
            finish()
        }
    }

    /**
     * The checks run in this order, and each one that fails shows its own prompt and returns
     * without starting: already recording, screen recorder busy, text conversion forbidden, no
     * audio permission, not VIP, and less than 5 seconds of VIP time.
     */
    @Synchronized
    internal fun tryStartASR() {
        if (isRecording) {
            return
        }
        if (ScrRecorderController.getInstance().status == ScrRecorderStatus.RECORDING) {
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.is_recording_tips)).show()
            return
        }

        if (UMVipSettingsManager.getInstance().isForbidToText) {
            ConfirmDialog(this, UIUtils.getString(R.string.kind_tips), UIUtils.getString(R.string.forbid_to_text_tips), object : ICallback {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    AppMarketUtils.openMarket()
                }
            }).show()
            return
        }

        if (!PermissionHelper.hasAudioPermission(this)) {
            PermissionTopSnackBarFactory.showTopSnackbar(this,
                UIUtils.getString(R.string.audio_permission_title),
                UIUtils.getString(R.string.audio_permission_tips),
                object : IPermissionListener {
                    override fun onOk(callback: PermissionManager.OnRequestPermissionsCallback) {
                        PermissionHelper.requestStorageAndAudioPermission(
                            this@RecordingToTextActivity,
                            object : PermissionManager.OnRequestPermissionsCallback {

                                override fun onPermissionDenied(permission: String) {
                                    callback.onPermissionDenied(permission)
                                }

                                // Once the request finishes, the whole check chain runs again; if
                                // permission is still missing, the snackbar is simply shown again.
                                override fun onRequestFinished(code: Int) {
                                    callback.onRequestFinished(code)
                                    tryStartASR()
                                }

                            })
                    }

                })
            return
        }

        if (!GlobalSDK.isVip()) {
            val realtimeDuration = UMVipSettingsManager.getInstance().asrRealtimeDurationS
            var durationStr: String
            if (realtimeDuration >= 60) {
                val m = realtimeDuration / 60;
                durationStr = m.toString() + UIUtils.getString(R.string.minute_text)
            } else {
                durationStr = realtimeDuration.toString() + UIUtils.getString(R.string.second_text)
            }
            val dialog = ConfirmVipDialog(this, UIUtils.getString(R.string.kind_tips),
                String.format(UIUtils.getString(R.string.recording_to_text_not_vip_title), durationStr),
                object : ICallback {
                    override fun onCancel() {
                    }

                    // This path calls startASR directly, so the VIP time-balance check below
                    // applies only to VIP users.
                    override fun onConfirm() {
                        startASR()
                    }
                })
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            return
        }

        // A missing API object counts as 0 seconds, so it shows this dialog just as a balance of 3
        // seconds would.
        if ((DependManager.getGlobalSDKApi()?.getUserTimeS() ?: 0L) < 5) {
            ConfirmDialog(
                this,
                UIUtils.getString(R.string.not_enough_time),
                UIUtils.getString(R.string.not_enough_time_tips),
                ConfirmDialog.Style.CENTER,
                object : ICallback {
                    override fun onCancel() {}

                    override fun onConfirm() {
                        GlobalSDK.openVipGoldPage(
                            this@RecordingToTextActivity,
                            "RecordingToTextActivity"
                        )
                    }
                }
            ).show()
            return
        }

        startASR()
    }

    private fun startASR() {
        VibrateManager.getInstance().vibrate(vibrateDuration)
        // The flag is set before the background work is queued, so a second tap that arrives
        // meanwhile returns early in tryStartASR.
        isRecording = true

        val appId = 0
        val appKey = "YOUR_SECRET_KEY"
        val secretId = "YOUR_SECRET_ID"
        val projectId = 0
        if (aaiClient == null) {
            aaiClient =
                AAIClient(this, appId, projectId, secretId, LocalCredentialProvider(appKey))
        }

        // A new audio source and request are built on every start, even when the client is reused.
        val pcmAudioDataSource = AudioRecordDataSource(true)
        val audioRecognizeRequest =
            AudioRecognizeRequest.Builder()
                .pcmAudioDataSource(pcmAudioDataSource)
                .setEngineModelType("16k_zh")
                .setFilterDirty(0) // 0：不过滤脏词；1：过滤脏词；2：将脏词替换为*
                .setFilterModal(0) // 0：不过滤语气词；1：部分过滤；2：严格过滤
                .setFilterPunc(0) // 0：不过滤句末的句号；1：过滤句末的句号
                .setConvert_num_mode(1) // 1：根据场景智能转换为阿拉伯数字；0：全部转为中文数字
                .setVadSilenceTime(1000) // 语音断句检测阈值，静音时长超过该阈值会被认为断句
                .setNeedvad(1) // 0：关闭vad，1：开启vad
                .build()

        // Both listeners hold this activity, which lets their callbacks write to resultMap and the
        // views.
        val resultListener = RecordingToTextActivityStartASRAudioRecognizeResultListener1(this)
        val stateListener = RecordingToTextActivityStartASRAudioRecognizeStateListener1(this)


        val configuration = AudioRecognizeConfiguration.Builder()
            .setSilentDetectTimeOut(false) // 是否允许开启静音检测（连续无声一定时间后会自动停止录音）
            .audioFlowSilenceTimeOut(5000) // 若开启了静音检测，超过该时间未检测到声音，则会自动停止录音
            .minVolumeCallbackTime(80) // 控制音量回调频率，单位为ms
            .build()

        // The request, listeners and configuration go to a runnable on a ThreadPlus worker thread,
        // so startASR itself never blocks the UI thread.
        ThreadPlus.execute(StartAsrRunnable(this, audioRecognizeRequest, resultListener, stateListener, configuration))
    }

    /**
     * A member extension, so it can only be called with this activity in scope; an empty map gives
     * an empty string.
     */
    internal fun LinkedHashMap<String, String>.joinResults(): String {
        val sbf = StringBuffer()
        entries.forEach {
            sbf.append(it.value)
        }
        return sbf.toString()
    }

    @Synchronized
    internal fun stopASR() {
        // Refresh ticks and failure callbacks may both call this, and the guard makes every call
        // after the first a no-op.
        if (!isRecording) {
            return
        }
        VibrateManager.getInstance().vibrate(vibrateDuration)
        // The flag is cleared before the client is told to stop, so concurrent callers see the
        // session as over even if stopping throws.
        isRecording = false
        runCatching {
            aaiClient?.stopAudioRecognize()
        }.onFailure { it.printStackTrace() }
    }

    /**
     * recordingTime is in milliseconds, which is why the allowance in seconds is multiplied by
     * 1000; for example, 300 s and 120000 ms leave 180000 ms, and 300000 ms or more leaves nothing
     * and stops recognition.
     */
    internal fun refreshTime(recordingTime: Long) {
        tvDuration?.setText(DateUtils.formatDuration(recordingTime))
        val countDownSeconds: Long
        if (!GlobalSDK.isVip()) {
            countDownSeconds = UMVipSettingsManager.getInstance().asrRealtimeDurationS
        } else {
            // A missing API object gives 0, so a VIP user then has no time left and any session in
            // progress stops.
            countDownSeconds = DependManager.getGlobalSDKApi()?.getUserTimeS() ?: 0;
        }
        tvCountdownTips?.setText(
            String.format(
                UIUtils.getString(R.string.countdown_recording_to_text_tips),
                DateUtils.formatDuration(countDownSeconds * 1000 - recordingTime)
            )
        )
        if (countDownSeconds * 1000 - recordingTime <= 0) {
            stopASR()
        }
    }

    internal fun showMsg(msg: String?) {
        Logger.d("RecordingToTextActivity", msg)
        // A new thread calls runOnUiThread so the work is always queued on the main thread and
        // never runs inline, even when showMsg is called from the UI thread.
        object : Thread() {
            override fun run() {
                runOnUiThread(KindDispatchRunnable(16, this@RecordingToTextActivity, msg))
            }
        }.start()
    }

    /**
     * EventBus delivers this on the main thread, so the views can be touched directly; the elapsed
     * time shown resets to zero when it runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserTime(event: UserTimeDurationEvent) {
        refreshTime(0)
    }

    companion object {
        /**
         * A failed recognition: the recording stops and the error shows in place of the text.
         */
        fun handleFailure(activity: RecordingToTextActivity, error: String) {
            // Stopping comes first, so recording has ended by the time the message is queued.
            activity.stopASR()
            activity.showMsg(error)
        }
    }

}
