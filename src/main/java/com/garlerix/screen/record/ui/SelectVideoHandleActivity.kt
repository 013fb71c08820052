/*
 * Previews the video handed in through the static videoInfo field, playing it in an XBSurfaceView
 * with a seek bar, elapsed and total time labels and a cover frame, and reports the result of an
 * ffmpeg job through TrySave1. onCreate finishes at once when videoInfo is null, so callers must
 * set it before starting this activity. The main-looper handler carries both player progress
 * updates and the three-second auto-hide of the file name and play bar;
 * showControlsAndScheduleHide re-arms that timer when playback starts and when a seek is released.
 * Clicks on back, ok, start, play and the root layout are all routed to
 * SelectVideoHandleClickListener with codes 0 to 4, and onDestroy stops and releases the player
 * and stops its timer task.
 */
package com.garlerix.screen.record.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.fragment.ToolsFragment
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File

class SelectVideoHandleActivity : BaseActivity() {
    companion object {
        const val TAG = "SelectVideoHandleActivity"

        /** 待处理的视频，需在打开页面前设置 */
        @JvmField
        var videoInfo: VideoInfo? = null

        /**
         * Skips dismissal once the activity is finishing or destroyed, because the dialog's window
         * may already be gone; any throw from dismiss itself is caught and printed so a callback
         * cannot crash on it.
         */
        @JvmStatic
        fun dismissDialog(doActivity: SelectVideoHandleActivity, dialog: ProgressDialog) {
            if (doActivity.isFinishing || doActivity.isDestroyed) return
            if (dialog.isShowing) {
                try {
                    dialog.dismiss()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    var rootLayout: RelativeLayout? = null
    var backView: ImageView? = null
    var okView: TextView? = null
    var videoView: XBSurfaceView? = null
    var playView: ImageView? = null
    var startView: ImageView? = null
    var coverView: ImageView? = null
    var startTimeView: TextView? = null
    var totalTimeView: TextView? = null
    var progressBar: SeekBar? = null
    var fileNameView: TextView? = null
    var bottomLayout: LinearLayout? = null
    val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one instance so that removeCallbacks in showControlsAndScheduleHide can find and
     * cancel the pending hide.
     */
    val hideControlsRunnable = Runnable {
        setControlsVisible(false)
    }

    /**
     * 显示控件，并在延时后隐藏
     */
    fun showControlsAndScheduleHide() {
        setControlsVisible(true)
        // Cancelling the pending hide first restarts the delay: a call made 2.5 s into a 3 s
        // window hides the controls 3 s after this call rather than 0.5 s later.
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, 3000L)
    }

    /**
     * 显示或隐藏文件名和底部播放条
     */
    fun setControlsVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar and name take no layout space.
        val visibility = if (visible) View.VISIBLE else View.GONE
        bottomLayout?.visibility = visibility
        fileNameView?.visibility = visibility
    }

    /**
     * Receives the outcome of an ffmpeg job and closes the progress dialog in every outcome;
     * onProgress is ignored, so the dialog shows no progress.
     */
    class TrySave1 constructor(val doActivity: SelectVideoHandleActivity, val dialog: ProgressDialog) : IFfmpegCallback {
        override fun onProgress(processedDuration: Long) {
        }

        override fun onSuccess(output: File?) {
            Logger.d(TAG, "onSuccess() called; 剪辑成功")
            // Success is judged by whether getAudioInfo returns info for the output path, not by
            // this callback alone; a null output passes a null path.
            val result = VideoDataUtils.getAudioInfo(output?.absolutePath)
            if (result != null) {
                XBToast.makeToast(doActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_finish)).show()
                dismissDialog(doActivity, dialog)
                // With both a picker tag and a listener set in ToolsFragment, the path goes back
                // to that listener and both are reset so a later job does not reuse them;
                // otherwise the result is shown in FinishActivity.
                if (ToolsFragment.pickerTag != null && ToolsFragment.pickerListener != null) {
                    ToolsFragment.pickerListener!!.onImported(ToolsFragment.pickerTag!!, result.filePath)
                    ToolsFragment.pickerTag = ""
                    ToolsFragment.pickerListener = null
                } else {
                    doActivity.startActivity(FinishActivity.createIntent(doActivity, result))
                }
                // The activity finishes only on success; on failure it stays open so the user can
                // try again.
                doActivity.finish()
            } else {
                XBToast.makeToast(doActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                dismissDialog(doActivity, dialog)
            }

        }

        override fun onError(logMessage: String?, errorCode: Long, rc: Int, e: Exception?) {
            // Errors only show a failure toast and dismiss the dialog; the activity stays open.
            Logger.d(TAG, "onSuccess() called; error = ${e?.localizedMessage}")
            XBToast.makeToast(doActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
            dismissDialog(doActivity, dialog)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_video_handle)
        if (videoInfo == null) {
            finish()
            return
        }

        // Pauses the shared PlayerManager playback before this preview is set up.
        PlayerManager.pausePlay()

        backView = findViewById<ImageView>(R.id.iv_back)
        okView = findViewById<TextView>(R.id.tv_ok)
        backView?.setOnClickListener(SelectVideoHandleClickListener(this, 0))

        okView?.setOnClickListener(SelectVideoHandleClickListener(this, 1))

        videoView = findViewById<XBSurfaceView>(R.id.sv_video)
        playView = findViewById<ImageView>(R.id.iv_play)
        startView = findViewById<ImageView>(R.id.iv_start)
        coverView = findViewById<ImageView>(R.id.iv_cover)
        startTimeView = findViewById<TextView>(R.id.tv_start_time)
        totalTimeView = findViewById<TextView>(R.id.tv_total_time)
        progressBar = findViewById<SeekBar>(R.id.sb_progress)
        bottomLayout = findViewById<LinearLayout>(R.id.ll_play_bar)
        fileNameView = findViewById<TextView>(R.id.tv_file_name)
        rootLayout = findViewById<RelativeLayout>(R.id.rl_player)

        fileNameView?.text = IOUtils.getFileName(videoInfo!!.filePath!!, true)
        videoView!!.setUrl(videoInfo!!.filePath)
        val framePath = videoInfo?.framePath
        // The cover is loaded only when a frame path exists, bypassing the memory cache while
        // still caching on disk.
        if (framePath != null) {
            Glide.with(this).load(File(framePath))
                .fitCenter()
                .centerInside()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coverView!!)
        }
        // Controls start visible and hide after three seconds unless something re-arms the timer.
        showControlsAndScheduleHide()

        startView?.setOnClickListener(SelectVideoHandleClickListener(this, 2))
        playView?.setOnClickListener(SelectVideoHandleClickListener(this, 3))
        videoView!!.setOnVideoPlayingListener(object :
            XBSurfaceView.OnVideoPlayingListener {

            override fun onProgress(progress: Int, total: Int) {
                // Posted to the main handler so each label and bar update runs on the main looper.
                handler.post(ProgressUpdateRunnable(this@SelectVideoHandleActivity, progress, total))
            }

            override fun onPlayEnd() {
                Logger.d(TAG, "onPlayOver() 播放结束")
                // Deselecting the play icon returns it to its paused look when playback ends.
                playView?.isSelected = false
            }

            override fun onVideoSize() {
            }

            override fun onDurationReady(duration: Int) {
                totalTimeView?.let {
                    val result = DateUtils.formatDuration(duration)
                    // TextUtils.isEmpty also covers null, so an empty or null duration string
                    // shows "00:00".
                    it.text = if (TextUtils.isEmpty(result)) "00:00" else result
                }
                // The bar's max equals the duration, so a bar position can be passed straight to
                // seekTo and formatDuration.
                if (progressBar != null) progressBar!!.max = duration
            }
            override fun onStart() {
                playView?.isSelected = true
                // 显示控件并设定显示时间
                showControlsAndScheduleHide()
            }
        })

        progressBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Seeking happens only when the drag is released; onProgressChanged is empty, so
                // the elapsed label also changes only here, and a failing seekTo is logged without
                // stopping the label update.
                val progress = seekBar!!.progress
                if (videoView != null) {
                    try {
                        videoView!!.mediaPlayer.seekTo(progress)
                    } catch (e: Throwable) {
                        Logger.e("XBSurfaceView", e.localizedMessage, e)
                    }
                }
                startTimeView?.let {
                    val result = DateUtils.formatDuration(progress)
                    it.text = if (TextUtils.isEmpty(result)) "00:00" else result
                }
                // 显示控件并设定显示时间
                showControlsAndScheduleHide()
            }
        })

        rootLayout?.setOnClickListener(SelectVideoHandleClickListener(this, 4))
        // Called last, after every listener is attached, so onDurationReady and onStart find their
        // listener in place.
        videoView!!.prepareVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // If videoView is null the !! throws and the outer catch skips all cleanup; stop has
            // its own try so a failing stop still reaches release.
            val view = videoView!!
            try {
                view.mediaPlayer.stop()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            view.mediaPlayer.release()
            view.timerTask.stop()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
