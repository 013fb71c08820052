/*
 * Lets the user pick a volume gain for the audio block being edited, renders a preview copy with
 * that gain, and on save either applies it to that block alone or re-renders every block in
 * EditMainActivity.audioBlockList. Gains flow from VolumeGainDialog2 into volumeGain and
 * outputPath. Each render sets the fields of the XBFfmpegSDK instance from getInstance before
 * changeVolume runs, and its callback resumes the flow. Saving reads outputPath, so it depends on
 * a gain having been rendered first. Results go back to the caller as extras naming the edit type
 * and whether all blocks changed.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.ui.dialog.IVolumeGainCallback
import com.garlerix.screen.record.ui.dialog.VolumeGainDialog2
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

class CompareVolumeActivity2 : BaseCompareActivity2() {

    private var volumeContainer: RelativeLayout? = null
    private var volumeDbText: TextView? = null
    private var allCheckBox: CheckBox? = null

    /**
     * Last gain in dB picked in the dialog; every doHandle step reads it again, so each block is
     * named and tagged with the value current at that step.
     */
    internal var volumeGain: Int = 0
    /**
     * Path of the preview file for the current gain; it stays null until the dialog reports a
     * gain, and saveEditedAudio reads the duration from it.
     */
    private var outputPath: String? = null

    /**
     * Shared by the preview render and the save chain; every dismissal goes through
     * dismissProgressDialog.
     */
    internal var progressDialog: ProgressDialog?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_compare_volume2
    }

    /**
     * Opens the gain dialog with playback paused and the current gain preselected; each reported
     * gain is rendered into a preview file, or an existing file for that gain is reused.
     */
    fun showChangeDialog() {
        prepareAudio()
        pausePlayback()
        val dialog = VolumeGainDialog2(this, volumeGain, object : IVolumeGainCallback{
            override fun onVolumeGainChanged(db: Int) {
                volumeGain = db
                volumeDbText?.text = UIUtils.getString(R.string.audio_volume_format).format(volumeGain)
                val currentGian = volumeGain

                progressDialog = ProgressDialog(this@CompareVolumeActivity2,
                    UIUtils.getString(R.string.handing_not_exit))
                progressDialog?.callback = CompareVolumeProgressCallback(this@CompareVolumeActivity2, 1)
                pausePlayback()


                //1. 检查生成的指定音量文件是否存在，有直接替换掉原音频
                val tempDir = AudioFileUtil.getEditTempDir(this@CompareVolumeActivity2)
                // Example: a gain of 5 inserts "-volume-5" between the source base name and its
                // extension, so each gain maps to one fixed temp file, which lets the existence
                // check below act as a cache.
                val fileName = IOUtils.getFileName(originPathName, false) +
                        "-volume-${volumeGain}" +
                        IOUtils.getFileExtension(originPathName, true)
                val volumedFile = File(tempDir, fileName)
                outputPath = volumedFile.absolutePath

                // A cached render skips ffmpeg: the preview path is switched directly, and the
                // progress dialog built above is never shown.
                if (volumedFile.exists()) {
                    denoisePath = volumedFile.absolutePath
                    prepareAudio()
                }else{
                    progressDialog?.show()
                    XBFfmpegSDK
                        .getInstance()
                        .apply {
                            inputFile = File(originPathName)
                            outputFile = File(outputPath)
                            audioFormat = XBFfmpegSDK.getAudioFormat(originPathName)
                            callback = object : IFfmpegCallback {
                                override fun onSuccess(outputFile: File?) {
                                    Logger.d("CompareVolumeActivity2", "onSuccess() called; 剪辑成功")
                                    changeDenoisePath(outputPath!!)
                                    XBToast.makeToast(this@CompareVolumeActivity2, 0, UIUtils.getString(R.string.handle_finish)).show()
                                    dismissProgressDialog(progressDialog)
                                }

                                override fun onProgress(pts: Long) {
                                }

                                override fun onError(inputPath: String?, duration: Long,
                                                     progress: Int, error: Exception?) {
                                    Logger.d("CompareVolumeActivity2", "onSuccess() called; error = ${error?.localizedMessage}")
                                    val toast = UIUtils.getString(R.string.handle_failed)
                                    XBToast.makeToast(this@CompareVolumeActivity2, 0, toast).show()
                                    dismissProgressDialog(progressDialog)
                                }
                            }
                        }
                        .changeVolume(currentGian)
                }
            }
        })
        dialog.show()
    }

    override fun findViews() {
        super.findViews()

        volumeContainer = findViewById(R.id.rl_volume)
        volumeDbText = findViewById(R.id.tv_volume_db)
        allCheckBox = findViewById(R.id.cb_all)
        volumeContainer?.setOnClickListener(ActionClickListener(8, this))
        XBEventUtils.logAudioEdit("change_volume", "start")
    }

    /**
     * With the all box checked, the current block is updated from the preview and every other
     * block is re-rendered through doHandle. Otherwise only the current block is updated and the
     * activity finishes with doAll false, or simply finishes when the preview has no positive
     * duration.
     */
    override fun saveEditedAudio() {
        if (allCheckBox?.isChecked == true) {
            dismissProgressDialog(progressDialog)
            progressDialog = ProgressDialog(this@CompareVolumeActivity2,
                UIUtils.getString(R.string.handing_not_exit))
            progressDialog?.callback = CompareVolumeProgressCallback(this@CompareVolumeActivity2, 0)
            progressDialog?.show()
            pausePlayback()

            // A preview with zero duration leaves the current block unchanged, but the other
            // blocks are still processed.
            VideoDataUtils.getAudioInfo(outputPath)?.run {
                if (this.durationMs > 0L) {
                    updateAudioBlock(EditMainActivity.currentIndex, this)
                }
            }
            doHandle(0)
        } else {
            val audioInfo = VideoDataUtils.getAudioInfo(outputPath)
            if (audioInfo != null && audioInfo.durationMs > 0L) {
                updateAudioBlock(EditMainActivity.currentIndex, audioInfo)
                finishWithResult(false)
            } else {
                finish()
            }
        }
    }

    /**
     * Skips dismissal once the activity is finishing or destroyed and catches any throwable from
     * dismiss, so late ffmpeg callbacks can call it.
     */
    private fun dismissProgressDialog(dialog: ProgressDialog?) {
        if (!isFinishing && !isDestroyed && dialog != null && dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Processes blocks one after another: each render's onSuccess calls doHandle(position + 1), so
     * only one render runs at a time. Example with three blocks and currentIndex 1: block 0
     * renders, doHandle(1) skips to 2, block 2 renders, then doHandle(3) reaches the list size and
     * finishes with doAll true.
     */
    private fun doHandle(position: Int) {
        val audioInfo = EditMainActivity.pendingVideoInfo
        // 1. 处理完成的退出条件
        val audioBlockList = EditMainActivity.audioBlockList
        if (position < audioBlockList.size) {
            // The current block was already updated from the preview in saveEditedAudio, so it is
            // skipped instead of re-rendered.
            if (position == EditMainActivity.currentIndex) {
                Logger.d("CompareVolumeActivity2", "doHandle() " +
                        "position为当前处理的这个，break")
                doHandle(position + 1) // 递归调
                return
            }
            // 2. 开始没有处理完成，每个block单独处理
            val item = audioBlockList[position] as AudioBlockAdapter.AudioBlockBean
            val inputPath = item.audioInfo.filePath
            val tempDir = AudioFileUtil.getEditTempDir(this)
            val fileName = IOUtils.getFileName(inputPath, false) +
                    "-volume-${volumeGain}" +
                    IOUtils.getFileExtension(inputPath, true)
            val newFile = File(tempDir, fileName)
            // Unlike the preview, an existing file is not reused: the path goes through
            // IOUtils.getUniquePath, and the final name is captured for the success callback.
            val outputFileA = IOUtils.getUniquePath(newFile.absolutePath)

            XBFfmpegSDK
                .getInstance()
                .apply {
                    inputFile = File(inputPath)
                    outputFile = File(outputFileA)
                    audioFormat = XBFfmpegSDK.getAudioFormat(inputPath)
                    callback = object : IFfmpegCallback {
                        override fun onSuccess(outputFile: File?) {
                            Logger.d("CompareVolumeActivity2", "onSuccess() called; 剪辑成功")
                            // A missing or zero-length result leaves this block unchanged, yet the
                            // chain still moves on.
                            VideoDataUtils.getAudioInfo(outputFileA)?.run {
                                if (this.durationMs > 0L) {
                                    // 1. 判断生成的文件是否为空，生成失败，不处理，走后面流程；
                                    // 2. 不为空，更新audioBlock的数据，
                                    Logger.d("CompareVolumeActivity2", "onSuccess() 更新item")
                                    updateAudioBlock(position, this)
                                }
                            }
                            // 5. 进入下一个item处理
                            doHandle(position + 1) // 递归调
                        }

                        override fun onProgress(pts: Long) {
                        }

                        // No recursion happens here, so the remaining blocks are not processed, no
                        // result is set and the activity stays open.
                        override fun onError(inputPath: String?, duration: Long,
                                             progress: Int, error: Exception?) {
                            Logger.d("CompareVolumeActivity2", "onSuccess() called; error = ${error?.localizedMessage}")
                            val toast = UIUtils.getString(R.string.handle_failed)
                            XBToast.makeToast(this@CompareVolumeActivity2, 0, toast)
                                .show()
                            dismissProgressDialog(progressDialog)
                        }
                    }
                }
                .changeVolume(volumeGain)
            return
        } else {
            Logger.d("CompareVolumeActivity2", "doHandle() " +
                    "position处理完成")
            finishWithResult(true) // 递归出口，退出
            return
        }
    }

    /**
     * RESULT_OK with the edit type and doAll is set on the parent when this activity is embedded,
     * and on this activity in every case; doAll false means only the current block changed.
     */
    private fun finishWithResult(doAll: Boolean) {
        dismissProgressDialog(progressDialog)
        val intent = Intent()
        intent.putExtra("edit_audio_type", "type_change_volume")
        intent.putExtra("edit_audio_is_all", doAll)
        if (parent == null) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            parent.setResult(Activity.RESULT_OK, intent)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Positions outside the list are ignored; the block takes the new audio, its duration as
     * totalTime, and the gain current at call time.
     */
    private fun updateAudioBlock(position: Int, audioInfo: VideoInfo) {
        EditMainActivity.audioBlockList.run {
            if (position >= 0 && position < size) {
                (get(position) as AudioBlockAdapter.AudioBlockBean).run {
                    this.audioInfo = audioInfo
                    this.totalTime = audioInfo.durationMs
                    this.volumedB = volumeGain
                }
            }
        }
    }

    companion object
}
