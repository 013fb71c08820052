/*
 * Lets the user split an audio file into blocks, pick a block to play and delete blocks, while
 * keeping a MediaPlayer, a waveform view and a block layout in step. The audio arrives through
 * pendingVideoInfo, which createIntent sets and onCreate reads. Each selection goes through
 * selectBlock into initWaveView. That resets the player, prepares it asynchronously, and loads
 * waveform frames either from a cache or as zero placeholders that WaveDataListener later
 * replaces. Player calls are gated by playerPrepared and waveform calls by waveReady. Calls made
 * before each side is ready do nothing.
 */
package com.garlerix.screen.record.ui

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.KindDispatchRunnable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.prepared.OnPreparedDispatcher
import app.media.prepared.PlaybackCompletionHandler
import app.text.StringLogUtils
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.waveview.AudioWavePlayView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.feature.RecordCountManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter.AudioBlockBean
import com.garlerix.screen.record.ui.view.AudioBlockLayout
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R

private const val TAG = "DivideAudioActivity"

class DivideAudioActivity : BaseActivity(), AudioBlockAdapter.IOnItemListener {
    companion object {
        /**
         * This is a static handoff slot: createIntent stores the audio here and onCreate copies it
         * into videoInfo.
         */
        @JvmField
        var pendingVideoInfo : VideoInfo? = null

        /**
         * The returned Intent carries no extras, so the audio reaches the screen only through
         * pendingVideoInfo set here.
         */
        fun createIntent(context: Context, audioInfo: VideoInfo) : Intent {
            pendingVideoInfo = audioInfo
            return Intent(context, DivideAudioActivity::class.java)
        }
    }

    var tvAudioName: TextView? = null // 音频名
    var blockLayout: AudioBlockLayout? = null
    var blockRecyclerView : RecyclerView? = null // 音频列表
    var blockAdapter: AudioBlockAdapter? = null
    var divideButton: TextView? = null

    val mediaPlayer = MediaPlayer()
    var playRow : LinearLayout? = null // 控制播放的 View
    var ivPlay : ImageView? = null // 播放按钮

    var timerTask : TimerTaskUtil? = null // 更新播放进度定时器
    /**
     * The same list instance is given to blockAdapter, so every change here needs
     * notifyDataSetChanged to show. DivideCallback also replaces entries in it.
     */
    val blocks : ArrayList<AudioBlockBean> = ArrayList()

    @Volatile
    var waveReady = false // wave 是否初始化完成。只有调用了 waveView.setFrames() 才是 true
    /**
     * It is cleared in initWaveView before each new prepare. While it is false, startPlayback,
     * pausePlayback and seekTo do nothing and isAudioPlaying reports false.
     */
    @Volatile
    var playerPrepared = false  // MediaPlayer 是否初始化完成
    /**
     * This holds the wall-clock millis of the last waveform resync in offsetPosition, which limits
     * resyncs to one per 500 ms.
     */
    @Volatile
    var lastOffsetTime = 0L

    var waveView: AudioWavePlayView? = null
    val mainHandler = Handler(Looper.getMainLooper())

    var videoInfo: VideoInfo? = null
    var currentBlock : AudioBlockBean? = null // 当前 blocks 被选中的音频
    var currentIndex = 0 // 当前 blocks 中的音频序号

    /**
     * BlockChangeListener sets this when a touch starts during playback, so that the drag end
     * restarts playback.
     */
    var resumeAfterSeek = false

    /**
     * This blocks save() from starting a second split while the flag is true.
     */
    @Volatile
    var saving = false

    var ivBack : ImageView? = null
    var ivSave : ImageView? = null
    var tvSave : TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_divide_audio)

        ivBack = findViewById(R.id.iv_back)
        ivSave = findViewById(R.id.iv_save)
        tvSave = findViewById(R.id.tv_save)

        blockLayout = findViewById(R.id.rl_audio_block)
        blockLayout!!.setEnablePlayBar(true)

        playRow = findViewById(R.id.rl_play)
        ivPlay = findViewById(R.id.iv_play)
        waveView = findViewById(R.id.waveview)

        tvAudioName = findViewById(R.id.tv_audio_name)
        blockRecyclerView = findViewById(R.id.rv_list)
        divideButton = findViewById(R.id.tv_divide)

        blockAdapter = AudioBlockAdapter(this, blocks, this, false)
        blockRecyclerView!!.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        blockRecyclerView!!.adapter = blockAdapter

        ivBack?.setOnClickListener(DivideAudioClickListener(this, 0))
        ivSave?.setOnClickListener(DivideAudioClickListener(this, 1))
        tvSave?.setOnClickListener(DivideAudioClickListener(this, 2))
        divideButton?.setOnClickListener(DivideAudioClickListener(this, 3))


        // With no audio the screen keeps its empty views and never reaches initWaveView, so no
        // player listeners or timer are installed.
        videoInfo = pendingVideoInfo
        if (videoInfo == null) {
            return
        }
        XBEventUtils.logAudioEdit("divide", "start")
        currentPath = videoInfo!!.filePath
        // originPath keeps the first file's path, while currentPath follows the selected block.
        originPath = currentPath
        // The list starts with exactly one block, so currentIndex 0 is valid.
        blocks.clear()
        blocks.add(AudioBlockBean(videoInfo!!, videoInfo!!.durationMs)) // 以整段音频作为第一个 block
        currentBlock = blocks[0]
        currentIndex = 0

        blockLayout!!.setAudioInfo(currentBlock!!.audioInfo)
        blockAdapter!!.selectedBean = currentBlock!!
        blockAdapter!!.notifyDataSetChanged()

        initWaveView()

        // A failure to clear the directory is only printed, and the screen still opens.
        try {
            // 清空临时目录
            IOUtils.clearDirectory(AudioFileUtil.getEditTempDir(this))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 通过这里来选择分割的block
     */
    override fun onBlockSelected(bean: AudioBlockBean, i : Int) { // 选择某个音频
        if (currentBlock == bean) { // 再次点击同一个，不做任何处理
            return
        }
        // 更新当前的播放区域。同时 暂停，并更新 界面上所有显示 时间 的文本
        selectBlock(bean, i)
    }

    override fun onBlockDeleted(bean: AudioBlockBean, i : Int) { // 删除某个音频
        if (blocks.size <= 1) { // 唯一的音频不能再删除了
            return
        }
        if (currentBlock == bean) { // 删除的是当前区间，则选中下一个block作为当前区域
            Logger.d(TAG, "onItemDelete() 删除的为当前播放的")
            pausePlayback() // 删除当前播放的需要先暂停，后面会播放新的 block
            blocks.removeAt(i)
            // The next block slides into index i, so keeping the index selects it. Example: with
            // blocks A, B, C and C current at 2, removing C leaves a size of 2, so the index drops
            // to 1 and B is selected.
            currentIndex = i
            if (currentIndex >= blocks.size) { // 删除最后一个，将当前选中改为 最后一个
                currentIndex = blocks.size - 1
            }
            val bean1 = blocks[currentIndex]
            selectBlock(bean1, currentIndex)
        } else { // 删除不是当前区域的，直接移除即可
            blocks.removeAt(i)
            // Example: with C current at index 2, deleting A at 0 shifts C to index 1, and the
            // index follows it. Deletions after the current block leave the index unchanged.
            if (i < currentIndex) {
                currentIndex--
            }
            if (blockAdapter != null) { // 刷新列表
                blockAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onPlusClicked(i : Int) {
        RecordHelper2.logWithPrefix("onItemAddClick() called; position = ", i, TAG)
    }

    /**
     * 当前音频被选择变化，同步 列表项显示、重新加载 音频、更新所有播放相关显示
     */
    fun selectBlock(g: AudioBlockBean, i : Int) {
        if (blockAdapter != null) { // 同步列表项中显示的 勾选状态
            blockAdapter!!.selectedBean = g
        }
        if (blockAdapter != null) { // 刷新列表
            blockAdapter!!.notifyDataSetChanged()
        }
        // State is switched before initWaveView, which reads videoInfo and currentPath to reload.
        // There is no same-block check here, so onBlockSelected filters repeats itself.
        currentBlock = g
        currentIndex = i
        videoInfo = g.audioInfo
        currentPath = videoInfo!!.filePath
        blockLayout!!.setAudioInfo(videoInfo!!) // 更新当前波形区域 开始、结束 时间
        initWaveView()
    }

    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed() called;")
        // The screen exits only after confirmation: HandleExitCallback finishes the activity on
        // confirm and does nothing on cancel.
        ConfirmDialog(this, UIUtils.getString(R.string.confirm_exit_title), UIUtils.getString(R.string.confirm_exit_tips), HandleExitCallback(this)).show()
    }

    /**
     * This is the path of the block loaded into the player and waveform. onCreate and selectBlock
     * set it before initWaveView reads it.
     */
    var currentPath : String? = null
    var originPath : String? = null

    /**
     * initWaveView calls this on every load. Each block switch therefore installs fresh player
     * listeners, a new BlockChangeListener, a new TimerTaskUtil in timerTask, and a new play-row
     * listener.
     */
    fun initListeners() { // 各种监听
        mediaPlayer.setOnPreparedListener(OnPreparedDispatcher(8, this)) // 音频加载完成回调
        mediaPlayer.setOnCompletionListener(PlaybackCompletionHandler(2, this)) // 音频播完回调

        blockLayout?.setChangeListener(BlockChangeListener(this))

        timerTask = TimerTaskUtil(10, ActivityProgressTimerListener(this, 10)) // 更新播放进度用
        playRow?.setOnClickListener(PlayToggleClickListener(this))
    }

    override fun onStop() { // 本页面不再处于前台，暂停播放
        super.onStop()
        pausePlayback()
    }

    fun isAudioPlaying(): Boolean { // 音频是否正在播放
        // MediaPlayer.isPlaying throws IllegalStateException in some states. It is therefore
        // queried only once the player is prepared, and any throw counts as not playing.
        if (playerPrepared) {
            try {
                return mediaPlayer.isPlaying
            } catch (e: Throwable) {
                e.printStackTrace()
                return false
            }
        }
        return false
    }

    //播放时间同步到波形图
    fun offsetPosition(startPosition: Long) {
        //限制同步频率，避免波形图不停闪烁
        if (!waveReady) {
            Logger.d(TAG, "offsetPosition() 没初始化完成，return")
            return
        }
        // Example: a call 300 ms after the previous sync returns here. A call after 600 ms passes
        // and resets the clock, whether or not a resync follows.
        val t = System.currentTimeMillis() - lastOffsetTime
        if (t < 500) { // 和上次同步小于500ms不同步
            return
        }
        lastOffsetTime = System.currentTimeMillis()

        // A playing waveform is left alone when StringLogUtils.playbackPositionDelta gives at most
        // 500 ms for both startPosition and the view's own position. Otherwise the waveform is
        // paused, moved to startPosition, and restarted only if the audio is playing.
        if (waveView!!.isPlaying()) { // 波形图正在播放，且时间差不大时不同步
            val diff = StringLogUtils.playbackPositionDelta(waveView!!, startPosition)
            if (diff <= 500) {
                if (waveView!!.isPlaying() == waveView!!.isPlaying()) { // 正在播放
                    if (StringLogUtils.playbackPositionDelta(waveView!!, waveView!!.getCurrentPosition()) <= 500) { // 当前波形图的时间位置，和进度值的差值小于 500ms，不用同步
                        return
                    }
                }
            }
        }
        Logger.d(TAG, StringLogUtils.builderWithLongSuffix("offsetPosition() 波形图没有播放，或时间位置差大于阈值，进行播放 curPosition = ", startPosition, "， waveView = ").append(waveView!!.getCurrentPosition()).toString())
        pauseWaveView()
        setWaveViewPosition(startPosition)
        if (isAudioPlaying()) {
            playWaveView()
        }
    }

    fun startPlayback() {
        if (!playerPrepared) {
            return
        }
        // The player and timer start only when audio is not already playing, so repeated calls
        // don't restart the progress timer. The button and waveform are updated either way.
        if (!isAudioPlaying()) {
            mediaPlayer.start()
            if (timerTask != null) {
                timerTask!!.start()
            }
        }
        // ivPlay's selected state doubles as the play/pause state that PlayToggleClickListener
        // reads.
        if (ivPlay != null) {
            ivPlay!!.isSelected = true
        }
        playWaveView()
    }

    fun pausePlayback() {
        if (!playerPrepared) {
            return
        }
        // The timer is stopped only when the player was actually paused here.
        if (isAudioPlaying()) {
            mediaPlayer.pause()
            if (timerTask != null) {
                timerTask!!.stop()
            }
        }
        if (ivPlay != null) {
            ivPlay!!.isSelected = false
        }
        pauseWaveView()
    }

    //开始播放 音频波形图
    @Synchronized
    fun playWaveView() {
        Logger.d(TAG, "playWaveView() called;")
        // These waveform helpers share the activity monitor with resetWaveFrames, so a frame reset
        // never interleaves with a play, pause or position change. Before the first setFrames they
        // are no-ops.
        if (!waveReady) {
            Logger.d(TAG, "playWaveView() 没初始化完成，return")
            return
        }
        // This check keeps play(1f) from being called on a view that is already running.
        if (!waveView!!.isPlaying()) {
            waveView!!.play(1f)
        }
    }

    //暂停播放 波形图
    @Synchronized
    fun pauseWaveView() {
        Logger.d(TAG, "pauseWaveView() called;")
        if (!waveReady) {
            Logger.d(TAG, "pauseWaveView() 没初始化完成，return")
            return
        }
        if (waveView!!.isPlaying()) {
            waveView!!.pause()
        }
    }

    @Synchronized
    fun setWaveViewPosition(x: Long) {
        Logger.d(TAG, "setWaveViewPosition() called;")
        if (!waveReady) {
            Logger.d(TAG, "setWaveViewPosition() 没初始化完成，return")
            return
        }
        waveView!!.setCurrentPosition(x)
    }

    fun seekTo(i: Int) { //播放时 seek 进度 修改 （移动 seekbar 等）
        if (!playerPrepared) {
            return
        }
        // The position is in milliseconds, as MediaPlayer.seekTo expects. The block layout and
        // waveform are moved to the same value so that all three agree.
        mediaPlayer.seekTo(i)
        if (blockLayout != null) {
            blockLayout!!.curTime = i.toLong()
        }
        setWaveViewPosition(i.toLong())
    }

    fun initWaveView() { // 当前 block 变化后，重新加载播放器和波形图
        if (videoInfo == null) {
            return
        }
        if (tvAudioName != null) { // 更新显示的名称
            tvAudioName!!.text = IOUtils.getFileName(currentPath, true)
        }
        // The pause and seek run before reset, so they still act on the previous prepared source
        // while playerPrepared may be true.
        pausePlayback() // 先暂停

        seekTo(0)// 重新设置播放进度为 0
        mediaPlayer.reset() // 重置播放器后加载新的路径，进行播放
        try {
            // This is cleared before prepareAsync, so the gated player calls stay no-ops until the
            // flag is set true again.
            playerPrepared = false
            mediaPlayer.setDataSource(currentPath)
            mediaPlayer.isLooping = false
            initListeners()
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // A data source that cannot be loaded is only printed, and the waveform setup below
            // still runs.
            e.printStackTrace()
        }
        waveView!!.setListener(WaveChangeListener(this)) // 设置 先设置监听

        val currentPath = currentPath!! // 取数据
        val duration = videoInfo!!.durationMs
        val view = waveView!! // 播放波形图

        Logger.d(TAG, "handleWaveData() called;")

        // Frames already computed for this path are reused from PlayAudioActivity.frameCache. An
        // empty array counts as a miss.
        val frameArray = WaveViewUtils.findFrameArray(currentPath, PlayAudioActivity.frameCache)
        if (frameArray != null && frameArray.frames.size > 0) { // 有缓存
            Logger.d(TAG, "frameArray() 有缓存数据，直接更新显示")
            resetWaveFrames(frameArray, duration, view)
        } else {
            Logger.d(TAG, "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据")
            pausePlayback()
            view.clear()

            // 重置显示
            val frameArray1 = FrameArray()
            // 先用 0 填充占位，每 40ms 一帧
            val x = Array<Float>((duration / 40).toInt()) { 0f }
            for (i in x.indices) {
                x[i] = 0f
            }
            frameArray1.addFrames(x)
            // Example: a 10,000 ms block gives 10000 / 40 = 250 zero frames. The view thus gets
            // its full length and waveReady turns true before WaveDataListener delivers the real
            // frames.
            resetWaveFrames(frameArray1, duration, view)

            // 加载数据
            WaveViewUtils.loadFrameArray2(
                this, currentPath, duration, 40, WaveDataListener(this, duration, view) )
        }
    }

    /**
     * setFrames must come before waveReady is raised, because every waveform call skips its work
     * until the flag is true. After that, the view is placed at the player's position and resumed
     * if audio is playing.
     */
    @Synchronized
    fun resetWaveFrames(fa: FrameArray, duration: Long, view: AudioWavePlayView) {
        Logger.d(TAG, "resetWaveFrames() called;")
        pauseWaveView()
        view.clear()
        view.setFrames(fa, duration)
        waveReady = true //  只有调用了 waveView.setFrames() 才是 true
        // The position stays 0 when the player is not prepared or when getCurrentPosition throws.
        var startPosition = 0
        if (playerPrepared) {
            try {
                startPosition = mediaPlayer.getCurrentPosition()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        setWaveViewPosition(startPosition.toLong())
        if (isAudioPlaying()) { // 刚初始化完成，如果正在播放
            Logger.d(TAG, "amplituda.processAudio 初始化完成，已经开始播放了，进行播放")
            playWaveView()
        }
    }

    fun save() { // 分割音频
        Logger.d(TAG, "save() called;")
        // The quota check runs before the saving flag is set, so a refused attempt leaves saving
        // false.
        if (RecordCountManager.getInstance().isForceVip2()) {
            Logger.d(TAG, "startScreenRecord() 免费次数不够，提示开VIP")
            ScrRecorderStatusManager.getInstance().notifyLessFreeCount()
            return
        }
        if (saving) {
            return
        }
        saving = true
        val message = UIUtils.getString(R.string.handing_not_exit)
        val pd = ProgressDialog(this, message)
        pd.callback = ExitCheckCallback(pd, 15)
        // Playback is paused and the dialog is shown before KindDispatchRunnable is handed to
        // ThreadPlus.execute with this activity and the dialog.
        pausePlayback() // 先暂停播放
        pd.show()
        ThreadPlus.execute(KindDispatchRunnable(11, this, pd))
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Any throw from release is printed and ignored.
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun dismissSafely(pd: ProgressDialog) {
        // DivideCallback calls this after both success and error. The dialog is dismissed only
        // while the activity is neither finishing nor destroyed and the dialog is showing.
        if (!isFinishing && !isDestroyed && pd.isShowing) {
            try {
                pd.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
