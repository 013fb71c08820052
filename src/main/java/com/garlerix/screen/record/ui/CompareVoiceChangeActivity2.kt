/*
 * Runs the voice-change step of the audio editor. On load it prepares audio and opens a confirm
 * dialog. The confirmed voice type and gain are rendered by AudioEditSDK into a WAV file in the
 * edit temp directory, or that file is reused if it already exists. Processing results come back
 * through IProcessListener classes that post runnables to mainHandler. saveEditedAudio binds the
 * processed file's info to the current block of EditMainActivity.audioBlockList, while
 * handleAudioBlock walks the other blocks with the same gain, sharing voiceChangeBean, gain,
 * sourcePath and progressDialog with the nested callbacks.
 */
package com.garlerix.screen.record.ui

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.listener.IProcessListener
import com.garlerix.screen.record.editor.AudioEditSDK
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.dialog.ChangeVoiceConfirmDialog
import com.garlerix.screen.record.ui.dialog.ChangeVoiceTypeDialog
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

/**
 * 变声board
 */
class CompareVoiceChangeActivity2 : BaseCompareActivity2() {


    companion object {

        const val DEFAULT_POSITION = 0

        /**
         * Stores the info and its duration on the block at position in the shared
         * EditMainActivity.audioBlockList. Positions outside 0 until size are ignored, so with 3
         * blocks a position of 3 or -1 changes nothing.
         */
        fun bindVideoToBlock(position: Int, result: VideoInfo) {
            val index = position
            if (index < 0 || index >= EditMainActivity.audioBlockList.size) {
                return
            }

            val block = EditMainActivity.audioBlockList[index]
            block.audioInfo = result
            block.totalTime = result.durationMs
        }
    }


    private var rlVoiceChange: RelativeLayout? = null
    private var tvVoiceChange: TextView? = null


    /**
     * Voice type handed to the dialog; it starts as lolitaVoice and is replaced by each confirmed
     * choice.
     */
    private var voiceChangeBean: ChangeVoiceTypeDialog.VoiceChangeBean =
        ChangeVoiceConfirmDialog.lolitaVoice
    /**
     * Gain passed to AudioEditSDK and written into cache file names; it stays 6.0f until the
     * dialog confirms another value.
     */
    private var gain: Float = 6.0f
    internal var progressDialog: ProgressDialog? = null
    /**
     * Output WAV path chosen in onConfirm and read back by saveEditedAudio; it is null before any
     * confirm.
     */
    internal var sourcePath: String? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_compare_voice_change2
    }

    override fun findViews() {
        super.findViews()

        rlVoiceChange = findViewById(R.id.rl_voice_change)
        tvVoiceChange = findViewById(R.id.tv_voice_change)

        rlVoiceChange?.let {
            it.setOnClickListener(
                ActionClickListener(
                    6,
                    this
                )
            )
        }

        XBEventUtils.logAudioEdit("change_voice", "start")
    }


    /**
     * Prepares audio first, then opens the voice-change dialog at once, so the choice is offered
     * as soon as the screen loads.
     */
    override fun loadData() {
        prepareAudio()

        showChangeDialog()
    }

    /**
     * Without videoInfo there is nothing to pass to the dialog, so a toast is shown and the method
     * returns.
     */
    fun showChangeDialog() {
        if (videoInfo == null) {
            XBToast.makeToast(
                this@CompareVoiceChangeActivity2,
                Toast.LENGTH_SHORT,
                UIUtils.getString(R.string.filer_error_not_handle)
            ).show()
            return
        }

        // 暂停播放
        pausePlayback()

        // videoInfo!! holds because of the null check above; the callback keeps the activity so
        // the confirmed choice can be written back to its fields.
        ChangeVoiceConfirmDialog(
            this@CompareVoiceChangeActivity2,
            videoInfo!!,
            voiceChangeBean,
            ChangeDialogCallback(this@CompareVoiceChangeActivity2)
        ).show()

    }


    /**
     * Receives the confirmed voice type and gain, stores them on the activity, and either reuses a
     * cached result or starts a new change.
     */
    private class ChangeDialogCallback(
        private val activity: CompareVoiceChangeActivity2
    ) : ChangeVoiceConfirmDialog.ICallback {
        /**
         * callback for order from dialog
         * @param bean Current select voiceChange type
         * @param gain Current voiceChange gain value
         */
        override fun onConfirm(bean: ChangeVoiceTypeDialog.VoiceChangeBean, gain: Float) {
            activity.voiceChangeBean = bean
            activity.tvVoiceChange?.text = bean.name
            activity.gain = gain

            // The progress dialog is created on every confirm but only shown when processing
            // actually starts; the existing-file branch never shows it.
            val text = UIUtils.getString(R.string.handing_not_exit)
            activity.progressDialog = ProgressDialog(activity, text).apply {
                this.callback = ProcessingExitCallback(activity, 1)
            }


            activity.pausePlayback()

            // 获取目录
            val cacheDir = AudioFileUtil.getEditTempDir(activity)
            val baseName = IOUtils.getFileName(
                BaseCompareActivity2.originPathName,
                false
            )

            val ext = XBFfmpegSDK.getAudioFormat(BaseCompareActivity2.originPathName)
            // The cache name joins the origin base name and the gain. For example, base name song
            // with gain 6.0 gives song-ef6.0.wav, so a repeat with the same gain finds the file.
            val curFileName = "$baseName-ef$gain.wav"
            val curFile = File(cacheDir, curFileName)
            activity.sourcePath = curFile.absolutePath
            // A cached file is loaded straight into playback through denoisePath and prepareAudio,
            // skipping the SDK call.
            if (curFile.exists()) {      // 之前处理过了
                activity.denoisePath = curFile.absolutePath
                activity.prepareAudio()
            } else {        // 没处理过，需要处理
                // The SDK runs with the listener below; originPathName!! and ext!! throw if either
                // is null.
                activity.progressDialog!!.show()

                // 调用 AudioEditSDK 进行变声
                AudioEditSDK.changeVoiceOutWavV2(
                    BaseCompareActivity2.originPathName!!,
                    activity.sourcePath!!,
                    gain,
                    ext!!,
                    ChangeVoiceV2ProcessListener(activity)
                )
            }

        }
    }


    /**
     * Does nothing once the activity is finishing or destroyed. Otherwise it dismisses a showing
     * dialog, printing rather than rethrowing any Throwable.
     */
    fun dismissProgress(progressDialog: ProgressDialog?) {
        if (isFinishing || isDestroyed) {
            return
        }

        if (progressDialog?.isShowing == true) {
            try {
                progressDialog.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Reads the info of sourcePath. If that info is missing or has no positive duration, the
     * activity finishes without setting a result here. Otherwise the current block is rebound and
     * the result reports a single-block edit.
     */
    override fun saveEditedAudio() {
        val result: VideoInfo? =
            VideoDataUtils.getAudioInfo(sourcePath)

        if (result == null || result.durationMs <= 0L) {
            finish()

            return
        }


        bindVideoToBlock(EditMainActivity.currentIndex, result)

        finishWithResult(false)
    }

    /**
     * Applies the current gain to the block at position in audioBlockList. A position at or past
     * the size ends the run with isAll true, and the current index is skipped. For example, with 3
     * blocks and currentIndex 1, a call with 1 goes on to 2 and a call with 3 finishes.
     */
    fun handleAudioBlock(position: Int) {
        val result = EditMainActivity.pendingVideoInfo
        val totalBlock = EditMainActivity.audioBlockList
        if (position >= totalBlock.size) {          // 处理完成
            Logger.d("CompareVoiceChangeActivity2", "doHandle() position处理完成")
            finishWithResult(true)
            return
        } else if (position == EditMainActivity.currentIndex) {
            Logger.d(
                "CompareVoiceChangeActivity2",
                "doHandle() position为当前处理的这个，break"
            )
            handleAudioBlock(position + 1)

            return
        }

        val blockAudioPath = totalBlock[position].audioInfo.filePath
        val cacheDir = AudioFileUtil.getEditTempDir(this)

        val baseName = IOUtils.getFileName(blockAudioPath, false)
        // Unlike onConfirm, an existing file is not reused here. getUniquePath picks the output
        // path.
        val outPath = IOUtils.getUniquePath(File(cacheDir, "$baseName-ef$gain.wav").absolutePath)
        // The listener carries position and outPath into the MultiTaskRunnable it posts on
        // completion.
        AudioEditSDK.changeVoiceOutWavV2(
            blockAudioPath!!,
            outPath!!,
            gain,
            XBFfmpegSDK.getAudioFormat(blockAudioPath),
            HandleProcessListener(position, this, outPath)
        )
    }

    /**
     * Dismisses the progress dialog and returns RESULT_OK with the edit type and whether all
     * blocks were processed. When the activity has a parent, the parent receives the same result
     * as well.
     */
    fun finishWithResult(isAll: Boolean) {
        dismissProgress(progressDialog)
        val intent = Intent()
        intent.putExtra("edit_audio_type", "type_change_voice")
        intent.putExtra("edit_audio_is_all", isAll)
        if (parent == null) {
            setResult(RESULT_OK, intent)
        } else {
            parent.setResult(RESULT_OK, intent)
        }
        setResult(RESULT_OK, intent)
        finish()
    }


    /**
     * Reports the single-file change started in onConfirm. Completion posts a
     * VoiceChangeResultRunnable with 0 and an error posts one with 1, both through mainHandler
     * rather than running inline.
     */
    private class ChangeVoiceV2ProcessListener(
        private val activity: CompareVoiceChangeActivity2
    ) : IProcessListener {
        override fun onError(errorCode: Int, message: String) {
            Logger.d(
                "CompareVoiceChangeActivity2",
                "processError() code = $errorCode, msg = $message"
            )

            activity.mainHandler.post(
                VoiceChangeResultRunnable(activity, 1)
            )
        }

        override fun onComplete() {
            Logger.d("CompareVoiceChangeActivity2", "processFinish()")
            activity.mainHandler.post(
                VoiceChangeResultRunnable(activity, 0)
            )
        }
    }


    /**
     * Per-block counterpart of the listener above: an error posts VoiceChangeResultRunnable with
     * 2, while completion posts a MultiTaskRunnable for this position and output path.
     */
    private class HandleProcessListener(
        private val position: Int,
        private val activity: CompareVoiceChangeActivity2,
        private val outPath: String
    ) : IProcessListener {
        override fun onError(errorCode: Int, message: String) {
            Logger.d(
                "CompareVoiceChangeActivity2",
                "processError() code = $errorCode, msg = $message"
            )

            activity.mainHandler.post(
                VoiceChangeResultRunnable(activity, 2)
            )
        }

        override fun onComplete() {
            Logger.d("CompareVoiceChangeActivity2", "processFinish()")
            activity.mainHandler.post(
                MultiTaskRunnable(position, 1, outPath, activity)
            )
        }
    }
}
