/*
 * Builds the shared audioBlockList from pendingVideoInfo or pendingVideoList, takes the export
 * params from the first file, and selects that block. setCurrentBlock then points the adapter,
 * block bar, MediaPlayer and waveform at the chosen block through initWaveView. Playback runs on
 * two flags: the play, pause and seek methods do nothing until playerPrepared is set, and the wave
 * helpers touch the view only once waveReady is set. Adding, deleting, copying, reversing and
 * removing silence change the list in place and refresh the adapter, and saveAndMerge turns the
 * whole list into one ffmpeg concat command.
 */
package com.garlerix.screen.record.ui

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.prepared.OnPreparedDispatcher
import app.media.prepared.PlaybackCompletionHandler
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.dream.era.media.waveview.AudioWavePlayView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.ILoadFrameListener
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.editor.EditTempFileHelper
import com.garlerix.screen.record.feature.RecordCountManager
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter.AudioBlockBean
import com.garlerix.screen.record.ui.dialog.RemoveMuteDialog
import com.garlerix.screen.record.ui.dialog.ReverseConfirmDialog
import com.garlerix.screen.record.ui.view.AudioBlockLayout
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

/**
 * Multi-block audio editor. The blocks sit in the static audioBlockList, where the sub-editors
 * (clip, EQ, denoise, speed, volume, voice change, reverse, remove silence) read and replace them;
 * each sub-editor screen is started for a result that EditMainCallback takes back. Saving merges
 * the blocks in order with the export params into one file and opens FinishActivity.
 */
class EditMainActivity : BaseActivity(), AudioBlockAdapter.IOnItemListener,
    PickerFileActivity.IPickerListener {

    companion object {
        private const val TAG = "EditMainActivity"
        /**
         * Marks this screen's picker requests; onPicked ignores results of any other tool type.
         */
        private const val PICK_TYPE = "audio_edit_main"

        /** The blocks in play order, shared with the sub-editors. */
        @JvmField
        val audioBlockList = ArrayList<AudioBlockBean>()

        /** Index of the selected block in audioBlockList. */
        @JvmField
        var currentIndex = 0

        /** The file to open; when null, pendingVideoList is opened as one block each. */
        @JvmField
        var pendingVideoInfo: VideoInfo? = null

        /**
         * Used only when pendingVideoInfo is null; createIntent clears it.
         */
        @JvmField
        var pendingVideoList: List<VideoInfo>? = null

        /** Export params; null or 0 keeps the first block's own value. */
        @JvmField
        var exportFormat: AudioFormat? = null

        /** Kb/s */
        @JvmField
        var exportBitrate = 0

        /**
         * 0 leaves -ar out of the merge command.
         */
        @JvmField
        var exportSampleRate = 0

        /**
         * 0 leaves -ac out of the merge command.
         */
        @JvmField
        var exportChannels = 0

        /** Sets pendingVideoInfo, so it must be called right before starting the screen. */
        @JvmStatic
        fun createIntent(context: Context, videoInfo: VideoInfo?): Intent {
            pendingVideoInfo = videoInfo
            // Clearing the list makes onCreate open only the single file.
            pendingVideoList = null
            return Intent(context, EditMainActivity::class.java)
        }
    }

    val mainHandler = Handler(Looper.getMainLooper())
    val mediaPlayer = MediaPlayer()
    var progressDialog: ProgressDialog? = null
    var formatMaskView: View? = null
    var audioBlockLayout: AudioBlockLayout? = null
    var playButton: ImageView? = null
    var waveView: AudioWavePlayView? = null
    var tvAudioName: TextView? = null
    var blockAdapter: AudioBlockAdapter? = null

    /**
     * currentBlock, currentVideo and currentPath are always set together in setCurrentBlock.
     */
    var currentBlock: AudioBlockBean? = null
    var currentVideo: VideoInfo? = null
    var currentPath: String? = null

    /**
     * Cleared at each reload in initWaveView. While it is false, the play, pause and seek methods
     * and isAudioPlaying return early.
     */
    @Volatile
    var playerPrepared = false

    /**
     * Set in resetWaveFrames, the placeholder included. The wave helpers check it before touching
     * the view.
     */
    @Volatile
    var waveReady = false

    /**
     * Wall-clock time in ms of the last wave check in offsetPosition. It spaces those checks at
     * least 500 ms apart.
     */
    @Volatile
    var lastOffsetTime = 0L

    var timerTask: TimerTaskUtil? = null

    /** Set when a drag on the block bar starts during playback, so its end resumes playing. */
    var resumeAfterSeek = false

    /**
     * Set by onPlusClicked and advanced by one for each block onPicked inserts.
     */
    @Volatile
    var insertIndex = 0

    /** Sub-editor results come back here. */
    private val editLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EditMainCallback(this, 0))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_main)
        findViewById<View>(R.id.iv_back).setOnClickListener(EditMainClickListener(this, 1))
        findViewById<View>(R.id.tv_format).setOnClickListener(EditMainClickListener(this, 2))
        findViewById<View>(R.id.tv_save).setOnClickListener(EditMainClickListener(this, 3))
        formatMaskView = findViewById(R.id.v_format_mask)
        formatMaskView?.setOnClickListener(EditMainClickListener(this, 0))
        audioBlockLayout = findViewById(R.id.rl_audio_block)
        audioBlockLayout!!.setEnablePlayBar(true)
        playButton = findViewById(R.id.iv_play)
        waveView = findViewById(R.id.waveview)
        tvAudioName = findViewById(R.id.tv_audio_name)
        // The button's selected state is the playing flag, so a tap on the row toggles it.
        findViewById<View>(R.id.rl_play).setOnClickListener {
            if (playButton!!.isSelected) pausePlayback() else startPlayback()
        }
        findViewById<View>(R.id.tv_clip).setOnClickListener { startSubEditor(EditAudioActivity22::class.java) }
        findViewById<View>(R.id.tv_eq).setOnClickListener { startSubEditor(AudioEQActivity2::class.java) }
        findViewById<View>(R.id.tv_denoise).setOnClickListener { startSubEditor(CompareDenoiseActivity2::class.java) }
        findViewById<View>(R.id.tv_speed).setOnClickListener { startSubEditor(ChangeSpeedActivity2::class.java) }
        findViewById<View>(R.id.tv_volume).setOnClickListener { startSubEditor(CompareVolumeActivity2::class.java) }
        findViewById<View>(R.id.tv_voice).setOnClickListener { startSubEditor(CompareVoiceChangeActivity2::class.java) }
        findViewById<View>(R.id.tv_reverse).setOnClickListener {
            // Playback is paused before the dialog opens. When the dialog calls back,
            // BlockReloadCallback refreshes the list and reloads the current block.
            pausePlayback()
            ReverseConfirmDialog(this, BlockReloadCallback()).show()
        }
        findViewById<View>(R.id.tv_remove_mute).setOnClickListener {
            pausePlayback()
            RemoveMuteDialog(this, BlockReloadCallback()).show()
        }
        findViewById<View>(R.id.tv_copy).setOnClickListener { copyCurrentBlock() }

        // Rebuilt from the static pending fields, so a recreated activity shows whatever those
        // fields hold at that time.
        audioBlockList.clear()
        val pending = pendingVideoInfo
        if (pending != null) {
            audioBlockList.add(AudioBlockBean(pending, pending.durationMs))
        } else {
            pendingVideoList?.forEach { audioBlockList.add(AudioBlockBean(it, it.durationMs)) }
        }
        blockAdapter = AudioBlockAdapter(this, audioBlockList, this, true)
        val recyclerView: RecyclerView = findViewById(R.id.rv_list)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = blockAdapter
        // Without audio the screen stays empty and nothing is loaded.
        if (audioBlockList.isEmpty()) {
            return
        }
        XBEventUtils.logAudioEdit("edit_main", "start")
        // The export params start from the first file's own values.
        val first = audioBlockList[0].audioInfo
        // The format is read from the first file itself, not from its extension.
        exportFormat = XBFfmpegSDK.getAudioFormat(first.filePath)
        exportSampleRate = first.width
        exportChannels = first.height
        exportBitrate = first.cachedSize / 1000
        // Leftover temp files from earlier edits are removed before the first block loads.
        EditTempFileHelper.clearTempFiles(this)
        setCurrentBlock(audioBlockList[0], 0)
    }

    /** Selects a block: the list, the block bar, the player and the wave then show it. */
    fun setCurrentBlock(bean: AudioBlockBean, index: Int) {
        // The whole list is redrawn, so the selection mark moves to the new block.
        blockAdapter?.selectedBean = bean
        blockAdapter?.notifyDataSetChanged()
        currentBlock = bean
        currentIndex = index
        currentVideo = bean.audioInfo
        currentPath = bean.audioInfo.filePath
        audioBlockLayout?.setAudioInfo(bean.audioInfo)
        // Reloading the player also puts playback back to the start.
        initWaveView()
    }

    override fun onBlockSelected(data: AudioBlockBean, position: Int) {
        // Picking the block that is already selected does nothing, so the player is not reset.
        if (currentBlock == data) {
            return
        }
        setCurrentBlock(data, position)
    }

    override fun onBlockDeleted(data: AudioBlockBean, position: Int) {
        // The last block cannot be deleted.
        if (audioBlockList.size <= 1) {
            return
        }
        audioBlockList.removeAt(position)
        if (currentBlock == data) {
            pausePlayback()
            // Worked example: with three blocks, deleting the selected one at position 2 leaves
            // size 2, so the selection goes to index 1, the new last block. Deleting position 0
            // selects the block that followed it.
            val index = if (position >= audioBlockList.size) audioBlockList.size - 1 else position
            setCurrentBlock(audioBlockList[index], index)
        } else {
            // The selected block may have moved down by one.
            currentIndex = audioBlockList.indexOf(currentBlock)
            blockAdapter?.notifyDataSetChanged()
        }
    }

    /** Picked files are inserted at position, in the order picked. */
    override fun onPlusClicked(position: Int) {
        insertIndex = position
        startActivity(PickerFileActivity.createIntent(this, this, PICK_TYPE, true, 0))
    }

    override fun onPicked(toolsType: String, list: ArrayList<VideoInfo>) {
        if (toolsType != PICK_TYPE) {
            return
        }
        for (info in list) {
            // The index moves forward with each insert, so the picked order is kept. Picking A and
            // B at position 1 of [X, Y] gives [X, A, B, Y].
            audioBlockList.add(insertIndex++, AudioBlockBean(info, info.durationMs))
        }
        // Inserts before the selected block shift it, so its index is looked up again.
        currentIndex = audioBlockList.indexOf(currentBlock)
        blockAdapter?.notifyDataSetChanged()
    }

    override fun onImported(toolsType: String, path: String) {
        // An imported path that cannot be read as audio is dropped. Otherwise it is added as one
        // picked file.
        val info = VideoDataUtils.getAudioInfo(path) ?: return
        onPicked(toolsType, arrayListOf(info))
    }

    override fun onCancelled() {
        Logger.d(TAG, "onCancelled() called;")
    }

    /** Hands the current block to a sub-editor screen through its static fields. */
    private fun startSubEditor(editor: Class<*>) {
        val video = currentVideo ?: return
        pausePlayback()
        // The clip editor gets the whole VideoInfo and result mode; EQ and speed get only the
        // path. Every other editor (denoise, volume, voice change) is set up through
        // BaseCompareActivity2's static fields, with an empty denoise path and result mode on.
        when (editor) {
            EditAudioActivity22::class.java -> {
                EditAudioActivity22.pendingVideoInfo = video
                EditAudioActivity22.isResultMode = true
            }
            AudioEQActivity2::class.java -> AudioEQActivity2.audioPath = video.filePath
            ChangeSpeedActivity2::class.java -> ChangeSpeedActivity2.pendingAudioPath = video.filePath
            else -> {
                BaseCompareActivity2.originPathName = video.filePath
                BaseCompareActivity2.denoisePathName = ""
                BaseCompareActivity2.returnResultMode = true
            }
        }
        // The sub-editor's result comes back through EditMainCallback code 0.
        editLauncher.launch(Intent(this, editor))
    }

    /** Copies the current block; MultiTaskRunnable inserts the copy after it. */
    private fun copyCurrentBlock() {
        if (currentPath == null) {
            return
        }
        pausePlayback()
        // A previous dialog that is still showing is closed before the new one is made.
        dismissDialogSafely(progressDialog)
        progressDialog = ProgressDialog(this, UIUtils.getString(R.string.handing_not_exit))
        progressDialog!!.callback = EditMainCallback(this, 1)
        progressDialog!!.show()
        // The copy is done on a worker thread by EditMainTask code 0, while the dialog's callback
        // is EditMainCallback code 1.
        ThreadPlus.execute(EditMainTask(this, 0))
    }

    /** Reverse and remove-silence dialogs update the blocks in place; the current one is reloaded. */
    private inner class BlockReloadCallback : ICallback {
        override fun onCallback() {
            blockAdapter?.notifyDataSetChanged()
            // The current block is reloaded only while currentIndex still points into the list.
            if (currentIndex < audioBlockList.size) {
                setCurrentBlock(audioBlockList[currentIndex], currentIndex)
            }
        }
    }

    /**
     * Joins every block in order into one file in the wav dir, written with the export params, and
     * opens FinishActivity with it.
     */
    fun saveAndMerge() {
        if (RecordCountManager.getInstance().isForceVip2()) {
            Logger.d(TAG, "saveAndMerge() 免费次数不够，提示开VIP")
            ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
            return
        }
        if (audioBlockList.isEmpty()) {
            return
        }
        pausePlayback()
        dismissDialogSafely(progressDialog)
        val dialog = ProgressDialog(this, UIUtils.getString(R.string.handing_not_exit))
        dialog.callback = EditMainCallback(this, 0)
        progressDialog = dialog
        dialog.show()
        val firstPath = audioBlockList[0].audioInfo.filePath
        // The output takes the export format's extension, or the first file's extension when no
        // format is set.
        val ext = exportFormat?.getExtension(true) ?: IOUtils.getFileExtension(firstPath, true)
        // The output goes in the wav dir, named after the first block with "-edit" appended.
        val outputPath = IOUtils.appendSuffix(
            File(AudioFileUtil.getWavDir(this), IOUtils.getFileName(firstPath, false) + ext).absolutePath, "-edit")
        // One ffmpeg run: the blocks are joined by the concat filter, then resampled and encoded.
        val cmd = StringBuilder("-y")
        val graph = StringBuilder()
        for (i in audioBlockList.indices) {
            cmd.append(" -i \"").append(audioBlockList[i].audioInfo.filePath).append("\"")
            graph.append("[").append(i).append(":a]")
        }
        graph.append("concat=n=").append(audioBlockList.size).append(":v=0:a=1[out]")
        cmd.append(" -filter_complex \"").append(graph).append("\" -map \"[out]\"")
        if (exportSampleRate > 0) cmd.append(" -ar ").append(exportSampleRate)
        if (exportChannels > 0) cmd.append(" -ac ").append(exportChannels)
        if (exportBitrate > 0) cmd.append(" -ab ").append(exportBitrate).append("k")
        cmd.append(" \"").append(outputPath).append("\"")
        val sdk = XBFfmpegSDK.getInstance()
        sdk.outputFile = File(outputPath)
        sdk.callback = object : IFfmpegCallback {
            override fun onSuccess(file: File?) {
                // The dialog is closed first, so both outcomes close it.
                dismissDialogSafely(dialog)
                val info = VideoDataUtils.getAudioInfo(outputPath)
                // An output that cannot be read, or that has no duration, counts as a failure, and
                // the screen stays open.
                if (info == null || info.durationMs <= 0) {
                    XBToast.makeToast(this@EditMainActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                    return
                }
                XBToast.makeToast(this@EditMainActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_finish)).show()
                startActivity(FinishActivity.createIntent(this@EditMainActivity, info))
                finish()
            }

            override fun onProgress(progress: Long) {}

            override fun onError(status: String?, progress: Long, totalTime: Int, e: Exception?) {
                Logger.d(TAG, "saveAndMerge() onError; $status")
                dismissDialogSafely(dialog)
                XBToast.makeToast(this@EditMainActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
            }
        }
        sdk.execute(cmd.toString())
    }

    fun dismissDialogSafely(dialog: ProgressDialog?) {
        if (dialog == null || isFinishing || isDestroyed || !dialog.isShowing) {
            return
        }
        try {
            dialog.dismiss()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Back asks for confirmation first. What leaving does is up to HandleExitCallback.
        ConfirmDialog(this, UIUtils.getString(R.string.confirm_exit_title),
            UIUtils.getString(R.string.confirm_exit_tips), HandleExitCallback(this)).show()
    }

    override fun onStop() {
        super.onStop()
        pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Only the player is released here. A throw from it is printed.
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    //region 播放与波形
    fun isAudioPlaying(): Boolean {
        if (!playerPrepared) {
            return false
        }
        // MediaPlayer.isPlaying throws IllegalStateException in some player states. That throw is
        // caught and treated as not playing.
        return try {
            mediaPlayer.isPlaying
        } catch (e: Throwable) {
            false
        }
    }

    fun startPlayback() {
        if (!playerPrepared) {
            return
        }
        if (!isAudioPlaying()) {
            mediaPlayer.start()
            timerTask?.start()
        }
        playButton?.isSelected = true
        // The wave is started even when the player was already playing; playWaveView skips it if
        // the wave is already running.
        playWaveView()
    }

    fun pausePlayback() {
        if (!playerPrepared) {
            return
        }
        if (isAudioPlaying()) {
            mediaPlayer.pause()
            timerTask?.stop()
        }
        playButton?.isSelected = false
        pauseWaveView()
    }

    fun seekTo(position: Int) {
        if (!playerPrepared) {
            return
        }
        mediaPlayer.seekTo(position)
        // The player, the block bar's time and the wave are moved together.
        audioBlockLayout?.curTime = position.toLong()
        setWaveViewPosition(position.toLong())
    }

    /** Brings the wave to the player's position, at most every 500 ms. */
    fun offsetPosition(position: Long) {
        // Worked example: calls at 0, 200 and 600 ms. The call at 200 ms is skipped, and the one
        // at 600 ms goes on to compare positions.
        if (!waveReady || System.currentTimeMillis() - lastOffsetTime < 500) {
            return
        }
        lastOffsetTime = System.currentTimeMillis()
        val view = waveView!!
        // The wave is resynced when it is paused or more than 500 ms from the player. It then
        // restarts only if the player is playing.
        if (!view.isPlaying() || Math.abs(view.getCurrentPosition() - position) > 500) {
            pauseWaveView()
            setWaveViewPosition(position)
            if (isAudioPlaying()) {
                playWaveView()
            }
        }
    }

    /**
     * The wave helpers are synchronized on the activity and each checks waveReady, so nothing
     * reaches the view before its frames are set.
     */
    @Synchronized
    fun playWaveView() {
        if (waveReady && !waveView!!.isPlaying()) {
            waveView!!.play(1f)
        }
    }

    @Synchronized
    fun pauseWaveView() {
        if (waveReady && waveView!!.isPlaying()) {
            waveView!!.pause()
        }
    }

    @Synchronized
    fun setWaveViewPosition(position: Long) {
        if (waveReady) {
            waveView!!.setCurrentPosition(position)
        }
    }

    /** Reloads the player and the wave for the current block. */
    fun initWaveView() {
        val video = currentVideo ?: return
        val path = currentPath ?: return
        tvAudioName?.text = IOUtils.getFileName(path, true)
        // The pause and seek run before reset, while the old source may still be prepared. Once
        // playerPrepared is false they return early.
        pausePlayback()
        seekTo(0)
        mediaPlayer.reset()
        try {
            // The flag is cleared before the new source is set, so play, pause and seek stay off
            // until preparation completes.
            playerPrepared = false
            mediaPlayer.setDataSource(path)
            // Without looping, the end of the block goes to PlaybackCompletionHandler code 4.
            mediaPlayer.isLooping = false
            mediaPlayer.setOnPreparedListener(OnPreparedDispatcher(10, this))
            mediaPlayer.setOnCompletionListener(PlaybackCompletionHandler(4, this))
            // Each reload makes a new 10 ms timer with listener code 12.
            timerTask = TimerTaskUtil(10, ActivityProgressTimerListener(this, 12))
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        audioBlockLayout?.setChangeListener(object : AudioBlockLayout.IChangeListener {
            override fun onTouchStart() {
                // A touch during playback is remembered, so onDragEnd can resume playing after the
                // seek.
                if (isAudioPlaying()) {
                    resumeAfterSeek = true
                }
                pausePlayback()
            }

            override fun onDragStart(progress: Long) {}

            override fun onProgressChanged(progress: Long) {
                // During a drag only the wave follows; the player seeks at drag end.
                setWaveViewPosition(progress)
            }

            override fun onDragEnd(progress: Long) {
                seekTo(progress.toInt())
                if (resumeAfterSeek) {
                    startPlayback()
                }
                resumeAfterSeek = false
            }
        })
        val view = waveView!!
        val duration = video.durationMs
        val frameArray = WaveViewUtils.findFrameArray(path, PlayAudioActivity.frameCache)
        if (frameArray != null && frameArray.frames.size > 0) {
            resetWaveFrames(frameArray, duration, view)
            return
        }
        // Zero frames, one per 40 ms, until the real ones are loaded.
        val placeholder = FrameArray()
        // Worked example: a 5000 ms block gives 5000 / 40 = 125 zero frames.
        placeholder.addFrames(Array((duration / 40).toInt()) { 0f })
        resetWaveFrames(placeholder, duration, view)
        WaveViewUtils.loadFrameArray2(this, path, duration, 40, object : ILoadFrameListener {
            override fun onLoadSuccess(filePath: String, frameArray: FrameArray) {
                // The loaded frames reach the view on the main thread through WaveLoadTask code 8.
                mainHandler.post(WaveLoadTask(filePath, frameArray, this@EditMainActivity, duration, view, 8))
            }

            override fun onLoadError(errorCode: Int, msg: String) {
                Logger.d(TAG, "onLoadError() code = $errorCode, msg = $msg")
            }
        })
    }

    @Synchronized
    fun resetWaveFrames(frameArray: FrameArray, duration: Long, view: AudioWavePlayView) {
        pauseWaveView()
        view.clear()
        view.setFrames(frameArray, duration)
        waveReady = true
        // The position stays 0 when the player is not prepared or currentPosition throws.
        var position = 0
        if (playerPrepared) {
            try {
                position = mediaPlayer.currentPosition
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        setWaveViewPosition(position.toLong())
        // The wave restarts only when the player is playing, so a paused block shows a still wave
        // at its position.
        if (isAudioPlaying()) {
            playWaveView()
        }
    }
    //endregion
}
