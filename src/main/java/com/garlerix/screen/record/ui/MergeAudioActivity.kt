/*
 * Lets the user build an ordered list of audio blocks, preview the selected one, and merge them
 * all into one file with the ffmpeg wrapper. The list starts with the audio handed over in
 * currentVideoInfo; the picker callbacks insert blocks at insertIndex and the adapter callbacks
 * select or delete them. Selecting a block reloads both the MediaPlayer and the waveform through
 * initWaveView. Playback state is gated by two flags: prepared for the player and waveReady for
 * the waveform, and every play, pause or seek helper returns early until its flag is set. save
 * checks the list, then picks a concat-list merge or a list merge depending on whether every block
 * matches the first.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.prepared.OnPreparedDispatcher
import app.media.prepared.PlaybackCompletionHandler
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.dream.era.media.waveview.AudioWavePlayView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.ILoadFrameListener
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.editor.EditTempFileHelper
import com.garlerix.screen.record.feature.RecordCountManager
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

class MergeAudioActivity : BaseActivity(),
        AudioBlockAdapter.IOnItemListener,
        PickerFileActivity.IPickerListener {

    companion object {

        private const val TAG = "MergeAudioActivity"

        /**
         * Static handoff read once by onCreate as the first block; it must be non-null when
         * onCreate runs.
         */
        @JvmField
        var currentVideoInfo: VideoInfo? = null

    }

    private var ivBack: ImageView? = null
    private var ivSave: ImageView? = null
    private var tvSave: TextView? = null

    private var rlPlay: LinearLayout? = null
    internal var ivPlay: ImageView? = null
    private var waveView: AudioWavePlayView? = null
    private var tvAudioName: TextView? = null

    private var tvInfo: TextView? = null
    private var recyclerView: RecyclerView? = null


    /**
     * Blocks in merge order; index 0 is also the source of the output file name and of the format
     * passed to ffmpeg.
     */
    private var blockList: ArrayList<AudioBlockAdapter.AudioBlockBean> = ArrayList()
    private var adapter: AudioBlockAdapter? = null

    private var currentVideo: VideoInfo? = null
    private var selectedBean: AudioBlockAdapter.AudioBlockBean? = null
    /**
     * Kept in step with selectedBean by selectBlock and onBlockDeleted.
     */
    private var selectedIndex: Int = 0

    /**
     * File currently loaded into the player and waveform; initWaveView reads it, so it must be
     * updated before that call.
     */
    private var currentPath: String = ""

    @Volatile
    private var handling: Boolean = false

    @Volatile
    private var insertIndex: Int = 0

    private var timerTask: TimerTaskUtil? = null
    internal val mediaPlayer: MediaPlayer = MediaPlayer()


    @Volatile
    internal var prepared: Boolean = false

    @Volatile
    private var waveReady: Boolean = false

    internal val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var lastOffsetTime = 0L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_audio)
        ivBack = findViewById(R.id.iv_back)
        ivSave = findViewById(R.id.iv_save)
        tvSave = findViewById(R.id.tv_save)

        rlPlay = findViewById(R.id.rl_play)
        ivPlay = findViewById(R.id.iv_play)
        waveView = findViewById(R.id.waveview)
        tvAudioName = findViewById(R.id.tv_audio_name)

        tvInfo = findViewById(R.id.tv_info)
        recyclerView = findViewById(R.id.rv_list)

        adapter = AudioBlockAdapter(this, blockList, this, true)
        recyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView!!.adapter = adapter

        ivBack?.setOnClickListener { onBackPressed() }
        ivSave?.setOnClickListener { save() }
        tvSave?.setOnClickListener { save() }


        currentVideo = currentVideoInfo
        blockList.clear()
        // The first block is added before the null check, so currentVideo is assumed non-null
        // here.
        blockList.add(AudioBlockAdapter.AudioBlockBean(currentVideo!!, currentVideo!!.durationMs))
        if (currentVideo != null) {
            XBEventUtils.logAudioEdit("merge", "start")
            currentPath = currentVideo!!.filePath
            selectedBean = blockList[0]
            selectedIndex = 0
            updateTotalDuration()
            adapter!!.selectedBean = selectedBean!!
            adapter!!.notifyDataSetChanged()
            initWaveView()
            // Temporary edit files are cleared once, at start, before any merge writes a new
            // concat list into the edit temp dir.
            EditTempFileHelper.clearTempFiles(this)
        }
    }


    internal fun save() {
        // Merging needs at least two blocks; with one or none the user only gets a tip.
        if (blockList.size <= 1) {
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.merge_min_intem_tips))
                    .show()
            return
        }
        Logger.d(TAG, "save() called;")
        if (RecordCountManager.getInstance().isForceVip2) {
            Logger.d(TAG, "startScreenRecord() 免费次数不够，提示开VIP")
            ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
            return
        }
        // Checked after the free-count gate, so a blocked user never sets the flag.
        if (handling) {
            return
        }
        handling = true
        val dialog = ProgressDialog(this,
                UIUtils.getString(R.string.handing_not_exit))
        dialog.callback = ExitCheckCallback(dialog, 17)
        // Preview is paused before the long merge so the player and the dialog do not run
        // together.
        pausePlayback()
        dialog.show()
        val dir: File = AudioFileUtil.getWavDir(this)
        val audioPath: String = blockList[0].audioInfo.filePath
        val audioName: String = IOUtils.getFileName(audioPath, true)
        val audioFile = File(dir, audioName)
        var outputPath: String = audioFile.absolutePath
        // Output lives in the wav dir, named after the first block's file with "-merge" appended
        // by IOUtils.appendSuffix.
        outputPath = IOUtils.appendSuffix(outputPath, "-" + "merge")
        val pathList = ArrayList<String>()
        for (bean in blockList) {
            pathList.add(bean.audioInfo.filePath)
        }
        val ffmpegSDK: XBFfmpegSDK = XBFfmpegSDK.getInstance()
        ffmpegSDK.setInputFile(File(audioPath))
        ffmpegSDK.setOutputFile(File(outputPath))
        // The audio format is taken from the first block only and applied to the whole output.
        val format = XBFfmpegSDK.getAudioFormat(audioPath)
        ffmpegSDK.setAudioFormat(format)
        ffmpegSDK.setCallback(object : IFfmpegCallback {
            override fun onSuccess(outputFile: File) {
                Logger.d(TAG, "onSuccess() called; 剪辑成功")
                // Success is confirmed by reading the output back; if no audio info comes out, the
                // run counts as failed and handling is reset so the user can retry.
                val info: VideoInfo? = VideoDataUtils.getAudioInfo(outputPath)
                dismissDialogSafely(dialog)
                if (info != null) {
                    XBToast.makeToast(this@MergeAudioActivity, 0,
                            UIUtils.getString(R.string.handle_finish)).show()
                    startActivity(FinishActivity.createIntent(this@MergeAudioActivity, info))
                    // On success the activity finishes, so handling is deliberately left set.
                    finish()
                } else {
                    handling = false
                    XBToast.makeToast(this@MergeAudioActivity, 0,
                            UIUtils.getString(R.string.handle_failed)).show()
                }
            }

            override fun onProgress(progress: Long) {}
            override fun onError(errorCode: String?, progress: Long, extra: Int, error: Exception?) {
                Logger.d(TAG, "onSuccess() called; error = " + error?.localizedMessage)
                handling = false
                XBToast.makeToast(this@MergeAudioActivity, 0,
                        UIUtils.getString(R.string.handle_failed)).show()
                dismissDialogSafely(dialog)
            }
        })

        val height: Int = blockList[0].audioInfo.height
        val width: Int = blockList[0].audioInfo.width
        val formatUpper: String? = blockList[0].audioInfo.formatUpper
        var equals = true
        // Compares every later block with block 0; a single mismatch in height, width or
        // upper-case format sends the merge down the list path below.
        for (i in 1 until blockList.size) {
            if (height != blockList[i].audioInfo.height
                    || width != blockList[i].audioInfo.width
                    || formatUpper != blockList[i].audioInfo.formatUpper) {
                equals = false
            }
        }
        // When all blocks match, a concat list file is written and ffmpeg merges from it.
        if (equals) {
            Logger.d(TAG, "merge() 参数一致，走优化逻辑")
            val tmpFileDir: File = AudioFileUtil.getEditTempDir(this)
            val tempFileName = DateUtils.getDateString("") + ".txt"
            val tempFile = File(tmpFileDir, tempFileName)
            try {
                val builder = StringBuilder()
                // Each line has the form file '<path>'; a path a'b.mp3 is written as file
                // 'a'\''b.mp3'.
                for (path in pathList) {
                    // 单引号需转义，否则 concat 列表文件会被截断
                    builder.append("file ")
                            .append("'")
                            .append(path.replace("'", "'\\''"))
                            .append("'")
                            .append("\n")
                }
                IOUtils.writeText(tempFile.absolutePath, builder.toString())
                ffmpegSDK.mergeFromFile(tempFile.absolutePath)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                Logger.d(
                        TAG,
                        "onSuccess() called; 处理失败，构造ffmpegSDk.merge2参数异常了"
                )
                handling = false
                XBToast.makeToast(this, 0,
                        UIUtils.getString(R.string.handle_failed)).show()
                dismissDialogSafely(dialog)
            }
        } else {
            Logger.d(TAG, "merge() 参数不一样，走常规逻辑，特别耗时")
            // Mismatched blocks are merged from the path list, with the first block's width passed
            // along.
            ffmpegSDK.mergeWithList(width, pathList)
        }
    }



    /**
     * Skips dismissal when the activity is finishing or destroyed or the dialog is already gone,
     * and swallows any exception, because ffmpeg callbacks may arrive after the window has left.
     */
    fun dismissDialogSafely(dialog: ProgressDialog) {
        if (isFinishing || isDestroyed || !dialog.isShowing) {
            return
        }
        try {
            dialog.dismiss()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }


    /**
     * Listeners are set again each time initWaveView loads a source, and a new timer replaces the
     * old one.
     */
    private fun initMediaPlayerListener() {
        mediaPlayer.setOnPreparedListener(
                OnPreparedDispatcher(11, this))
        mediaPlayer.setOnCompletionListener(
                PlaybackCompletionHandler(5, this))
        timerTask = TimerTaskUtil(
                10, ActivityProgressTimerListener(this, 13))
        if (rlPlay != null) {
            rlPlay!!.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View) {
                    // ivPlay's selected state is the toggle: playVideoPlayer sets it,
                    // pauseVideoPlayer clears it.
                    if (!ivPlay!!.isSelected) {
                        startPlayback()
                    } else {
                        pausePlayback()
                    }
                }
            })
        }
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException in some states, so it is read only when
     * prepared and any throw counts as not playing.
     */
    private fun isMediaPlaying(): Boolean {
        if (!prepared) {
            return false
        }
        return try {
            mediaPlayer.isPlaying
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            false
        }
    }

    /**
     * Keeps the waveform in step with the player position. Runs at most every 500 ms and only
     * after frames load; it resyncs when the wave is stopped or drifts over 500 ms. Example:
     * player at 12,000 ms, wave at 11,300 ms, drift 700 ms, so the wave is paused, moved to 12,000
     * and resumed if the player is playing.
     */
    internal fun offsetPosition(curPosition: Long) {
        val waveReady = waveReady
        if (!waveReady) {
            Logger.d(TAG, "offsetPosition() 没初始化完成，return")
            return
        }
        if (System.currentTimeMillis() - lastOffsetTime < 500) {
            return
        }
        lastOffsetTime = System.currentTimeMillis()
        if (!waveView!!.isPlaying || Math.abs(waveView!!.currentPosition - curPosition) > 500
                || waveView!!.isPlaying != waveView!!.isPlaying
                || Math.abs(waveView!!.currentPosition - waveView!!.currentPosition) > 500) {
            Logger.d(
                    TAG, "offsetPosition() 波形图没有播放，或时间位置差大于阈值，进行播放 curPosition = "
                    + curPosition + "， waveView = " + waveView!!.currentPosition
            )
            // Pause, move, then resume, so the wave does not jump while it is drawing playback.
            pauseWaveView()
            setWaveViewPosition(curPosition)
            if (isMediaPlaying()) {
                playWaveView()
            }
        }
    }

    /**
     * Player first, then waveform; both do nothing until the player is prepared.
     */
    internal fun startPlayback() {
        if (!prepared) {
            return
        }
        playVideoPlayer()
        playWaveView()
    }

    internal fun pausePlayback() {
        if (!prepared) {
            return
        }
        pauseVideoPlayer()
        pauseWaveView()
    }

    private fun pauseVideoPlayer() {
        val prepared = prepared
        if (!prepared) {
            return
        }
        // The timer is started and stopped only with a real state change, so repeated pauses do
        // not touch it.
        val isPlaying = isMediaPlaying()
        if (isPlaying) {
            mediaPlayer.pause()
            if (timerTask != null) {
                timerTask!!.stop()
            }
        }
        ivPlay?.isSelected = false
    }

    /**
     * The wave helpers are synchronized on the activity so a resync, a frame reset and a user
     * action cannot interleave on waveView.
     */
    @Synchronized
    private fun pauseWaveView() {
        Logger.d(TAG, "pauseWaveView() called;")
        val waveReady = waveReady
        if (!waveReady) {
            Logger.d(TAG, "pauseWaveView() 没初始化完成，return")
            return
        }
        if (waveView!!.isPlaying) {
            waveView!!.pause()
        }
    }

    private fun playVideoPlayer() {
        val prepared = prepared
        if (!prepared) {
            return
        }
        val isPlaying = isMediaPlaying()
        if (!isPlaying) {
            mediaPlayer.start()
            if (timerTask != null) {
                timerTask!!.start()
            }
        }
        ivPlay?.isSelected = true
    }

    @Synchronized
    private fun playWaveView() {
        Logger.d(TAG, "playWaveView() called;")
        val waveReady = waveReady
        if (!waveReady) {
            Logger.d(TAG, "playWaveView() 没初始化完成，return")
            return
        }
        if (!waveView!!.isPlaying) {
            // Plays at normal speed, 1.0.
            waveView!!.play(1.0f)
        }
    }

    @Synchronized
    private fun setWaveViewPosition(curPosition: Long) {
        Logger.d(TAG, "setWaveViewPosition() called;")
        val waveReady = waveReady
        if (!waveReady) {
            Logger.d(TAG, "setWaveViewPosition() 没初始化完成，return")
            return
        }
        waveView!!.currentPosition = curPosition
    }

    /**
     * Replaces the waveform's frames and matches it to the player. waveReady is set before the
     * position call, since setWaveViewPosition would otherwise return early. The position is read
     * from the player when prepared and stays 0 if reading throws.
     */
    @Synchronized
    internal fun resetWaveFrames(
            frameArray: FrameArray,
            durationMs: Long,
            waveView: AudioWavePlayView
    ) {
        Logger.d(TAG, "resetWaveFrames() called;")
        // pauseWaveView runs while waveReady still holds its old value, so a wave loaded earlier
        // is stopped before clear().
        pauseWaveView()
        waveView.clear()
        waveView.setFrames(frameArray, durationMs)
        waveReady = true
        var position = 0
        if (prepared) {
            try {
                position = mediaPlayer.currentPosition
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        setWaveViewPosition(position.toLong())
        if (isMediaPlaying()) {
            Logger.d(
                    TAG,
                    "amplituda.processAudio 初始化完成，已经开始播放了，进行播放"
            )
            playWaveView()
        }
    }


    /**
     * Loads currentPath into both the player and the waveform. The player is reset and prepared
     * asynchronously; frames come from the cache or are filled with silent placeholders while real
     * data loads in the background.
     */
    private fun initWaveView() {
        if (currentVideo == null) {
            return
        }
        tvAudioName?.text = IOUtils.getFileName(
                currentPath, true
        )
        pausePlayback()
        if (prepared) {
            // Rewinds the old source before reset so the wave and player both start from 0.
            mediaPlayer.seekTo(0)
            setWaveViewPosition(0)
        }
        mediaPlayer.reset()
        try {
            // Cleared before setDataSource so no helper touches the player between reset and the
            // next prepare.
            prepared = false
            mediaPlayer.setDataSource(currentPath)
            mediaPlayer.setLooping(false)
            initMediaPlayerListener()
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        waveView!!.setListener(object : AudioWavePlayView.OnChangeListener {
            override fun onUpdateCurrentPosition(
                    curPosition: Long,
                    startTouch: Boolean
            ) {
                // Only drags by the user seek the player; position updates from playback itself
                // are ignored, so they do not trigger seeks.
                if (startTouch) {
                    Logger.d(
                            TAG, "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = " + curPosition
                                    + ", getCurrentPosition = " + waveView!!.currentPosition
                    )
                    // Narrowed to Int because MediaPlayer.seekTo takes milliseconds as an int.
                    val duration = curPosition.toInt()
                    if (prepared) {
                        mediaPlayer.seekTo(duration)
                        setWaveViewPosition(duration.toLong())
                    }
                }
            }

            override fun onUpdateCutPosition(startPosition: Long, endPosition: Long) {
                Logger.d(
                        TAG, "onUpdateCutPosition() called; startPosition = " + startPosition +
                        ", endPosition = " + endPosition
                )
            }

            override fun onCutFinish() {
                Logger.d(TAG, "onCutFinish() called;")
            }

            override fun onUpdateScale() {
                Logger.d(TAG, "onUpdateScale() called;")
            }

            override fun onEditModelChange() {
                Logger.d(
                        TAG,
                        "onEditModelChange() called; isEditModel = false"
                )
            }

            // Always reports edit mode; the cut callbacks above only log.
            override fun isEditModel(): Boolean {
                return true
            }
        })
        val path = currentPath
        val durationMs = currentVideo!!.durationMs
        val waveView = waveView!!
        Logger.d(TAG, "handleWaveData() called;")
        // Frames cached by PlayAudioActivity for this path are reused; an empty array counts as no
        // cache.
        val frameArray = WaveViewUtils.findFrameArray(path, PlayAudioActivity.frameCache)
        if (frameArray != null && frameArray.frames.size > 0) {
            Logger.d(TAG, "frameArray() 有缓存数据，直接更新显示")
            resetWaveFrames(frameArray, durationMs, waveView)
        } else {
            Logger.d(
                    TAG, "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据"
            )
            pauseWaveView()
            waveView.clear()
            val frameArray1 = FrameArray()
            // One placeholder frame per 40 ms of duration, so a 10,000 ms file shows 250 flat
            // frames until real data arrives.
            val size = (durationMs / 40).toInt()
            val frames: Array<Float> = Array(size) { 0.0f } //先按时长填充振幅为0的占位帧，真实数据加载完成后再替换
            frameArray1.addFrames(frames)
            resetWaveFrames(frameArray1, durationMs, waveView)
            WaveViewUtils.loadFrameArray2(this, path, durationMs,
                    40, object : ILoadFrameListener {
                override fun onLoadSuccess(
                        filePath: String,
                        frameArray: FrameArray
                ) {
                    Logger.d(TAG, "onSuccess() called;")
                    // The load callback may arrive off the main thread, so the result is posted to
                    // the main handler before it touches the view.
                    mainHandler.post(WaveLoadTask(filePath,
                            frameArray, this@MergeAudioActivity, durationMs, waveView, 9))
                }

                // On load error the placeholder frames stay in place.
                override fun onLoadError(errorCode: Int, msg: String) {
                    Logger.d(
                            TAG,
                            "onError() called; code = " + errorCode + ", msg = " + msg
                    )
                }
            })
        }
    }


    override fun onBlockSelected(
            bean: AudioBlockAdapter.AudioBlockBean,
            index: Int
    ) {
        // Tapping the block already selected does nothing, so the player is not reloaded.
        if (selectedBean == bean) {
            return
        }
        selectBlock(bean, index)
    }

    override fun onBlockDeleted(bean: AudioBlockAdapter.AudioBlockBean, index: Int) {
        // The last remaining block cannot be deleted.
        if (blockList.size > 1) {
            if (selectedBean == bean) {
                Logger.d(
                        TAG, "onItemDelete() 删除的为当前播放的"
                )
                pausePlayback()
                blockList.removeAt(index)
                selectedIndex = index
                // The next block moves into the deleted slot; deleting the last one selects the
                // new last. With three blocks, deleting index 2 gives size 2, so index 1 is
                // selected.
                if (index >= blockList.size) {
                    selectedIndex = blockList.size - 1
                }
                // selectBlock reloads player and waveform and also refreshes the adapter.
                selectBlock(blockList[selectedIndex], selectedIndex)
            } else {
                blockList.removeAt(index)
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }
            // Total is recounted on either path, after removal.
            updateTotalDuration()
        }
    }

    override fun onPlusClicked(position: Int) {
        RecordHelper2.logWithPrefix("onItemAddClick() called; position = ", position, TAG)
        // Picked files are inserted at this index. onPicked advances it after each one, so
        // picking A and B at index 2 places A at 2 and B at 3.
        insertIndex = position
        startActivity(PickerFileActivity.createIntent(
                this, this, "audio_merge", true, 0))
    }


    /**
     * Sums every block's duration and shows it through the format string; blocks of 65,000 and
     * 30,000 ms give 95,000 ms to DateUtils.formatDuration.
     */
    private fun updateTotalDuration() {
        if (tvInfo != null) {
            val format = UIUtils.getString(R.string.merge_list_total_duration)
            var total: Long = 0
            for (bean in blockList) {
                total = total + bean.audioInfo.durationMs
            }
            //noinspection StringFormatInvalid
            tvInfo!!.text = String.format(format, DateUtils.formatDuration(total))
        }
    }


    /**
     * The adapter highlight is updated first, then currentVideo and currentPath, which
     * initWaveView reads when it reloads playback.
     */
    private fun selectBlock(bean: AudioBlockAdapter.AudioBlockBean, index: Int) {
        if (adapter != null) {
            adapter!!.selectedBean = bean
        }
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        selectedBean = bean
        selectedIndex = index
        currentVideo = bean.audioInfo
        currentPath = currentVideo!!.filePath
        initWaveView()
    }


    override fun onPicked(
            type: String,
            resultList: ArrayList<VideoInfo>
    ) {
        Logger.d(TAG, "onPickedList() called; type = $type")
        // Only results tagged "audio_merge", the tag sent by onPlusClicked, are inserted; other
        // types are ignored.
        if (type != null) {
            if (type == "audio_merge") {
                if (resultList.isNotEmpty()) {
                    for (audioInfo in resultList) {
                        // Adding at insertIndex shifts later blocks right; the adapter is
                        // refreshed once after all inserts.
                        blockList.add(insertIndex, AudioBlockAdapter.AudioBlockBean(
                                audioInfo, audioInfo.durationMs
                        ))
                        insertIndex++
                    }
                    updateTotalDuration()
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Cancelling leaves the list unchanged.
     */
    override fun onCancelled() {
        Logger.d(TAG, "onCanceled() called;")
    }

    override fun onImported(type: String, filePath: String) {
        Logger.d(TAG, "onPickedPath() called; type = $type")
        if (type != null) {
            if (type == "audio_merge") {
                // The imported path is read for audio info; a file that yields none is not added.
                val audioInfo: VideoInfo? = VideoDataUtils.getAudioInfo(filePath)
                if (audioInfo != null) {
                    // Inserted at insertIndex, which this path leaves unchanged.
                    blockList.add(insertIndex, AudioBlockAdapter.AudioBlockBean(audioInfo,
                            audioInfo.durationMs))
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }
                    updateTotalDuration()
                }
            }
        }
    }


    /**
     * Back never leaves directly; the activity finishes only when the user confirms, and
     * cancelling keeps the edit.
     */
    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed() called;")
        ConfirmDialog(this,
                UIUtils.getString(R.string.confirm_exit_title),
                UIUtils.getString(R.string.confirm_exit_tips),
                object : ICallback {
                    override fun onCancel() {}
                    override fun onConfirm() {
                        finish()
                    }
                }).show()
    }

    /**
     * The player is released once here; an exception from release is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mediaPlayer.release()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Playback stops when the screen is no longer visible; pausePlayback does nothing if the
     * player is not prepared.
     */
    override fun onStop() {
        super.onStop()
        pausePlayback()
    }
}
