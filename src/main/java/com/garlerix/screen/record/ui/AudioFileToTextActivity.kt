/*
 * Plays one audio file and turns its speech into text with the QCloudFlashRecognizer SDK. The file
 * comes from the companion's static videoInfo, so createIntent must set it before the activity
 * starts. onCreate wires the views, prepares a looping MediaPlayer whose position drives a seek
 * bar, and starts a background loader. tryRecognize chooses a path from the account state: blocked
 * users get a market prompt, and non-VIP users get their audio clipped to the free length with
 * ffmpeg first. VIP users are checked against their remaining time, and each path ends in
 * startRecognize, which checks the limits, runs the recognizer and posts the result back to the
 * main thread.
 */
package com.garlerix.screen.record.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.event.UserTimeDurationEvent
import com.dream.era.global.api.manager.DependManager
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizer
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizerListener
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.settings.UMVipSettingsManager
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.ui.dialog.ConfirmVipDialog
import com.garlerix.screen.record.utils.AppMarketUtils
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioFileToTextActivity : BaseActivity() {

    var playButton: ImageView? = null
    var textView: TextView? = null
    var startTimeText: TextView? = null
    var totalTimeText: TextView? = null
    var seekBar: SeekBar? = null
    var audioNameText: TextView? = null
    var backButton: ImageView? = null
    var callButton: ImageView? = null
    var vipTipsLayout: LinearLayout? = null
    var freeTipsText: TextView? = null
    var textSizeText: TextView? = null
    var countdownTips: TextView? = null

    /**
     * Created once with the activity and released in onDestroy, so it cannot be reused after that.
     */
    val mediaPlayer = MediaPlayer()
    /**
     * Ticks every 100 ms only while playback runs; it is started and stopped together with the
     * player.
     */
    var timerTask: TimerTaskUtil? = null
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Stops a second recognition from starting while one is running. It is volatile because it is
     * cleared inside the recognizer callback and read on the main thread in startRecognize.
     */
    @Volatile
    var recognizing = false

    /**
     * Length in milliseconds of the audio actually sent to recognition, either the clip or the
     * whole file. startRecognize compares it against maxDuration.
     */
    @Volatile
    var duration = 0L
    /**
     * Path of the clipped temp file. It is set only on the non-VIP path when the file is longer
     * than the free limit.
     */
    var outputPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_file_to_text)

        // Registration is needed for updateUserTime to receive events; onDestroy removes it.
        EventBus.getDefault().register(this)
        PlayerManager.stopPlay()

        backButton = findViewById(R.id.iv_back)
        textView = findViewById(R.id.tv_text)
        callButton = findViewById(R.id.iv_call)
        vipTipsLayout = findViewById(R.id.ll_vip_tips)
        freeTipsText = findViewById(R.id.tv_free_tips)
        audioNameText = findViewById(R.id.tv_audio_name)
        textSizeText = findViewById(R.id.tv_text_size)
        countdownTips = findViewById(R.id.tv_countdown_tips)

        playButton = findViewById(R.id.iv_play)
        startTimeText = findViewById(R.id.tv_start_time)
        totalTimeText = findViewById(R.id.tv_total_time)
        seekBar = findViewById(R.id.sb_progress)

        // videoInfo is static, so it is null whenever the activity starts without createIntent
        // having run first; the screen then shows an error toast and closes.
        val info = videoInfo
        if (info == null || TextUtils.isEmpty(info.filePath)) {
            XBToast.makeToast(this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.file_error)).show()
            finish()
        } else {
            PlayerManager.pausePlay()

            audioNameText?.text = IOUtils.getFileName(videoInfo!!.filePath, true)
            backButton?.setOnClickListener(AudioFileToTextClickListener(this, 0))
            callButton?.setOnClickListener(AudioFileToTextClickListener(this, 1))
            vipTipsLayout?.setOnClickListener(AudioFileToTextClickListener(this, 2))
            // The free limit is shown in whole minutes once it reaches 60 s. For example, 180
            // becomes "3" plus the minute text, 45 stays "45" plus the second text, and 90 becomes
            // "1" minute because integer division rounds down.
            val asrFileDurationS = UMVipSettingsManager.getInstance().asrFileDurationS
            val timeTips = if (asrFileDurationS >= 60) {
                (asrFileDurationS / 60).toString() + UIUtils.getString(R.string.minute_text)
            } else {
                asrFileDurationS.toString() + UIUtils.getString(R.string.second_text)
            }

            freeTipsText?.setText(
                UIUtils.getString(R.string.audio_file_to_text_free_tips).format(timeTips)
            )

            // The upgrade tip is hidden for VIP users and shown to everyone else.
            if (GlobalSDK.isVip()) {
                vipTipsLayout?.setVisibility(View.GONE)
            } else {
                vipTipsLayout?.setVisibility(View.VISIBLE)
            }

            // initListeners runs before prepareAsync so the prepared listener is already
            // registered when preparation finishes. A failure here is only printed, and the rest
            // of the screen still loads.
            try {
                mediaPlayer.reset()
                mediaPlayer.setDataSource(videoInfo!!.filePath)
                mediaPlayer.setLooping(true)
                initListeners()
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs the loader through ThreadPlus rather than inline in onCreate.
            ThreadPlus.execute(AudioFileTextLoader(this, 0))
            findViewById<TextView?>(R.id.tv_copy_text)?.setOnClickListener(AudioFileToTextClickListener(this, 3))
            findViewById<TextView?>(R.id.tv_export_text)?.setOnClickListener(AudioFileToTextClickListener(this, 4))
            findViewById<TextView?>(R.id.tv_retrying)?.setOnClickListener(AudioFileToTextClickListener(this, 5))
            // VIP users are sent to the gold page and other users to the VIP page, matching what
            // the countdown text shows them.
            countdownTips?.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View) {
                    if (GlobalSDK.isVip()) {
                        GlobalSDK.openVipGoldPage(
                            this@AudioFileToTextActivity,
                            "AudioFileToTextActivity"
                        )
                    } else {
                        GlobalSDK.openVipPage(
                            this@AudioFileToTextActivity,
                            "AudioFileToTextActivity"
                        )
                    }
                }
            })
            // Fills in the remaining time once at start; later changes arrive through
            // updateUserTime.
            refreshUserTime()
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so refreshUserTime can touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserTime(event: UserTimeDurationEvent) {
        refreshUserTime()
    }

    /**
     * Remaining time is kept in seconds and is multiplied by 1000 for formatDuration. For example,
     * 125 s becomes 125000 ms; a null API counts as 0. Non-VIP users never see this view.
     */
    fun refreshUserTime() {
        if (GlobalSDK.isVip()) {
            if (countdownTips != null) {
                val format =
                    UIUtils.getString(R.string.user_time_duration)
                        .format(DateUtils.formatDuration((DependManager.getGlobalSDKApi()?.getUserTimeS() ?: 0L) * 1000L))
                countdownTips!!.setText(format)
            }
            if (countdownTips != null) {
                countdownTips!!.setVisibility(View.VISIBLE)
            }
        } else if (countdownTips != null) {
            countdownTips!!.setVisibility(View.GONE)
        }
    }

    /**
     * Once the player is prepared, the seek bar max is set to the duration in milliseconds.
     * Progress values are therefore milliseconds and go straight to seekTo and formatDuration.
     */
    fun initListeners() {
        // show the total duration once the player is ready
        mediaPlayer.setOnPreparedListener {
            totalTimeText?.text = DateUtils.formatDuration(mediaPlayer.duration.toLong())
            seekBar?.max = mediaPlayer.duration
        }
        if (seekBar != null) {
            seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Fires both while the user drags and when progress is set from code, so the start
                // time label follows either source.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    startTimeText?.text = DateUtils.formatDuration(seekBar.progress.toLong())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    Logger.d(
                        "AudioFileToTextActivity",
                        "onStartTrackingTouch() called; 开始触发拖动 position = " + seekBar.progress
                    )
                }

                // Seeking happens only when the drag ends, so the player is not sought on every
                // small move.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val seekToPos = seekBar.progress
                    mediaPlayer.seekTo(seekToPos)
                    this@AudioFileToTextActivity.seekBar?.progress = seekToPos
                    startTimeText?.text = DateUtils.formatDuration(seekToPos.toLong())
                }
            })
        }
        // Uses a 100 ms period, so the progress display lags the player by at most about one tick.
        timerTask = TimerTaskUtil(100L, ActivityProgressTimerListener(this, 4))
        playButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                // The button's selected state stands for "playing". The isPlaying checks keep a
                // repeat tap from starting or pausing twice, and the timer only runs alongside
                // playback.
                val selected = !view.isSelected()
                if (selected) {
                    if (!mediaPlayer.isPlaying) {
                        mediaPlayer.start()
                        timerTask?.start()
                    }
                    playButton?.setSelected(true)
                } else {
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                        timerTask?.stop()
                    }
                    playButton?.setSelected(false)
                }
            }
        })
    }

    /**
     * Stops the timer before releasing the player, so no tick reads a released player. isPlaying
     * can throw IllegalStateException in some player states, hence the broad catch.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                timerTask?.stop()
            }
            playButton?.setSelected(false)
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Branches are checked in order: blocked from recognition, not VIP, VIP with enough remaining
     * time, then VIP without enough time. Only the first and last fall through to the shared
     * dialog.show() at the end.
     */
    fun tryRecognize() {
        val dialog: Dialog
        if (UMVipSettingsManager.getInstance().isForbidToText) {
            dialog = ConfirmDialog(
                this,
                UIUtils.getString(R.string.kind_tips),
                UIUtils.getString(R.string.forbid_to_text_tips),
                object : ICallback {
                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        AppMarketUtils.openMarket()
                    }
                })
        } else if (!GlobalSDK.isVip()) {
            // The tip text follows the same minutes/seconds rule as in onCreate, so the dialog and
            // the banner show the same limit.
            val asrFileDurationS = UMVipSettingsManager.getInstance().asrFileDurationS
            val timeTips = if (asrFileDurationS >= 60) {
                (asrFileDurationS / 60).toString() + UIUtils.getString(R.string.minute_text)
            } else {
                asrFileDurationS.toString() + UIUtils.getString(R.string.second_text)
            }
            val message =
                UIUtils.getString(R.string.audio_file_to_text_tips_vip).format(timeTips)
            val vipDialog =
                ConfirmVipDialog(this, UIUtils.getString(R.string.kind_tips), message, object : ICallback {
                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        // longer than the free duration: clip the audio first, then recognize the clip
                        if (videoInfo!!.durationMs > UMVipSettingsManager.getInstance()
                                .asrFileDurationS * 1000L
                        ) {
                            // Shown while ffmpeg clips the audio. Its callback only shows a toast,
                            // telling the user to wait rather than leave.
                            val progressDialog =
                                ProgressDialog(
                                    this@AudioFileToTextActivity,
                                    UIUtils.getString(R.string.handing_not_exit)
                                )
                            progressDialog.callback = IProgressCallback {
                                XBToast.makeToast(
                                    this@AudioFileToTextActivity,
                                    Toast.LENGTH_SHORT,
                                    UIUtils.getString(R.string.handing_not_exit)
                                ).show()
                            }
                            progressDialog.show()
                            // The clip gets the original file name inside the edit temp dir, and
                            // the path then goes through getUniquePath before use.
                            val outputDir = AudioFileUtil.getEditTempDir(this@AudioFileToTextActivity)
                            outputPath = File(
                                outputDir,
                                IOUtils.getFileName(videoInfo!!.filePath, true)
                            ).absolutePath
                            outputPath = IOUtils.getUniquePath(outputPath)
                            val callback = object : IFfmpegCallback {
                                override fun onProgress(time: Long) {
                                }

                                override fun onSuccess(outputFile: File?) {
                                    Logger.d(
                                        "AudioFileToTextActivity",
                                        "onSuccess() called; 剪辑成功;"
                                    )
                                    dismissProgressDialog(progressDialog)
                                    // Duration is read back from the clipped file instead of being
                                    // assumed equal to the limit. If that read fails, recognition
                                    // does not start.
                                    val audioInfo = VideoDataUtils.getAudioInfo(outputFile?.absolutePath)
                                    if (audioInfo != null) {
                                        duration = audioInfo.durationMs
                                        startRecognize(outputPath!!)
                                    } else {
                                        XBToast.makeToast(
                                            this@AudioFileToTextActivity,
                                            Toast.LENGTH_SHORT,
                                            UIUtils.getString(R.string.handle_failed)
                                        ).show()
                                    }
                                }

                                override fun onError(
                                    message: String?,
                                    time: Long,
                                    code: Int,
                                    e: Exception?
                                ) {
                                    Logger.d(
                                        "AudioFileToTextActivity",
                                        "onSuccess() called; 剪辑成功"
                                    )
                                    XBToast.makeToast(
                                        this@AudioFileToTextActivity,
                                        Toast.LENGTH_SHORT,
                                        UIUtils.getString(R.string.handle_failed)
                                    ).show()
                                    dismissProgressDialog(progressDialog)
                                }
                            }
                            // The shared ffmpeg instance is configured and then asked to clip from
                            // 0 to the free limit. For example, with a 120 s limit and a 300000 ms
                            // file, it keeps 0 to 120000 ms.
                            XBFfmpegSDK.getInstance().apply {
                                this.inputFile = File(videoInfo!!.filePath)
                                this.outputFile = File(outputPath)
                                this.mediaInfo = XBFfmpegSDK.getMediaInfo(videoInfo!!.filePath)
                                this.callback = callback
                            }.clip(
                                0L,
                                UMVipSettingsManager.getInstance().asrFileDurationS * 1000L
                            )
                        } else {
                            // The file already fits the free limit, so it is sent whole without
                            // clipping.
                            duration = videoInfo!!.durationMs
                            startRecognize(
                                videoInfo!!.filePath
                            )
                        }
                    }
                })
            vipDialog.setCanceledOnTouchOutside(false)
            vipDialog.show()
            // Returning here keeps this branch's own dialog from being followed by the shared
            // dialog.show() below.
            return
        } else if (videoInfo!!.durationMs <= (DependManager.getGlobalSDKApi()?.getUserTimeS() ?: 0L) * 1000L) {
            // Reached when the file fits the VIP user's remaining time. For example, 600 s left
            // gives 600000 ms, so a 300000 ms file passes.
            val confirmDialog = ConfirmDialog(
                this,
                UIUtils.getString(R.string.kind_tips),
                UIUtils.getString(R.string.audio_file_to_text_tips),
                ConfirmDialog.Style.CENTER,
                object : ICallback {
                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        duration = videoInfo!!.durationMs
                        startRecognize(videoInfo!!.filePath)
                    }
                })
            confirmDialog.setCanceledOnTouchOutside(false)
            confirmDialog.show()
            return
        } else {
            // The remaining time is shorter than the file, so confirming opens the gold page
            // instead of recognizing.
            dialog =
                ConfirmDialog(
                    this,
                    UIUtils.getString(R.string.not_enough_time),
                    UIUtils.getString(R.string.not_enough_time),
                    ConfirmDialog.Style.CENTER,
                    object : ICallback {
                        override fun onCancel() {
                        }

                        override fun onConfirm() {
                            GlobalSDK.openVipGoldPage(this@AudioFileToTextActivity, "AudioFileToTextActivity")
                        }
                    })
        }
        dialog.show()
    }

    /**
     * The early return blocks overlapping requests. The flag is set before any check, so it also
     * covers a second tap that arrives during this call.
     */
    fun startRecognize(path: String) {
        if (recognizing) {
            return
        }
        recognizing = true

        // The container suffix must exactly match one entry in supportedFormats. The same suffix
        // is also sent as the voice format below.
        val format = XBFfmpegSDK.getMediaInfo(path).getSuffix(false)
        val isSupport = supportedFormats.contains(format)
        // All three limits are checked together, so the user sees every reason that applies at
        // once.
        val isSizeSupport: Boolean = File(path).length() <= maxFileSize
        val isDurationSupport: Boolean = duration <= maxDuration
        if (isSupport && isSizeSupport && isDurationSupport) {
            val loading = ProgressDialog(this, UIUtils.getString(R.string.recognize_handing))
            // Handles the loading dialog's callback while recognition runs.
            loading.callback = ExitCheckCallback(loading, 6)
            loading.show()

            try {
                val recognizer = QCloudFlashRecognizer(SOURCE_ID, SECRET_ID, SECRET_KEY)
                recognizer.setCallback(object : QCloudFlashRecognizerListener {
                    override fun recognizeResult(
                        flashRecognizer: QCloudFlashRecognizer?,
                        res: String?,
                        clientException: java.lang.Exception?
                    ) {
                        Logger.d("AudioFileToTextActivity", "recognizeResult() called; res = $res")
                        // The result is handed to the main thread through mainHandler, and a null
                        // result becomes an empty string. The flag is cleared afterwards, so
                        // another recognition can start.
                        mainHandler.post(AsrResultRunnable(this@AudioFileToTextActivity, res ?: "", 1))
                        recognizing = false
                        dismissProgressDialog(loading)
                    }
                })
                val params = QCloudFlashRecognitionParams.defaultRequestParams() as QCloudFlashRecognitionParams
                params.setPath(path)
                params.setVoiceFormat(XBFfmpegSDK.getMediaInfo(path).getSuffix(false))
                params.setEngineModelType("16k_zh")
                params.setFilterDirty(0)
                params.setFilterModal(0)
                params.setFilterPunc(0)
                params.setConvertNumMode(1)
                params.setSpeakerDiarization(0)
                params.setFirstChannelOnly(1)
                params.setWordInfo(0)
                params.setCustomizationID("")
                params.setHotwordID("")
                recognizer.recognize(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                dismissProgressDialog(loading)
                recognizing = false
            }
        } else {
            // Each tip is empty unless its check failed, so the message lists only the failed
            // checks. For example, a 120 MB mp3 under the duration limit shows only the size tip.
            val formatTips = if (!isSupport) UIUtils.getString(R.string.recognize_format_not_support) else ""
            val sizeTips = if (!isSizeSupport) UIUtils.getString(R.string.recognize_size_not_support) else ""
            val durationTips = if (!isDurationSupport) UIUtils.getString(
                R.string.recognize_duration_not_support
            ) else ""
            val title = UIUtils.getString(R.string.recognize_not_support_title)
            val message =
                UIUtils.getString(R.string.recognize_not_support_tips).format(formatTips, sizeTips, durationTips)
            ConfirmDialog(
                this,
                title,
                message,
                object : ICallback {
                    override fun onCancel() {
                    }

                    // Confirming closes the screen, because an unsupported file cannot be
                    // recognized here.
                    override fun onConfirm() {
                        finish()
                    }
                }).show()
        }
    }

    /**
     * A dialog is dismissed only while the activity is still alive. Dismissing one whose window is
     * gone can throw, which the catch also covers.
     */
    fun dismissProgressDialog(loading: ProgressDialog) {
        if (!this@AudioFileToTextActivity.isFinishing && !this@AudioFileToTextActivity.isDestroyed) {
            if (loading.isShowing) {
                try {
                    loading.dismiss()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        private const val SOURCE_ID = "YOUR_APP_ID"
        private const val SECRET_ID = "YOUR_SECRET_ID"
        private const val SECRET_KEY = "YOUR_SECRET_KEY"

        /**
         * Lowercase suffixes compared with exact matching, so only these spellings pass.
         */
        private val supportedFormats =
            arrayListOf("wav", "pcm", "ogg-opus", "speex", "silk", "mp3", "m4a", "aac")
        /**
         * 99 MiB, which is 103,809,024 bytes.
         */
        private const val maxFileSize = 99L * 1024 * 1024
        /**
         * 119 minutes, which is 7,140,000 ms.
         */
        private const val maxDuration = 119L * 60 * 1000
        /**
         * Static handoff from createIntent to onCreate. It is never cleared in the shown code, so
         * it keeps the last file after the activity ends.
         */
        @JvmField
        var videoInfo: VideoInfo? = null

        /**
         * Stores the info in the static field instead of the intent extras. FLAG_ACTIVITY_NEW_TASK
         * lets the intent be started from a context that is not an activity.
         */
        fun createIntent(context: Context, videoInfo: VideoInfo): Intent {
            val intent = Intent(context, AudioFileToTextActivity::class.java)
            AudioFileToTextActivity.videoInfo = videoInfo
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }
}
