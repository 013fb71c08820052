/*
 * Builds a denoised copy of originPathName at a chosen strength and hands it to the base
 * comparison screen through prepareMedia. The level starts at 3; initData labels that default and
 * runs the first pass, and DenoiseOptionCallback reruns with each new choice. Outputs are cached
 * in the edit temp dir under a name that contains the level, so picking a level again reuses its
 * file. Level 100 uses RNNoise; the other levels go to WebRTC with the level as a parameter.
 * Results come back as runnables posted to mainHandler.
 */
package com.garlerix.screen.record.ui

import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.motion.widget.KindDispatchRunnable
import androidx.room.TaskDispatchRunnable
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.listener.IProcessListener
import com.garlerix.screen.record.editor.AudioEditSDK
import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback
import com.garlerix.screen.record.ui.dialog.CommonOptionDialog
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

class CompareDenoiseActivity : BaseCompareActivity() {

    private var denoiseTypeLayout: RelativeLayout? = null
    private var denoiseTypeView: TextView? = null

    // 降噪参数
    private var denoiseLevel: Int = 3

    override fun getLayoutId(): Int {
        return R.layout.activity_denoise_compare
    }

    /**
     * Labels the row with the title of option id 3, which matches the initial denoiseLevel, then
     * starts the first denoise pass.
     */
    override fun initData() {
        super.initData()
        XBEventUtils.logAudioEdit("denoise", "start")
        denoiseTypeView?.let {
            for (item in denoiseOptions) {
                if (item.id == 3) {
                    it.text = item.title
                    break
                }
            }
        }
        denoiseAudio(denoiseLevel)
    }

    override fun initView() {
        super.initView()
        denoiseTypeLayout = findViewById(R.id.rl_denoise_type)
        denoiseTypeView = findViewById(R.id.tv_denoise_type)
        // Writes the current level into the static dialog data so the option dialog marks it as
        // selected.
        denoiseDialogData.selectedValue = denoiseLevel
        denoiseTypeLayout?.let {
            // A tap on the type row goes to ActionClickListener with code 3.
            it.setOnClickListener(
                ActionClickListener(3, this)
            )
        }
    }

    private fun denoiseAudio(level: Int) {
        // Without videoInfo, the method only shows a toast; playback is not paused and nothing is
        // generated.
        if (videoInfo == null) {
            XBToast.makeToast(
                this,
                Toast.LENGTH_SHORT,
                UIUtils.getString(R.string.filer_error_not_handle)
            ).show()
            return
        }
        val denosing = UIUtils.getString(R.string.denoise_handing)
        val denosingDialog = ProgressDialog(this, denosing)
        denosingDialog.callback = ExitCheckCallback(denosingDialog, 9)

        // Playback pauses before the denoised file is loaded or generated; prepareMedia sets the
        // players up again.
        pausePlayback()

        val activity = this

        val outputDir = AudioFileUtil.getEditTempDir(this)

        // For example, "talk.wav" at level 2 gives "talk-deoise-2" followed by the extension from
        // getFileExtension.
        val fileName = IOUtils.getFileName(originPathName, false) +
                "-deoise-" + level + IOUtils.getFileExtension(originPathName, true)

        val denoiseFile = File(outputDir, fileName)
        // An existing file for this level is reused without running the denoiser again, and no
        // progress dialog is shown.
        if (denoiseFile.exists()) {
            // 本来已存在的文件直接播放
            val denoisePath = denoiseFile.absolutePath
            denoisePath?.let {
                // Stores the path in the inherited denoisePath field before prepareMedia runs.
                denoisePath.also { this.denoisePath = it }
            }
            prepareMedia()
        } else {
            val denoisePath = denoiseFile.absolutePath
            denosingDialog.show()
            val processListener = object : IProcessListener {
                public override fun onError(
                    errorCode: Int,
                    errorMsg: String
                ) {
                    Logger.d(
                        "CompareDenoiseActivity",
                        "processError() code = $errorCode, msg = $errorMsg"
                    )
                    // Both outcomes are posted to mainHandler, which moves the dialog and UI work
                    // onto that handler's thread. Errors use code 8 with the dialog; completion
                    // uses code 6 with the dialog and output path.
                    mainHandler.post(
                        KindDispatchRunnable(8, activity, denosingDialog)
                    )
                }

                public override fun onComplete() {
                    Logger.d("CompareDenoiseActivity", "processFinish()")
                    mainHandler.post(
                        TaskDispatchRunnable(
                            activity,
                            denosingDialog,
                            denoisePath,
                            6
                        )
                    )
                }
            }
            // The original's audio format is passed to both engines; a null format throws at the
            // !! below.
            val originProps = XBFfmpegSDK.getAudioFormat(originPathName)
            // Only level 100 selects RNNoise, which also receives the video width and height;
            // every other level is passed to WebRTC.
            if (level == 100) {

                //--------------------------
                // 开始语音降噪处理
                //--------------------------
                AudioEditSDK.denoiseWithRnnoise(
                    originPathName!!,
                    denoisePath!!, originProps!!,
                    videoInfo!!.width, videoInfo!!.height, processListener
                )
            } else {

                //--------------------------
                // 开始降噪处理
                //--------------------------
                AudioEditSDK.denoiseWithWebRtc(
                    originPathName!!,
                    denoisePath!!,
                    originProps!!,
                    level, processListener
                )
            }
        }
    }

    /**
     * A null selection is ignored. Otherwise it stores the new level, updates the shared dialog
     * selection and the label, and reruns denoiseAudio, which reuses the cached file for a level
     * already generated.
     */
    class DenoiseOptionCallback(private val activity: CompareDenoiseActivity) :
        IOptionDialogCallback<Any?> {
        public override fun onOptionSelected(item: ItemCore<*>?) {
            if (item != null) {
                activity.denoiseLevel = item.id
                // 更新选中项
                denoiseDialogData.selectedValue = activity.denoiseLevel
                activity.denoiseTypeView?.let {
                    it.text = item.title
                }
                activity.denoiseAudio(activity.denoiseLevel)
            }
        }
    }

    companion object {
        @JvmField
        val denoiseOptions = LinkedHashSet<ItemCore<Int>>().apply {
            add(
                ItemCore(
                    id = 1,
                    value = 1,
                    title = UIUtils.getString(R.string.denoise_type_weak),
                    desc = UIUtils.getString(R.string.denoise_type_weak_tips)
                )
            )
            add(
                ItemCore(
                    id = 2,
                    value = 2,
                    title = UIUtils.getString(R.string.denoise_type_basic),
                    desc = UIUtils.getString(R.string.denoise_type_basic_tips)
                )
            )
            add(
                ItemCore(
                    id = 3,
                    value = 3,
                    title = UIUtils.getString(R.string.denoise_type_high),
                    desc = UIUtils.getString(R.string.denoise_type_high_tips)
                )
            )
            add(
                ItemCore(
                    id = 100,
                    value = 100,
                    title = UIUtils.getString(R.string.denoise_type_super),
                    desc = UIUtils.getString(R.string.denoise_type_super_tips)
                )
            )
        }
        /**
         * Static, so selectedValue changes made by one screen remain when the next one opens; the
         * default selection is 3.
         */
        internal val denoiseDialogData: CommonOptionDialog.CommonData<Int> =
            CommonOptionDialog.CommonData(
                UIUtils.getString(R.string.denoise_type_title),
                denoiseOptions, 3
            )
    }
}
