/*
 * Trims a single audio file. The screen plays the file through PlayerManager, draws its waveform
 * in an AudioWaveEditView with a movable cut range, and hands the chosen range to XBFfmpegSDK to
 * write a new file. onCreate takes the file from the companion's pendingVideoInfo and wires the
 * controls, then calls initWaveView and initAudioPlayer. Player callbacks drive the rest: PREPARED
 * loads waveform frames, and PLAYING keeps the waveform playhead within 500 ms of the player. Seek
 * bar drags, waveform drags and bookmark clicks all seek through seekTo4, and onSeekComplete
 * resumes playback if it was running before the seek. Speed, loop mode, play list and waveform
 * cache live in the companion object, so every instance and every launch of the screen shares
 * them.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.database.AudioDatabaseManager
import com.dream.era.media.database.Bookmark
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.dream.era.media.waveview.AudioWaveEditView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.FrameArrayData
import com.dream.era.media.waveview.ILoadFrameListener
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.editor.EditTempFileHelper
import com.garlerix.screen.record.event.UpdateVideoEvent
import com.garlerix.screen.record.player.IPlayAudioListener
import com.garlerix.screen.record.player.LoopModel
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.player.PlayerParams
import com.garlerix.screen.record.player.PlayerStatus
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.adapter.BookmarkAdapter
import com.garlerix.screen.record.ui.dialog.BookmarkListDialog
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EditAudioActivity22 : BaseActivity(), IPlayAudioListener {

    @JvmField
    var backView: ImageView? = null

    @JvmField
    var titleText: TextView? = null

    @JvmField
    var audioInfoText: TextView? = null

    @JvmField
    var startTimeText: TextView? = null

    @JvmField
    var endTimeText: TextView? = null

    @JvmField
    var progressBar: SeekBar? = null

    @JvmField
    var skipPreText: TextView? = null

    @JvmField
    var skipNextText: TextView? = null

    @JvmField
    var playView: ImageView? = null

    @JvmField
    var playLayout: LinearLayout? = null

    @JvmField
    var cutDeleteText: TextView? = null

    @JvmField
    var cutSaveText: TextView? = null

    /**
     * Set in onCreate from pendingVideoInfo, then replaced on PREPARED by the item the player
     * reports. Volatile because the wave loader callback and the GlobalScope bookmark lookup also
     * read it.
     */
    @Volatile
    @JvmField
    var videoInfo: VideoInfo? = null

    @JvmField
    var speedLayout: LinearLayout? = null

    @JvmField
    var speedText: TextView? = null

    @JvmField
    var loopModelView: ImageView? = null

    @JvmField
    var prevImage: ImageView? = null

    @JvmField
    var nextImage: ImageView? = null

    @JvmField
    var waveView: AudioWaveEditView? = null
    @JvmField
    var cutStartMinusView: ImageView? = null
    @JvmField
    var cutStartPlusView: ImageView? = null
    @JvmField
    var cutEndMinusView: ImageView? = null
    @JvmField
    var cutEndPlusView: ImageView? = null

    @JvmField
    var decreaseSpeedView: ImageView? = null

    @JvmField
    var increaseSpeedView: ImageView? = null

    @JvmField
    var cutStartTimeText: TextView? = null

    @JvmField
    var cutDurationText: TextView? = null

    /**
     * Path of the file the last export writes to. The save button builds it from the source path
     * with "-edit" appended, and cutAudioSegment builds it in the edit temp directory.
     */
    @JvmField
    var cutOutputPath: String? = null

    /**
     * Becomes true only at the end of resetWaveFrames. Until then the pause, play and position
     * helpers return without touching the view.
     */
    @Volatile
    @JvmField
    var waveInitialized: Boolean = false

    /**
     * Recorded by seekTo4 as whether the player was playing when the seek began. onSeekComplete
     * reads it and clears it to decide whether to resume.
     */
    @Volatile
    @JvmField
    var resumeAfterSeek: Boolean = false

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While it is set, the seek bar drives
     * the waveform position, and the PLAYING callback does no resync.
     */
    @Volatile
    @JvmField
    var isSeekDragging: Boolean = false

    /**
     * The same list object is handed to the waveform through setMarkList. Removing an item here
     * (as onDeleted does) therefore changes what the view draws on its next invalidate.
     */
    @JvmField
    val bookmarks: ArrayList<Bookmark> = ArrayList<Bookmark>()
    /**
     * Main-thread handler. It receives the waveform load result and queues the repeat steps for
     * the cut-time buttons.
     */
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * adjustCutTimeRepeatedly only steps and reschedules itself while this is true. Clearing it
     * ends the loop at the next tick.
     */
    @JvmField
    var isRepeating: Boolean = false
    /**
     * Time of the last PLAYING resync check. It is used to allow at most one check per 500 ms.
     */
    @Volatile
    @JvmField
    var lastOffsetTime: Long = 0
    /**
     * Delay in ms before the next repeat step. It starts at 100 and shrinks by 3 per step, down to
     * a floor of 10.
     */
    @JvmField
    var repeatDelay: Long = 100
    /**
     * The pending step is kept so it can be removed before the next one is posted. This leaves at
     * most one step queued on the handler.
     */
    private var repeatRunnable: Runnable? = null

    @JvmField
    var cutEndTimeText: TextView? = null
    @JvmField
    var bookmarkListView: ImageView? = null
    @JvmField
    var saveView: ImageView? = null

    /**
     * Cancels the waveform's play animator, but only if the view reports that it is playing.
     * Before the waveform is initialized this does nothing.
     */
    @Synchronized fun pauseWaveView10() {
        Logger.d("EditAudioActivity22", "pauseWaveView() called;")
        if (!waveInitialized) {
            Logger.d("EditAudioActivity22", "pauseWaveView() 没初始化完成，return")
            return
        }
        if (waveView!!.isPlaying()) {
            waveView!!.playAnimator?.cancel()
        }
    }

    /**
     * Starts the waveform animation at the shared playSpeed only when it is not already running,
     * so repeated PLAYING callbacks do not restart it.
     */
    @Synchronized fun playWaveView10() {
        Logger.d("EditAudioActivity22", "playWaveView() called;")
        if (!waveInitialized) {
            Logger.d("EditAudioActivity22", "playWaveView() 没初始化完成，return")
            return
        }
        if (!waveView!!.isPlaying()) {
            waveView!!.startPlay(playSpeed)
        }
    }

    /**
     * Loads a new set of frames into the waveform. With reverse true, the previous scale and cut
     * range are kept, which is how real frames replace the placeholder without losing the user's
     * selection. With reverse false, the scale goes to its minimum and the cut range to the whole
     * file.
     */
    @Synchronized fun resetWaveFrames(frameArray: FrameArray, audioDurationMs: Long, reverse: Boolean) {
        Logger.d("EditAudioActivity22", "resetWaveFrames() called;")
        pauseWaveView10();
        // These are captured before the view is cleared so that the reverse branch can put them
        // back afterwards.
        val startTime = waveView!!.cutStartTime
        val endTime = waveView!!.cutEndTime
        val scale = waveView!!.scaleFactor

        // Bookmarks are fetched off the main thread and swapped into the shared list on Main. The
        // marks may therefore appear after the frames below have been drawn.
        GlobalScope.launch {
            val list = AudioDatabaseManager.getBookmarkListByPathName(videoInfo!!.filePath)
            withContext(Dispatchers.Main) {
                bookmarks.clear();
                if (list != null && !list.isEmpty()) {
                    bookmarks.addAll(list)
                }
                waveView?.setMarkList(bookmarks)
            }
        }


        waveView!!.clear()
        waveView!!.frameArray.insertNewFrames(frameArray.frames)
        // The duration is added to totalDurationMs, not assigned to it.
        waveView!!.totalDurationMs += audioDurationMs
        waveView!!.setWaveScaleAutoMin(audioDurationMs)
        if (reverse) {
            waveView?.setWaveScale(scale)
            waveView?.setCutRange(startTime, endTime)
        }else {
            waveView?.let { it.setWaveScale(it.minScale) }
            waveView?.setCutRange(0, audioDurationMs)
        }
        // Set only after the frames and the cut range are in place, so the guarded helpers never
        // run against an empty view.
        waveInitialized = true

        // If playback began before the frames were ready, the PLAYING callback returned early.
        // Here the playhead is moved to the player's position and the animation is started.
        if (PlayerManager.isPlaying()) {
            Logger.d("EditAudioActivity22", "amplituda.processAudio 初始化完成，已经开始播放了，进行播放");
            setWaveViewPosition11(PlayerManager.getPositionMs().toLong())
            playWaveView10()
        }
    }


    /**
     * Fills the waveform for the current file. Frames found in waveCache are shown directly.
     * Otherwise a flat placeholder of one zero frame per 40 ms is shown first (a 10,000 ms file
     * gives 250 frames), and the real frames are loaded asynchronously and swapped in.
     */
    fun handleWaveData3() {
        Logger.d("EditAudioActivity22", "handleWaveData() called;")
        val frameArray = WaveViewUtils.findFrameArray(videoInfo!!.filePath, waveCache)
        if (frameArray != null && frameArray.frames.size > 0) {
            Logger.d("EditAudioActivity22", "frameArray() 有缓存数据，直接更新显示")
            resetWaveFrames(frameArray, videoInfo!!.durationMs, false)
        } else {
            Logger.d("EditAudioActivity22", "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据")
            pauseWaveView10()
            waveView!!.clear()
            val fa = FrameArray()
            val fastFrameCount = (videoInfo!!.durationMs / 40).toInt()
            fa.addFrames(Array(fastFrameCount) { 0f })
            resetWaveFrames(fa, videoInfo!!.durationMs, false)

            // 40 ms per frame matches the placeholder. The result is posted to the main handler
            // and dropped if the player has moved to a different file by then. reverse is true so
            // the user's scale and cut range survive the swap.
            WaveViewUtils.loadFrameArray2(this, videoInfo!!.filePath, videoInfo!!.durationMs, 40, object : ILoadFrameListener {
                override fun onLoadSuccess(path: String, frameArray: FrameArray) {
                    Logger.d("EditAudioActivity22", "onSuccess() called;")
                    handler.post {
                        if (path == videoInfo?.filePath) {
                            resetWaveFrames(frameArray, videoInfo!!.durationMs, true)
                        }
                    }
                }
                // On a load error only a log entry is written, and the flat placeholder stays on
                // screen.
                override fun onLoadError(code: Int, message: String) {
                    Logger.d("EditAudioActivity22", "onError() called; code = $code, msg = $message")
                }
            })
        }
    }


    /**
     * Does nothing until the waveform has frames.
     */
    @Synchronized fun setWaveViewPosition11(position: Long) {
        Logger.d("EditAudioActivity22", "setWaveViewPosition() called;")
        if (!waveInitialized) {
            Logger.d("EditAudioActivity22", "setWaveViewPosition() 没初始化完成，return")
            return
        }
        waveView!!.setCurrentPosition(position)
    }

    /**
     * The first half of a seek. It remembers whether to resume, pauses the player and the
     * animation, and asks the player to seek. onSeekComplete then updates the views and resumes
     * playback if needed.
     */
    fun seekTo4(position: Int) {
        resumeAfterSeek = PlayerManager.isPlaying()
        if (PlayerManager.isPlaying()) {
            PlayerManager.pausePlay()
        }
        pauseWaveView10()

        PlayerManager.seekTo(position)
    }


    // 重复调整剪辑起止时间，间隔逐渐缩短
    fun adjustCutTimeRepeatedly(action: String) {
        // Each call makes one step and schedules the next, which gives the speed-up while a cut
        // button is held. The delay runs 100, 97, 94 … and reaches the 10 ms floor after 30 steps.
        // An unknown action string changes nothing but still reschedules.
        if (isRepeating) {
            when (action) {
                "minusCutEndTime" -> waveView?.minusCutEndTime()
                "minusCutStartTime" -> waveView?.minusCutStartTime()
                "plusCutEndTime" -> waveView?.plusCutEndTime()
                "plusCutStartTime" -> waveView?.plusCutStartTime()
            }
            if (repeatDelay > 10) {
                repeatDelay -= 3;
            }
            // This clamp catches values that step past 10 without landing on it, for example 11
            // becoming 8.
            if (repeatDelay < 10) {
                repeatDelay = 10
            }
            // Cancels any step still queued so that two loops never run at once.
            repeatRunnable?.let { handler.removeCallbacks(it) }
            val next = Runnable { adjustCutTimeRepeatedly(action) }
            repeatRunnable = next
            handler.postDelayed(next, repeatDelay)
        }
    }

    /**
     * Binds the views and click handlers, then takes the file from pendingVideoInfo. If there is
     * no file, a toast is shown and the screen finishes. Otherwise the waveform and the player are
     * started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_audio2)


        // Registration is needed for onUpdateVideoInfo and is undone in onDestroy.
        EventBus.getDefault().register(this)
        // Leftover edit temp files are cleared only outside result mode.
        if (!isResultMode) {
            EditTempFileHelper.clearTempFiles(this)
        }


        backView = findViewById(R.id.iv_back)
        titleText = findViewById(R.id.tv_title)
        audioInfoText = findViewById(R.id.tv_audio_info)
        startTimeText = findViewById(R.id.tv_start_time)
        endTimeText = findViewById(R.id.tv_end_time)
        progressBar = findViewById<SeekBar>(R.id.sb_progress)
        skipPreText = findViewById<TextView>(R.id.tv_skip_pre)
        skipNextText = findViewById<TextView>(R.id.tv_skip_next)
        playLayout = findViewById(R.id.rl_play)
        playView = findViewById(R.id.iv_play)
        speedLayout = findViewById(R.id.ll_speed)
        speedText = findViewById<TextView>(R.id.tv_speed)
        loopModelView = findViewById(R.id.iv_loop_model)
        prevImage = findViewById(R.id.iv_pre)
        nextImage = findViewById(R.id.iv_next)


        decreaseSpeedView = findViewById(R.id.iv_decrease)
        increaseSpeedView = findViewById(R.id.iv_increase)


        // 波形初始化
        waveView = findViewById(R.id.waveview)
        cutStartMinusView = findViewById(R.id.iv_start_time_minus)
        cutStartPlusView = findViewById(R.id.iv_start_time_plus)
        cutEndMinusView = findViewById(R.id.iv_end_time_minus)
        cutEndPlusView = findViewById(R.id.iv_end_time_plus)
        cutStartTimeText = findViewById(R.id.tv_cut_start_time)
        cutEndTimeText = findViewById(R.id.tv_cut_end_time)
        cutDurationText = findViewById(R.id.tv_cut_duration)
        bookmarkListView = findViewById(R.id.iv_bookmark_list)
        saveView = findViewById(R.id.iv_save)
        cutDeleteText = findViewById(R.id.tv_cut_delete)
        cutSaveText = findViewById(R.id.tv_cut_save)

        // Exports the current cut range at the current playSpeed. Playback is paused and a
        // progress dialog is shown. The output goes next to the source with "-edit" appended, and
        // on success the screen finishes through finishEdit.
        saveView?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                stopPlaybackForCut(this@EditAudioActivity22)
                val audioDialog = ProgressDialog(
                    this@EditAudioActivity22,
                    UIUtils.getString(R.string.handing_not_exit)
                )
                audioDialog.callback = EditAudioProgressListener(this@EditAudioActivity22, 1)
                audioDialog.show()
                cutOutputPath = IOUtils.appendSuffix(videoInfo!!.filePath, "-edit")
                val startTime = System.currentTimeMillis()
                val sdk = XBFfmpegSDK.getInstance()
                sdk.inputFile = File(videoInfo!!.filePath)
                sdk.outputFile = File(cutOutputPath)
                sdk.mediaInfo = XBFfmpegSDK.getMediaInfo(videoInfo!!.filePath)
                sdk.callback = object : IFfmpegCallback {
                    override fun onSuccess(file: File?) {
                        Logger.d("EditAudioActivity22", "onSuccess() called; 剪辑成功;")
                        Logger.d(
                            "EditAudioActivity22",
                            "tryCutAudio2() 耗时：" + (System.currentTimeMillis() - startTime)
                        );
                        val newAudioInfo: VideoInfo? = VideoDataUtils.getAudioInfo(file?.absolutePath)
                        // playSpeed is shared in the companion object, so the player is set back
                        // to 1x before leaving the screen.
                        setPlaybackSpeed(1F)
                        if (newAudioInfo != null) {
                            XBToast.makeToast(
                                this@EditAudioActivity22,
                                0,
                                UIUtils.getString(R.string.edit_audio_success)
                            ).show()
                            finishEdit(this@EditAudioActivity22, newAudioInfo)
                        } else { // 失败
                            XBToast.makeToast(
                                this@EditAudioActivity22,
                                0,
                                UIUtils.getString(R.string.edit_audio_failed)
                            ).show()
                        }
                        // The dialog is dismissed on both the success and the failure path.
                        dismissDialogIfAlive(this@EditAudioActivity22, audioDialog)
                    }

                    override fun onProgress(progress: Long) {}

                    override fun onError(s: String?, i: Long, type: Int, e: Exception?) {
                        Logger.d("EditAudioActivity22", "onSuccess() called; 剪辑成功")
                        XBToast.makeToast(
                            this@EditAudioActivity22,
                            0,
                            UIUtils.getString(R.string.edit_audio_failed)
                        ).show()
                        dismissDialogIfAlive(this@EditAudioActivity22, audioDialog)
                    }
                }
                sdk.cutAudioWithSpeed(waveView!!.cutStartTime, playSpeed, waveView!!.cutEndTime)
            }
        })

        // Resets the player speed to 1x before finishing, because the speed is held at class
        // level.
        backView?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                setPlaybackSpeed(1F)
                finish()
            }
        })

        // Opens the bookmark list for this file. A rename only redraws the waveform, a delete also
        // removes the item from the shared bookmarks list, and a click seeks to the bookmark's
        // position.
        bookmarkListView?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                Logger.d("EditAudioActivity22", "doClick() 展开书签");
                val listener = object : BookmarkAdapter.OnItemClickListener {
                    override fun onRenamed(itemData: Bookmark) {
                        Logger.d("EditAudioActivity22", "onChangeBookmark() called;")
                        waveView?.postInvalidate();
                    }

                    override fun onDeleted(itemData: Bookmark) {
                        Logger.d("EditAudioActivity22", "onDeleteBookmark() called;")
                        bookmarks.remove(itemData)
                        waveView?.postInvalidate();
                    }

                    override fun onClicked(itemData: Bookmark) {
                        Logger.d("EditAudioActivity22", "onItemClick() mark点击了；跳转到标签位置")
                        seekTo4(itemData.positionMs.toInt());
                    }
                }
                BookmarkListDialog(this@EditAudioActivity22, videoInfo!!.filePath, listener).show()
            }
        })

        loopModelView?.setOnClickListener(PlayerControlClickListener(4))

        speedLayout?.setOnClickListener(
            EditAudioControlClickListener(
                this@EditAudioActivity22,
                0
            )
        )
        skipPreText?.setOnClickListener(
            EditAudioControlClickListener(
                this@EditAudioActivity22,
                1
            )
        )
        skipNextText?.setOnClickListener(
            EditAudioControlClickListener(
                this@EditAudioActivity22,
                2
            )
        )
        prevImage?.setOnClickListener(EditAudioControlClickListener(this@EditAudioActivity22, 3))
        nextImage?.setOnClickListener(EditAudioControlClickListener(this@EditAudioActivity22, 4))
        cutDeleteText?.setOnClickListener(
            EditAudioControlClickListener(
                this@EditAudioActivity22,
                5
            )
        )
        cutSaveText?.setOnClickListener(EditAudioControlClickListener(this@EditAudioActivity22, 6))
        decreaseSpeedView?.setOnClickListener(
            EditAudioControlClickListener(
                this@EditAudioActivity22,
                7
            )
        )
        increaseSpeedView?.setOnClickListener(
            EditAudioControlClickListener(
                this@EditAudioActivity22,
                8
            )
        )


        // Only the presence of the intent is checked. The file itself comes from the static
        // pendingVideoInfo, and when that is null the screen shows an error toast and finishes.
        val intent = intent
        if (intent != null) {
            videoInfo = pendingVideoInfo
            if (videoInfo != null) {
                XBEventUtils.logAudioEdit("cut", "start");
                playSpeed = 1.0F
                // The shared play list is reduced to this one file.
                playList.clear()
                playList.add(videoInfo!!)
                titleText?.text = videoInfo?.title
                audioInfoText!!.text = VideoDataUtils.formatAudioInfo(videoInfo)
                // Seek bar progress is in milliseconds, because PREPARED sets its max to the
                // player duration.
                progressBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        val position: Int = seekBar.progress
                        startTimeText!!.text = DateUtils.formatDuration(position.toLong())
                        // Only a user drag moves the waveform from here. Progress set by the
                        // PLAYING and seek callbacks does not.
                        if (isSeekDragging) {
                            Logger.d(
                                "EditAudioActivity22",
                                "onProgressChanged() called; 为手动拖动 seeBar 进行中 position = " + seekBar.progress
                            )
                            setWaveViewPosition11(seekBar.progress.toLong())
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        Logger.d(
                            "EditAudioActivity22",
                            "onStartTrackingTouch() called; 开始触发拖动 position = " + seekBar.progress
                        )
                        isSeekDragging = true
                        pauseWaveView10()
                    }

                    // Releasing the bar performs the real seek. Clearing the flag first lets the
                    // PLAYING callback resync again afterwards.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        Logger.d(
                            "EditAudioActivity22",
                            "onStopTrackingTouch() called; 拖动 seekbar结束 position = " + seekBar.progress
                        )
                        isSeekDragging = false
                        seekTo4(seekBar.progress)
                        startTimeText!!.text = DateUtils.formatDuration(seekBar.progress.toLong())
                    }
                })
                playLayout!!.setOnClickListener(
                    EditAudioControlClickListener(
                        this@EditAudioActivity22,
                        9
                    )
                )


                // 如果正在播放，也需要同步过来
                if (PlayerManager.isPlaying() && PlayerManager.getCurVideoInfo() == videoInfo) {
                    Logger.d("EditAudioActivity22", "已经在播放中，且播放为当前音频");
                    playSpeed = PlayerManager.getParams()?.speed ?: 1f
                    loopModel = PlayerManager.getParams()?.loopModel ?: LoopModel.NONE
                } else {
                    playSpeed = 1.0F
                    loopModel = LoopModel.NONE
                }
                updateSpeedView()
                updateLoopModelView(false)
                // initWaveView runs before initAudioPlayer, so its "already playing this file"
                // check still sees the earlier playback state before startPlay changes it.
                initWaveView()
                initAudioPlayer()
                return
            }
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.file_error_not_play)).show()
        }
        finish()
    }

    /**
     * Only loads the waveform here when the player is already on this file. Otherwise
     * PREPARED loads it.
     */
    fun initWaveView() {
        // The change listener and the cut-button touch handlers are attached only while the
        // waveform is not yet initialized.
        Logger.d("EditAudioActivity22", "initWaveView() called;")
        if (!waveInitialized) {
            if (PlayerManager.isPlaying() && PlayerManager.getCurVideoInfo() == videoInfo) {
                Logger.d("EditAudioActivity22", "已经在播放中，且播放为当前音频");
                handleWaveData3()
            }
            // Position changes the user makes by dragging the waveform (fromSeek) go through
            // seekTo4. Cut range changes refresh the start, end and duration labels; for example,
            // 2,000 to 7,500 shows a duration of 5,500 ms.
            waveView!!.setListener(object : AudioWaveEditView.OnChangeListener {
                override fun onUpdateScale() {
                    Logger.d("EditAudioActivity22", "onUpdateScale() called;")
                }

                override fun onUpdateCurrentPosition(position: Long, fromSeek: Boolean) {
                    if (fromSeek) {
                        val currentPosition = waveView!!.currentPosition
                        Logger.d(
                            "EditAudioActivity22",
                            "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = " + position + ", getCurrentPosition = " + currentPosition
                        )
                        seekTo4(position.toInt())
                    }
                }

                override fun onUpdateCutPosition(start: Long, end: Long) {
                    Logger.d(
                        "EditAudioActivity22",
                        "onUpdateCutPosition() called; startPosition = $start, endPosition = $end"
                    );
                    cutStartTimeText?.text = DateUtils.formatTimeMs(start)
                    cutEndTimeText?.text = DateUtils.formatTimeMs(end)
                    cutDurationText?.text = DateUtils.formatTimeMs(end - start)
                }

                override fun onEditModelChange(isEditModel: Boolean) {
                    Logger.d(
                        "EditAudioActivity22",
                        "onEditModelChange() called; isEditModel = $isEditModel"
                    );
                }
            })
            cutStartMinusView?.setOnTouchListener(CutHandleTouchListener(this, 0))
            cutStartPlusView?.setOnTouchListener(CutHandleTouchListener(this, 1))
            cutEndMinusView?.setOnTouchListener(CutHandleTouchListener(this, 2))
            cutEndPlusView?.setOnTouchListener(CutHandleTouchListener(this, 3))
        }
    }

    /**
     * Registers this screen as a listener before startPlay so that the PREPARED callback reaches
     * it. Playback restarts at speed 1 with no loop, whatever onCreate chose.
     */
    fun initAudioPlayer() {
        Logger.d("EditAudioActivity22", "initAudioPlayer() called;")
        PlayerManager.addAudioPlayerListener(this)
        PlayerManager.setAudioList(playList)
        playSpeed = 1.0F
        loopModel = LoopModel.NONE
        PlayerManager.setLoopModel(loopModel)
        PlayerManager.setSpeed(playSpeed)
        PlayerManager.startPlay(0)
    }


    /**
     * Each loop mode sets the button's selected state and icon. The toast is shown only when
     * displayToast is true, which onParamsChanged passes when the player reports a change.
     */
    public fun updateLoopModelView(displayToast: Boolean) {
        when (loopModel) {
            LoopModel.NONE -> {
                loopModelView?.isSelected = false
                loopModelView?.setImageDrawable(UIUtils.getDrawable(R.drawable.ic_none_loop))
                if (displayToast) {
                    XBToast.makeToast(this@EditAudioActivity22, 0, UIUtils.getString(R.string.loop_none))
                        .show()
                }
            }

            LoopModel.SINGLE_LOOP -> {
                loopModelView?.isSelected = true
                loopModelView?.setImageDrawable(UIUtils.getDrawable(R.drawable.ic_single_loop))
                if (displayToast) {
                    XBToast.makeToast(this@EditAudioActivity22, 0, UIUtils.getString(R.string.loop_single))
                        .show()
                }
            }

            LoopModel.LIST_LOOP -> {
                loopModelView?.isSelected = true
                loopModelView?.setImageDrawable(UIUtils.getDrawable(R.drawable.ic_list_loop))
                if (displayToast) {
                    XBToast.makeToast(this@EditAudioActivity22, 0, UIUtils.getString(R.string.loop_list))
                        .show()
                }
            }
        }
    }

    /**
     * At 1.0 the label shows "X1" and the button is unselected. Any other speed shows the raw
     * float, for example 1.5 shows "1.5", and the button is selected.
     */
    public fun updateSpeedView() {

        if (playSpeed == 1F) {
            speedText?.text = "X1"
            speedText?.setTextColor(UIUtils.getColor(R.color.red_534341))
            speedLayout?.isSelected = false
        } else {
            speedText?.text = playSpeed.toString()
            speedLayout?.isSelected = true
            speedText?.setTextColor(UIUtils.getColor(R.color.red_410001))
        }
    }


    override fun onPlayFailed(code: Int, message: String) {
        Logger.d("EditAudioActivity22", "onError() called; code = $code, msg = $message");
        XBToast.makeToast(this@EditAudioActivity22, 0, message).show()
    }

    override fun onStatusChanged(
        status: PlayerStatus,
        innerCode: Int,
        params: PlayerParams,
        player: MediaPlayer?,
        videoList: List<VideoInfo>?,
        videoInfo: VideoInfo?,
        code: Int
    ) {
        when (status) {
            // Adopts the player's current item and loads its waveform. The seek bar and time
            // labels are set from the MediaPlayer's duration and position. The cut-start label
            // shows the current position, not 0.
            PlayerStatus.PREPARED -> {
                Logger.d("EditAudioActivity22", "onUpdateStatus() called; ");
                this.videoInfo = videoInfo
                titleText!!.text = videoInfo?.title
                handleWaveData3()
                player?.let {
                    val duration = it.duration
                    val curPosition = it.currentPosition
                    progressBar!!.max = duration
                    progressBar!!.progress = curPosition
                    pauseWaveView10()
                    setWaveViewPosition11(curPosition.toLong())
                    startTimeText?.text = DateUtils.formatDuration(curPosition.toLong())
                    endTimeText?.text = DateUtils.formatDuration(duration.toLong())

                    cutStartTimeText?.text = DateUtils.formatTimeMs(curPosition.toLong())
                    cutEndTimeText?.text = DateUtils.formatTimeMs(duration.toLong())
                    cutDurationText?.text = DateUtils.formatTimeMs(duration.toLong())
                }
            }

            // Keeps the waveform animating and the seek bar current. This branch is skipped during
            // a seek bar drag and before the waveform has frames.
            PlayerStatus.PLAYING -> {
                if (!isSeekDragging && waveView?.isPlaying() != true) {
                    playWaveView10()
                }
                playView?.isSelected = true
                if (isSeekDragging) {
                    Logger.d("EditAudioActivity22", "onUpdateStatus() 为拖动 seekBar过程中，手动暂停的，不用校验 return");
                    return
                }
                val currentPosition = PlayerManager.getPositionMs()
                progressBar!!.progress = currentPosition.toInt()

                if (!waveInitialized) {
                    Logger.d("EditAudioActivity22", "offsetPosition() 没初始化完成，return")
                    return
                }
                if (!isSeekDragging) {
                    // Allows at most one drift check per 500 ms. For example, calls at 0, 200 and
                    // 600 ms are checked only at 0 and 600.
                    if (System.currentTimeMillis() - lastOffsetTime < 500L) {
                        return
                    }
                    lastOffsetTime = System.currentTimeMillis()
                    // A small drift is tolerated. With the player at 12,300 ms and the waveform at
                    // 12,000 ms (300 ms apart), nothing happens. At 12,700 ms (700 apart), the
                    // waveform is paused, moved and restarted.
                    if (waveView!!.isPlaying() && Math.abs(currentPosition - waveView!!.currentPosition) <= 500L) {
                        return
                    }
                    Logger.d(
                        "EditAudioActivity22",
                        "offsetPosition() 波形图没有播放，或时间位置差大于阈值，进行播放 curPosition = $currentPosition， waveView = " + waveView!!.currentPosition
                    )
                    pauseWaveView10()
                    setWaveViewPosition11(currentPosition.toLong())
                    if (PlayerManager.isPlaying()) {
                        playWaveView10()
                    }
                } else {
                    Logger.d("EditAudioActivity22", "offsetPosition() 为拖动 seekBar过程中，手动暂停的，不用校验 return");
                }
            }

            PlayerStatus.PAUSE_PLAY -> {
                playView?.isSelected = false
                pauseWaveView10()
            }


            // At the end of the file, playback is paused and rewound to 0. Because the player is
            // no longer playing, seekTo4 records no resume, so it stays at the start.
            PlayerStatus.COMPLETE_PLAY -> {
                Logger.d("EditAudioActivity22", "onUpdateStatus() called;");
                stopPlaybackForCut(this@EditAudioActivity22)
                seekTo4(0)
            }

            else -> {}
        }
    }

    override fun onInfoChanged(player: MediaPlayer?): Boolean {
        Logger.d("EditAudioActivity22", "interceptOnCompletion() called; 拦截掉")
        return true
    }

    /**
     * Moves the seek bar and the waveform to the position the player actually reached. Playback
     * resumes only if seekTo4 found it playing. A finished player is restarted with startPlay, and
     * a paused one with resumePlay.
     */
    override fun onSeekComplete(player: MediaPlayer?) {
        Logger.d("EditAudioActivity22", "onSeekComplete() called;");
        val curPosition = player?.currentPosition ?: 0
        progressBar!!.progress = curPosition
        setWaveViewPosition11(curPosition.toLong())
        Logger.d("EditAudioActivity22", "seek complete 定位完成; curPosition = $curPosition");
        if (resumeAfterSeek) {
            resumeAfterSeek = false
            if (PlayerManager.getPlayerStatus() == PlayerStatus.COMPLETE_PLAY) {
                PlayerManager.startPlay(PlayerManager.getCurAudioPosition())
            } else if (PlayerManager.isPlaying().not()) {
                PlayerManager.resumePlay()
            }
        }
    }

    /**
     * Only events flagged as notify-only are handled. The title is re-read from this screen's own
     * videoInfo object, not from the event.
     */
    @Subscribe
    fun onUpdateVideoInfo(event: UpdateVideoEvent) {
        if (event.onlyNotifyDataSetChanged) {
            Logger.d("EditAudioActivity22", "onUpdateVideoInfo() 可能时修改名称");
            titleText?.text = videoInfo?.title ?: ""
        }
    }

    /**
     * A null params object is ignored. Only a loop mode change shows a toast.
     */
    override fun onParamsChanged(playerParams: PlayerParams?) {
        playerParams ?: return
        Logger.d("EditAudioActivity22", "onUpdateParams() called;");
        if (playSpeed != playerParams.speed) {
            playSpeed = playerParams.speed
            updateSpeedView()
        }
        if (loopModel != playerParams.loopModel) {
            loopModel = playerParams.loopModel
            updateLoopModelView(true)
        }

    }


    /**
     * Stops playback whether or not it is running, after the listener is removed and before
     * EventBus is unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("EditAudioActivity22", "onDestroy() called;");
        PlayerManager.removeAudioPlayerListener(this@EditAudioActivity22)
        Logger.d("EditAudioActivity22", "onDestroy() 页面退出，没有在播放，调用 stopPlay");
        PlayerManager.stopPlay()
        EventBus.getDefault().unregister(this@EditAudioActivity22)
    }


    /**
     * The shared speed is reset and playback paused whenever the screen stops, so a changed speed
     * never carries over.
     */
    override fun onStop() {
        super.onStop()
        Logger.d("EditAudioActivity22", "onStop() called;");
        playSpeed = 1.0F
        setPlaybackSpeed(1F)
        PlayerManager.pausePlay()
    }

    /**
     * Class-level state shared by every instance. pendingVideoInfo must be set before the screen
     * starts, and isResultMode chooses between returning a result and opening FinishActivity.
     */
    companion object {
        @JvmField
        var isResultMode: Boolean = false

        @JvmField
        var pendingVideoInfo: VideoInfo? = null

        @JvmField
        var playSpeed: Float = 1.0F

        @JvmField
        var loopModel: LoopModel = LoopModel.NONE

        @JvmField
        val playList: ArrayList<VideoInfo> = ArrayList()

        const val bufferSize: Int = 200 * 1024

        /**
         * Searched by handleWaveData3 for frames already loaded for a file path.
         */
        @JvmField
        val waveCache: LinkedList<FrameArrayData> = LinkedList<FrameArrayData>()


        /**
         * Validates the cut range, then runs cutSaveOrDelete over it with a progress dialog. The
         * output file is the source name plus "-edit" and the source extension, in the edit temp
         * directory. The range must be longer than 100 ms and shorter than the duration minus 100
         * ms; for a 60,000 ms file, 101 to 59,899 ms is allowed.
         */
        @JvmStatic
        fun cutAudioSegment(activity: com.garlerix.screen.record.ui.EditAudioActivity22, readWaveform: Boolean) {
            var length = (activity.waveView!!.cutEndTime - activity.waveView!!.cutStartTime)
            if (length <= 100) {
                XBToast.makeToast(
                    activity,
                    0,
                    UIUtils.getString(R.string.cut_duration_min_error)
                ).show()
                return
            }

            if (length >= (activity.videoInfo!!.durationMs - 100)) {
                XBToast.makeToast(
                    activity, 0, UIUtils.getString(R.string.cut_duration_max_error)
                ).show()
                return
            }
            // Playback and the waveform are paused before the dialog appears and the export
            // starts.
            com.garlerix.screen.record.ui.EditAudioActivity22.stopPlaybackForCut(activity)
            val audioDialog = ProgressDialog(
                activity,
                UIUtils.getString(R.string.handing_not_exit)
            )
            audioDialog.callback = EditAudioProgressListener(
                activity,
                0
            )
            audioDialog.show()
            val outputDir = AudioFileUtil.getEditTempDir(activity)
            val fileName = IOUtils.getFileName(activity.videoInfo!!.filePath, false) +
                "-edit" + IOUtils.getFileExtension(activity.videoInfo!!.filePath, true)
            activity.cutOutputPath = File(outputDir, fileName).absolutePath
            // The path built from the temp dir is replaced by whatever getUniquePath returns.
            activity.cutOutputPath = IOUtils.getUniquePath(activity.cutOutputPath);
            val startTime = System.currentTimeMillis()
            val sdk = XBFfmpegSDK.getInstance()
            sdk.inputFile = File(activity.videoInfo!!.filePath)
            sdk.outputFile = File(activity.cutOutputPath)
            sdk.mediaInfo = XBFfmpegSDK.getMediaInfo(activity.videoInfo!!.filePath)
            sdk.callback = object : IFfmpegCallback {
                override fun onSuccess(file: File?) {
                    Logger.d("EditAudioActivity22", "onSuccess() called; 剪辑成功;")
                    Logger.d(
                        "EditAudioActivity22",
                        "tryCutAudio2() 耗时：" + (System.currentTimeMillis() - startTime)
                    )
                    val newAudioInfo: VideoInfo? = VideoDataUtils.getAudioInfo(file?.absolutePath)
                    // Speed is reset to 1x on success whether or not the new file's info could be
                    // read.
                    setPlaybackSpeed(1F)
                    if (newAudioInfo != null) {
                        XBToast.makeToast(
                            activity,
                            0,
                            UIUtils.getString(R.string.edit_audio_success)
                        ).show()
                        finishEdit(activity, newAudioInfo)
                    } else { // 失败
                        XBToast.makeToast(
                            activity,
                            0,
                            UIUtils.getString(R.string.edit_audio_failed)
                        ).show()
                    }
                    dismissDialogIfAlive(activity, audioDialog)
                }

                override fun onProgress(progress: Long) {}

                override fun onError(s: String?, i: Long, type: Int, e: Exception?) {
                    Logger.d("EditAudioActivity22", "onSuccess() called; 剪辑成功")
                    XBToast.makeToast(
                        activity,
                        0,
                        UIUtils.getString(R.string.edit_audio_failed)
                    ).show()
                    dismissDialogIfAlive(activity, audioDialog)
                }
            }
            // The readWaveform flag comes straight from the caller, and the temp directory is
            // passed again alongside the output file already set.
            sdk.cutSaveOrDelete(
                activity.waveView!!.cutStartTime,
                activity.waveView!!.cutEndTime,
                activity.videoInfo!!.durationMs,
                readWaveform,
                AudioFileUtil.getEditTempDir(activity)
            )
        }

        /**
         * In result mode, RESULT_OK with the clip type and the new path is set on the parent
         * activity if there is one, and on this activity. Otherwise FinishActivity is opened for
         * the new file. The screen finishes in both cases.
         */
        @JvmStatic
        fun finishEdit(activity: com.garlerix.screen.record.ui.EditAudioActivity22, newAudioInfo: VideoInfo) {
            if (isResultMode) {
                val result = Intent()
                result.putExtra("edit_audio_type", "type_clip")
                result.putExtra("edit_audio_new_path_name", newAudioInfo.filePath)
                if (activity.getParent() == null) {
                    activity.setResult(Activity.RESULT_OK, result)
                } else {
                    activity.getParent().setResult(Activity.RESULT_OK, result)
                }
                activity.setResult(Activity.RESULT_OK, result)
            } else {
                activity.startActivity(FinishActivity.createIntent(activity, newAudioInfo))
            }
            activity.finish()
        }

        /**
         * Only forwards the speed to the player. The playSpeed field is left unchanged.
         */
        @JvmStatic
        fun setPlaybackSpeed(speed: Float) {
            PlayerManager.setSpeed(speed)
        }


        /**
         * Pauses the player only if it is playing, and always stops the waveform animation.
         */
        @JvmStatic
        fun stopPlaybackForCut(activity: com.garlerix.screen.record.ui.EditAudioActivity22) {
            if (PlayerManager.isPlaying()) {
                PlayerManager.pausePlay()
            }
            activity.pauseWaveView10()
        }

        @JvmStatic
        fun dismissDialogIfAlive(activity: com.garlerix.screen.record.ui.EditAudioActivity22, dialog: ProgressDialog) {
            // If the screen is already destroyed, the dialog is not dismissed.
            if (activity.isFinishing() && activity.isDestroyed()) {
                return
            }
            if (activity.isDestroyed()) {
                return
            }
            // An exception thrown by dismiss is printed and swallowed.
            if (dialog.isShowing) {
                try {
                    dialog.dismiss()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }
}
