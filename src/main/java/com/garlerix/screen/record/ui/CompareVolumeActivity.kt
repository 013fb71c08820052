/*
 * Runs the volume step of the audio editor. On data load it pauses playback and opens a gain
 * dialog, and each chosen gain updates the dB label and produces an output file in the edit temp
 * directory. An existing file for the same source and gain is loaded directly through denoisePath
 * and prepareMedia. Otherwise the XBFfmpegSDK instance is configured and changeVolume is started.
 * ChangeVolumeCallback then points playback at the new file on success, shows a toast with the
 * outcome and dismisses the progress dialog.
 */
package com.garlerix.screen.record.ui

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
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.ui.dialog.IVolumeGainCallback
import com.garlerix.screen.record.ui.dialog.VolumeGainDialog2
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

class CompareVolumeActivity : BaseCompareActivity() {

    companion object {
        const val DEFAULT_POSITION = 0
    }

    private var rlVolume: RelativeLayout? = null

    private var tvVolumeDb: TextView? = null

    /**
     * Last chosen gain and the value the dialog opens with; it is 0 until the dialog reports a
     * value.
     */
    internal var volumeGain: Int = 0


    override fun getLayoutId(): Int {
        return R.layout.activity_compare_volume
    }

    override fun initView() {
        super.initView()
        rlVolume = findViewById(R.id.rl_volume)
        tvVolumeDb = findViewById(R.id.tv_volume_db)

        rlVolume?.let {
            it.setOnClickListener(ActionClickListener(7, this))
        }

        XBEventUtils.logAudioEdit("change_volume", "start")
    }


    /**
     * The dialog opens on every data load, with playback paused first so it does not continue
     * behind the dialog.
     */
    override fun initData() {
        super.initData()
        pausePlayback()
        VolumeGainDialog2(
            this@CompareVolumeActivity,
            volumeGain,
            VolumeGainChangeCallback(this@CompareVolumeActivity)
        ).show()
    }



    internal class VolumeGainChangeCallback(private val activity: CompareVolumeActivity) :
        IVolumeGainCallback {
        /**
         * Stores the gain, formats it into the label, then either reuses or creates the adjusted
         * file.
         */
        override fun onVolumeGainChanged(gain: Int) {
            activity.volumeGain = gain
            
            with(activity.tvVolumeDb) {
                if (this != null) {
                    val str = UIUtils.getString(R.string.audio_volume_format)
                    this.text = String.format(str, gain)
                }
            }

            // 显示音量处理progress dialog
            // 准备处理
           val gain = activity.volumeGain

            val text = UIUtils.getString(R.string.handing_not_exit)
            // The dialog is only shown when new processing starts, and it is handed to
            // ChangeVolumeCallback so that callback can dismiss it.
            val progressDialog = ProgressDialog(activity, text)
            progressDialog.callback = ExitCheckCallback(progressDialog, 11)

            activity.pausePlayback()
            val cacheDir = AudioFileUtil.getEditTempDir(activity)

            // The name joins the origin base name, -volume-, the gain and the origin extension
            // text. Gain 5 therefore yields the base name plus -volume-5 plus that extension,
            // giving one file per gain.
            val deleteFilePath = IOUtils.getFileName(BaseCompareActivity.originPathName, false) + "-volume-" + activity.volumeGain + IOUtils.getFileExtension(BaseCompareActivity.originPathName, true)

            val cacheFile = File(cacheDir, deleteFilePath)
            if (cacheFile.exists()) {
                activity.denoisePath = cacheFile.absolutePath
                activity.prepareMedia()
            } else {
                val outPath = cacheFile.absolutePath

                progressDialog.show()


                // The instance from getInstance is given input, output, format and callback on
                // each run before changeVolume is called.
                val sdk = XBFfmpegSDK.getInstance()
                sdk.inputFile = File(BaseCompareActivity.originPathName)
                sdk.outputFile = File(outPath)
                sdk.audioFormat = XBFfmpegSDK.getAudioFormat(BaseCompareActivity.originPathName)
                sdk.callback = ChangeVolumeCallback(activity, outPath, progressDialog)
                sdk.changeVolume(gain)
            }
        }
    }


    /**
     * Handles the outcome of a volume run; progress updates are ignored.
     */
    private class ChangeVolumeCallback(private val activity: CompareVolumeActivity, private val outputPath: String, private val progressDialog: ProgressDialog) : IFfmpegCallback {
            override fun onProgress(progress: Long) {
            }

            /**
             * Playback switches to the output before the finishing check, and the dialog is
             * dismissed only while the activity is still alive.
             */
            override fun onSuccess(inputFile: File?) {
                Logger.d("CompareVolumeActivity", "onSuccess() called; 剪辑成功")
                activity.denoisePath = outputPath
                activity.prepareMedia()

                XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_finish)).show()

                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }

                if (progressDialog.isShowing == true) {
                    try {
                        progressDialog.dismiss()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }

            /**
             * On failure denoisePath is left as it was, so playback keeps its previous source. A
             * toast reports the failure and the dialog is dismissed if the activity is still
             * alive.
             */
            override fun onError(inputFile: String?, duration: Long, errorCode: Int, e: Exception?) {
                Logger.d("CompareVolumeActivity", "onSuccess() called; error = ${e?.localizedMessage}")
                XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()

                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }

                if (progressDialog.isShowing == true) {
                    try {
                        progressDialog.dismiss()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
}
