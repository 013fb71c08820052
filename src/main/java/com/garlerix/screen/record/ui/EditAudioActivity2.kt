/*
 * Trims one audio file. It plays the file through the shared PlayerManager, draws its waveform in
 * an AudioWaveEditView with a movable cut range, and passes that range to XBFfmpegSDK, either with
 * a delete flag or together with the current speed. onCreate takes the file from the static
 * pendingVideoInfo, makes it the only entry of playList and starts playback; the PREPARED status
 * then loads waveform frames, either from waveCacheList or as a zero-filled placeholder that is
 * later replaced by decoded frames. Seek bar drags, wave drags, bookmarks and jump buttons all
 * move playback through seekTo and onSeekComplete, while offsetPosition keeps the wave animation
 * within 500 ms of the player. Wave calls are ignored until the first resetWaveFrames sets
 * waveInitialized, and a successful edit ends either with a result Intent or by opening
 * FinishActivity, depending on resultMode.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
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
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements IPlayAudioListener so PlayerManager reports status, params, seek completion and
 * failures here; the listener is added in onCreate and removed in onDestroy.
 */
class EditAudioActivity2 : BaseActivity(), IPlayAudioListener{

    /**
     * Companion values are process-wide: pendingVideoInfo and resultMode are read in onCreate, and
     * playSpeed and loopModel are shared by every instance and reset to 1.0 and NONE on each
     * create.
     */
    companion object{
        private const val TAG = "EditAudioActivity2"
        /**
         * Read once in onCreate; when it is null the screen shows an error toast and finishes.
         */
        var pendingVideoInfo = null as VideoInfo?
        var resultMode = false
        /**
         * onCreate clears it and refills it with the single file being edited before handing it to
         * PlayerManager.setAudioList, so previous/next and the forward clamp work on this
         * one-element list.
         */
        val playList = ArrayList<VideoInfo>()
        const val cacheSizeLimit = 1024 * 200 //波形图 缓存数据上限
        /**
         * Searched by file path in handleWaveData; a hit with at least one frame skips decoding.
         */
        val waveCacheList = LinkedList<FrameArrayData>() //缓存 FrameArray
        /**
         * Mirrors the player speed: updateSpeedView formats it and playWaveView passes it to
         * waveView.startPlay.
         */
        var playSpeed = 1.0F
        var loopModel = LoopModel.NONE

        /**
         * Only forwards to PlayerManager and leaves the playSpeed field unchanged, so callers that
         * reset speed set both.
         */
        fun setPlayerSpeed(speed: Float){
            PlayerManager.setSpeed(speed)
        }
        /**
         * In resultMode, the new file path and edit type go into a RESULT_OK Intent, which is set
         * on the parent when one exists and on this activity in every case; otherwise
         * FinishActivity is opened for the new file. The activity finishes on both paths.
         */
        fun finishWithResult(activity: EditAudioActivity2, videoInfo: VideoInfo){
            if(resultMode){
                val data = Intent()
                data.putExtra("edit_audio_type", "type_clip")
                data.putExtra("edit_audio_new_path_name", videoInfo.filePath)
                if (activity.parent == null) {
                    activity.setResult(Activity.RESULT_OK, data);
                } else {
                    activity.parent.setResult(Activity.RESULT_OK, data);
                }
                activity.setResult(Activity.RESULT_OK, data)
            }else{
                activity.startActivity(FinishActivity.createIntent(activity, videoInfo))
            }
            activity.finish()
        }
    }

    /**
     * Pauses the player only when it reports playing, but always asks the wave to pause, since
     * pauseWaveView has its own guards.
     */
    private fun pausePlayerAndWave(){
        if(PlayerManager.isPlaying()){
            PlayerManager.pausePlay()
        }
        pauseWaveView()
    }

    /**
     * Guards a dismiss that may come from an edit callback after the screen started finishing; any
     * exception from dismiss is printed, not thrown.
     */
    private fun dismissDialog(dialog: ProgressDialog){
        if(!isFinishing && !isDestroyed ){
            if(dialog.isShowing){
                try {
                    dialog.dismiss()
                }catch (e: Throwable){
                    e.printStackTrace()
                }
            }
        }
    }

    //需要剪辑的音频文件
    @Volatile
    internal var videoInfo: VideoInfo? = null

    //剪辑 后的音频路径
    private lateinit var cutOutputPath: String

    private var speedLayout: LinearLayout? = null
    private var speedText: TextView? = null
    private var loopModelButton: ImageView? = null
    private var preButton: ImageView? = null
    private var skipPreText: TextView? = null
    private var nextButton: ImageView? = null
    private var skipNextText: TextView? = null
    internal var increaseButton: ImageView? = null
    internal var decreaseButton: ImageView? = null
    private var backButton: ImageView? = null
    private var titleText: TextView? = null
    private var audioInfoText: TextView? = null
    private var bookmarkListButton: ImageView? = null
    private var saveButton: ImageView? = null
    private var cutSaveText: TextView? = null
    private var cutDeleteText: TextView? = null
    internal var startTimeText: TextView? = null
    private var endTimeText: TextView? = null
    internal var waveView: AudioWaveEditView? = null
    private var progressSeekBar: SeekBar? = null
    private var playLayout: LinearLayout? = null
    private var playButton: ImageView? = null
    private var cutStartText: TextView? = null
    private var cutEndText: TextView? = null
    private var cutDurationText: TextView? = null
    internal var startTimeMinusButton: ImageView? = null
    internal var startTimePlusButton: ImageView? = null
    internal var endTimeMinusButton: ImageView? = null
    internal var endTimePlusButton: ImageView? = null
    // 书签数据
    private val bookmarks = ArrayList<Bookmark>()
    // 事件分发器
    private val handler = Handler(Looper.getMainLooper())
    // 长按事件 事件间隔 前期长 后期短
    internal var repeatDelay : Long = 100
    /**
     * The last runnable posted by repeatCutAdjust, kept so it can be removed before the next one
     * is posted and only one repeat chain stays pending.
     */
    private var repeatRunnable: Runnable? = null

    //seekTo 之前是否是正在播放
    @Volatile
    private var wasPlayingBeforeSeek = false
    //标识是否正在滑动进度条
    @Volatile
    private var isSeekDragging = false
    //剪辑 点 长按调节中 标志
    internal var isAdjustingCut = false

    /*************  播放器相关 ********************/

    override fun onParamsChanged(playerParams: PlayerParams?) {
        // Copies the player's speed and loop mode into the companion fields and refreshes only the
        // controls whose value changed; a loop change also shows a toast.
        playerParams ?: return
        Logger.d(TAG, "onUpdateParams() called;")
        if (playSpeed != playerParams.speed) {
            playSpeed = playerParams.speed
            updateSpeedView()
        }
        if (loopModel != playerParams.loopModel) {
            loopModel = playerParams.loopModel
            updateLoopButton(true)
        }
    }

    /**
     * Runs for each player status: PREPARED sets up the page for the loaded item, PLAYING keeps
     * the seek bar and wave in step, and PAUSE_PLAY and COMPLETE_PLAY stop the wave.
     */
    override fun onStatusChanged(
        playerStatus: PlayerStatus,
        errorCode: Int,
        params: PlayerParams,
        player: MediaPlayer?,
        playList: List<VideoInfo>?,
        videoInfo: VideoInfo?,
        curPos: Int
    ) {
        when(playerStatus){

            PlayerStatus.PREPARED ->{
                Logger.d(TAG, "onUpdateStatus() called; ")
                // The prepared item replaces videoInfo, including after previous/next changes the
                // track, so the waveform is requested again for it.
                this.videoInfo = videoInfo
                titleText!!.text = videoInfo?.title
                handleWaveData()
                // Without a MediaPlayer, the seek bar and time labels keep their old values; the
                // waveform was already requested above.
                if (player == null) {
                    return
                }
                val duration = player.duration
                val curPosition = player.currentPosition

                // Seek bar units are milliseconds: max is the duration and progress is the current
                // position, for example 0 of 60 000 for a freshly prepared one-minute file.
                progressSeekBar!!.max = duration
                progressSeekBar!!.progress = curPosition
                pauseWaveView()
                setWaveViewPosition(curPosition.toLong())

                // Labels start from the current position and the full duration;
                // onUpdateCutPosition overwrites the cut labels whenever the wave reports its cut
                // range.
                startTimeText?.text = DateUtils.formatDuration(curPosition.toLong())
                endTimeText?.text = DateUtils.formatDuration(duration.toLong())
                cutStartText?.text = DateUtils.formatTimeMs(curPosition.toLong())
                cutEndText?.text = DateUtils.formatTimeMs(duration.toLong())
                cutDurationText?.text = DateUtils.formatTimeMs(duration.toLong())
            }

            PlayerStatus.PLAYING -> {
                //播放中 更新进度
                if (waveView == null || !waveView!!.isPlaying()) {
                    playWaveView()
                }
                playButton?.isSelected = true
                // During a seek bar drag the bar follows the user, so progress updates and wave
                // resync are skipped, though the wave was still started above.
                if (isSeekDragging) {
                    Logger.d(TAG, "onUpdateStatus() 为拖动 seekBar过程中，手动暂停的，不用校验 return")
                    return
                }
                // The position is read from PlayerManager rather than from the callback arguments,
                // then offsetPosition corrects the wave if it has drifted.
                val curPosition = PlayerManager.getPositionMs()
                progressSeekBar!!.progress = curPosition.toInt()
                offsetPosition(curPosition.toLong())
            }
            PlayerStatus.PAUSE_PLAY -> {
                playButton?.isSelected = false
                pauseWaveView()
            }
            PlayerStatus.COMPLETE_PLAY -> {
                Logger.d(TAG, "onUpdateStatus() called;")
                // The player and wave are paused before seeking to 0. Because seekTo records the
                // playing state after that pause, onSeekComplete does not restart playback unless
                // the player still reports playing.
                pausePlayerAndWave()
                seekTo(0)
            }
            else -> {}
        }
    }

    /**
     * Returns true for every call without looking at the player; the log text calls this
     * intercepting completion.
     */
    override fun onInfoChanged(player: MediaPlayer?): Boolean {
        Logger.d(TAG, "interceptOnCompletion() called; 拦截掉")
        return true
    }

    /**
     * Wall-clock time of the last check in offsetPosition, used to allow at most one check per 500
     * ms.
     */
    @Volatile
    private var lastOffsetTime = 0L

    /**
     * 矫正播放位置;
     * 波形图改成暂停的，进行播放;
     * 波形图没有播放的，进行播放
     */
    private fun offsetPosition(curPosition: Long) {
        // Resyncs the wave to the player position, but does nothing before the waveform exists,
        // during a seek bar drag, within 500 ms of the previous check, or while the wave is
        // already playing close to the player.
        if (!waveInitialized) {
            Logger.d(TAG, "offsetPosition() 没初始化完成，return")
            return
        }
        if(isSeekDragging){
            Logger.d(TAG, "offsetPosition() 为拖动 seekBar过程中，手动暂停的，不用校验 return")
            return
        }
        val curTime = System.currentTimeMillis()
        if(curTime - lastOffsetTime < 500){
            return
        }
        lastOffsetTime = curTime
        // Tolerance example: a player at 10 200 ms and a playing wave at 9 600 ms differ by 600,
        // so the wave is paused, moved to 10 200 and restarted if the player is playing; a gap of
        // 400 would be left alone.
        if (waveView!!.isPlaying() && abs(curPosition - waveView!!.currentPosition) <= 500) {
            return
        }
        Logger.d(TAG, "offsetPosition() 波形图没有播放，或时间位置差大于阈值，进行播放 curPosition = "
                + curPosition + "， waveView = " + waveView!!.currentPosition)

        pauseWaveView()
        setWaveViewPosition(curPosition)
        if (PlayerManager.isPlaying()) {
            playWaveView()
        }
    }

    /********************* 播放 控制按钮点击 start ******************/

    private class EditAudioClickListener2(private val activity: EditAudioActivity2, var index: Int): DebouncingOnClickListener(){
        /**
         * One listener class serves the player and edit buttons. index picks the action and is
         * fixed in initView; for example, 4 is the three-second back button and 2 is the
         * previous-track text.
         */
        override fun doClick(v: View) {
            when (index) {
                0 -> { //播放 ||
                    if (PlayerManager.isPlaying()) {
                        PlayerManager.pausePlay()
                        activity.pauseWaveView()
                    } else {
                        PlayerManager.resumePlay()
                        activity.playWaveView()
                    }
                }

                1 -> { //设置倍速
                    val dialog = PlaySpeedDialog()
                    // The chosen speed only updates the companion field and the label here, and is
                    // ignored if the screen is already finishing.
                    dialog.setSpeedListener { newSpeed ->
                        if(!activity.isFinishing && !activity.isDestroyed){
                            playSpeed = newSpeed
                            activity.updateSpeedView()
                        }
                    }
                    dialog.show(activity.supportFragmentManager, "PlaySpeedDialog")
                }

                2 -> { //上一首
                    // A track change resets speed to 1.0 in both the field and the player.
                    playSpeed = 1.0F
                    setPlayerSpeed(playSpeed)
                    // indexOf gives -1 when videoInfo is not in the list. Stepping back below 0
                    // wraps to the last entry, so with the one-item list from onCreate, 0 - 1 = -1
                    // restarts item 0.
                    var curPosition = playList.indexOf(activity.videoInfo)
                    curPosition -= 1
                    if (curPosition >= 0) {
                        PlayerManager.startPlay(curPosition)
                    } else {
                        PlayerManager.startPlay(playList.size - 1)
                    }
                }

                3 -> { //下一首
                    playSpeed = 1.0F
                    setPlayerSpeed(playSpeed)
                    // Stepping past the last entry wraps to index 0; an item that is not found (-1
                    // + 1) also lands on 0.
                    var curPosition = playList.indexOf(activity.videoInfo)
                    curPosition += 1
                    if (curPosition <= playList.size - 1) {
                        PlayerManager.startPlay(curPosition)
                    } else {
                        PlayerManager.startPlay(0)
                    }
                }

                4 -> { //退一步
                    var curPosition = PlayerManager.getPositionMs()
                    // Moves back 3 000 ms, clamped at 0: from 2 000 ms the seek goes to 0.
                    curPosition = max(0, curPosition - 3000)
                    activity.seekTo(curPosition)
                }

                5 -> { //进一步
                    var curPosition = PlayerManager.getPositionMs()
                    // Moves forward 3 000 ms, clamped to the duration of playList[0]: at 5 000 ms
                    // in a 6 000 ms file the seek goes to 6 000.
                    curPosition = min(playList[0].durationMs.toInt(), curPosition + 3000)
                    activity.seekTo(curPosition)

                }

                6 -> { //删除
                    // Indexes 6 and 7 run the same cut with the delete flag true or false; the
                    // length checks happen inside tryCutSaveOrDelete.
                    activity.tryCutSaveOrDelete(true)
                }

                7 -> { //保存
                    activity.tryCutSaveOrDelete(false)
                }

                8 -> { //左侧放大
                    // Indexes 8 and 9 change the wave zoom through minusWaveScale and
                    // plusWaveScale.
                    activity.waveView?.minusWaveScale()
                }

                9 -> { //右侧放大
                    activity.waveView?.plusWaveScale()
                }
                else -> {}
            }
        }
    }

    //重复触发 点击事件
    internal fun repeatCutAdjust(type: String){
        // Applies one step of the named adjustment, then reschedules itself on the main handler
        // while isAdjustingCut stays true. Each round shortens the delay by 3 ms down to a floor
        // of 10 ms: from the 350 ms set on press, the gaps run 347, 344 and so on, and reach the
        // floor on the 114th round.
        if(isAdjustingCut){
            when(type){
                "plusCutStartTime" -> {
                    waveView?.plusCutStartTime()
                }
                "minusCutStartTime" -> {
                    waveView?.minusCutStartTime()
                }
                "plusCutEndTime" -> {
                    waveView?.plusCutEndTime()
                }
                "minusCutEndTime" -> {
                    waveView?.minusCutEndTime()
                }
            }
            repeatDelay -= 3
            if(repeatDelay < 10){
                repeatDelay = 10
            }
            // Removing the previous runnable keeps a single pending repeat even if a new press
            // starts a chain before the old one fires.
            repeatRunnable?.let { handler.removeCallbacks(it) }
            val next = Runnable { repeatCutAdjust(type) }
            repeatRunnable = next
            handler.postDelayed(next, repeatDelay)
        }
    }
    //事件长按
    private class EditAudioTouchListener(private val activity: EditAudioActivity2, var index: Int): View.OnTouchListener{
        /**
         * Turns the cut-point buttons into press-and-hold controls. ACTION_DOWN applies one step,
         * sets isAdjustingCut, resets the delay to 350 ms and starts repeatCutAdjust; ACTION_UP or
         * ACTION_CANCEL clears the flag. Returning true consumes every event, so no click handling
         * runs on these views.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // index matches the registration in initWaveView: 0 and 1 move the cut start down and
            // up, and 2 and 3 move the cut end down and up.
            when(index){
                0 -> {
                    //开始时间 -1 ,touch 长按的效果
                    when (event!!.action) {
                        MotionEvent.ACTION_DOWN -> {
                            Logger.d(TAG, "onTouch() 开始时间 -1 ACTION_DOWN; ")
                            activity.waveView?.minusCutStartTime()
                            activity.isAdjustingCut = true
                            activity.repeatDelay = 350
                            activity.repeatCutAdjust("minusCutStartTime")
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            Logger.d(TAG, "onTouch() 开始时间 -1 ACTION_CANCEL; ")
                            // Setting the delay to 0 does not remove the pending runnable; the
                            // cleared flag is what makes that last run apply nothing and post
                            // nothing.
                            activity.repeatDelay = 0
                            activity.isAdjustingCut = false
                            //恢复按钮显示状态
                            v!!.isSelected = false
                        }
                    }
                    return true
                }
                1 -> {
                    //touch 开始时间 +1 的长按效果
                    when (event!!.action) {
                        MotionEvent.ACTION_DOWN -> {
                            Logger.d(TAG, "onTouch() 开始时间 +1 ACTION_DOWN; ")
                            activity.waveView?.plusCutStartTime()
                            activity.isAdjustingCut = true
                            activity.repeatDelay = 350
                            //动态的刷新时间 长按按钮
                            activity.repeatCutAdjust("plusCutStartTime")
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            Logger.d(TAG, "onTouch() 开始时间 +1 ACTION_CANCEL; ")
                            activity.repeatDelay = 0
                            activity.isAdjustingCut = false
                            //恢复按钮显示状态
                            v!!.isSelected = false
                        }
                    }
                    return true
                }
                2 -> {
                    //touch 结束时间 -1 的长按效果
                    when (event!!.action) {
                        MotionEvent.ACTION_DOWN -> {
                            Logger.d(TAG, "onTouch() 结束时间 -1 ACTION_DOWN; ")
                            activity.waveView?.minusCutEndTime()
                            activity.isAdjustingCut = true
                            activity.repeatDelay = 350
                            activity.repeatCutAdjust("minusCutEndTime")
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            Logger.d(TAG, "onTouch() 结束时间 -1 ACTION_CANCEL; ")
                            activity.repeatDelay = 0
                            activity.isAdjustingCut = false
                            //恢复按钮显示状态
                            v!!.isSelected = false
                        }
                    }
                    return true
                }

                3 -> {
                    //touch 结束时间 + 的长按效果
                    when (event!!.action) {
                        MotionEvent.ACTION_DOWN -> {
                            Logger.d(TAG, "onTouch() 结束时间 +1 ACTION_DOWN; ")
                            activity.waveView?.plusCutEndTime()
                            activity.isAdjustingCut = true
                            activity.repeatDelay = 350
                            activity.repeatCutAdjust("plusCutEndTime")
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            Logger.d(TAG, "onTouch() 结束时间 +1 ACTION_CANCEL; ")
                            activity.repeatDelay = 0
                            activity.isAdjustingCut = false
                            //恢复按钮显示状态
                            v!!.isSelected = false
                        }
                    }
                    return true
                }

                else -> {
                    // Any other index still consumes the event without acting on it.
                    return true
                }

            }
        }
    }

    /********************* 播放 控制按钮点击 end ******************/

    private fun updateLoopButton(showToast: Boolean) {
        // Shows the companion loopModel through the button's selected state and icon; the toast
        // appears only for changes reported through onParamsChanged, not during the first setup in
        // initVideoDataView.
        when (loopModel) {
            LoopModel.LIST_LOOP -> {
                loopModelButton?.isSelected = true
                loopModelButton?.setImageDrawable(UIUtils.getDrawable(R.drawable.ic_list_loop))
                if (showToast) {
                    XBToast.makeToast(this, 0, UIUtils.getString(R.string.loop_list)).show()
                }
            }

            LoopModel.SINGLE_LOOP -> {
                loopModelButton?.isSelected = true
                loopModelButton?.setImageDrawable(UIUtils.getDrawable(R.drawable.ic_single_loop))
                if (showToast) {
                    XBToast.makeToast(this, 0, UIUtils.getString(R.string.loop_single)).show()
                }
            }

            LoopModel.NONE -> {
                loopModelButton?.isSelected = false
                loopModelButton?.setImageDrawable(UIUtils.getDrawable(R.drawable.ic_none_loop))
                if (showToast) {
                    XBToast.makeToast(this, 0, UIUtils.getString(R.string.loop_none)).show()
                }
            }

            else -> {}
        }
    }

    /**
     * Normal speed shows the fixed text X1; any other speed shows the raw float, so 1.5 shows as
     * 1.5 and 0.75 as 0.75, together with the selected state and a different colour.
     */
    private fun updateSpeedView() {
        if (playSpeed == 1.0f) {
            speedText?.text = "X1"
            speedText?.setTextColor(UIUtils.getColor(R.color.red_534341))
            speedLayout?.isSelected = false
        } else {
            speedText?.text = playSpeed.toString()
            speedLayout?.isSelected = true
            speedText?.setTextColor(UIUtils.getColor(R.color.red_410001))
        }
    }

    /**
     * Both wave helpers are synchronized and ignore calls until waveInitialized is set, because
     * waveView has no frames before the first resetWaveFrames; pausing cancels the wave's
     * playAnimator.
     */
    @Synchronized
    private fun pauseWaveView(){
        Logger.d(TAG, "pauseWaveView() called;")
        if (!waveInitialized) {
            Logger.d(TAG, "pauseWaveView() 没初始化完成，return")
            return
        }
        if (waveView!!.isPlaying()) {
            waveView!!.playAnimator?.cancel()
        }
    }

    /**
     * Starts the wave animation at the current playSpeed only when it is not running, so repeated
     * PLAYING callbacks do not restart it.
     */
    @Synchronized
    private fun playWaveView(){
        Logger.d(TAG, "playWaveView() called;")
        if (!waveInitialized) {
            Logger.d(TAG, "playWaveView() 没初始化完成，return")
            return
        }
        if (!waveView!!.isPlaying()) {
            waveView!!.startPlay(playSpeed)
        }
    }


    /**
     * 剪辑音频 或 丢弃音频
     */
    fun tryCutSaveOrDelete(deleteMode: Boolean) {
        // The cut length must be above 100 ms and below the duration minus 100 ms. For example, in
        // a 60 000 ms file a range of 0 to 59 950 gives 59 950, which is not below 59 900, so the
        // max-length toast appears and nothing runs.
        val trim = waveView!!.getCutEndTime() - waveView!!.getCutStartTime()
        if(trim <= 100){
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.cut_duration_min_error)).show()
            return
        }
        if(trim >= videoInfo!!.durationMs - 100){
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.cut_duration_max_error)).show()
            return
        }

        // Playback stops before the blocking dialog appears; the output path is the source path
        // with the -edit suffix added by IOUtils.appendSuffix.
        pausePlayerAndWave()
        val dialog = ProgressDialog(this, UIUtils.getString(R.string.handing_not_exit))
        dialog.callback = EditAudioSpeedCallback(this, 0)
        dialog.show()
        cutOutputPath = IOUtils.appendSuffix(videoInfo!!.filePath, "-edit")
        val startTime = System.currentTimeMillis()

        // The SDK instance from getInstance is configured through its fields, so the input,
        // output, media info and callback must all be set before cutSaveOrDelete starts the job.
        val sdk = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(videoInfo!!.filePath)
        sdk.outputFile = File(cutOutputPath)
        sdk.mediaInfo = XBFfmpegSDK.getMediaInfo(videoInfo!!.filePath)
        sdk.callback = object : IFfmpegCallback {
            override fun onSuccess(file: File?) {
                Logger.d(TAG, "onSuccess() called; 剪辑成功;")
                Logger.d(TAG, "tryCutAudio2() 耗时：" + (System.currentTimeMillis() - startTime))
                // Success is judged by reading audio info from the produced file; if that returns
                // null, the failure toast is shown and the screen stays open with the dialog
                // dismissed.
                val videoInfo = VideoDataUtils.getAudioInfo(file?.absolutePath)
                setPlayerSpeed(1.0F)
                dismissDialog(dialog)
                if(videoInfo != null){
                    XBToast.makeToast(this@EditAudioActivity2, 0, UIUtils.getString(R.string.edit_audio_success)).show()
                    finishWithResult(this@EditAudioActivity2, videoInfo)
                }else{
                    XBToast.makeToast(this@EditAudioActivity2, 0, UIUtils.getString(R.string.edit_audio_failed)).show()
                }
            }

            override fun onProgress(progress: Long) {
            }

            // Errors only show a toast and close the dialog, so the screen stays open with the
            // same cut range.
            override fun onError(msg: String?, time: Long, code: Int, e: Exception?) {
                Logger.d(TAG, "onSuccess() called; 剪辑成功")
                XBToast.makeToast(this@EditAudioActivity2, 0, UIUtils.getString(R.string.edit_audio_failed)).show()
                dismissDialog(dialog)
            }
        }
        // Start, end and duration are all in ms; deleteMode is passed through unchanged, along
        // with the edit temp directory from AudioFileUtil.
        sdk.cutSaveOrDelete(
            waveView!!.getCutStartTime(),
            waveView!!.getCutEndTime(),
            videoInfo!!.durationMs,
            deleteMode,
            AudioFileUtil.getEditTempDir(this)
        )
    }

    //标识波形数据是否初始化完成
    @Volatile
    private var waveInitialized = false

    /**
     * 重设 waveView 剪辑进度 及波形图
     */
    @Synchronized
    internal fun resetWaveFrames(frameArray: FrameArray, totalDuration: Long, isTrimming: Boolean) {
        // The current cut range and zoom are read before waveView.clear() so they can be restored.
        // When isTrimming is true they are put back; otherwise the scale drops to the minimum and
        // the cut covers the whole file, for example 0 to 60 000 ms.
        Logger.d(TAG, "resetWaveFrames() called;")
        pauseWaveView()
        //备份页面状态
        val cutStartTime = waveView!!.getCutStartTime()
        val cutEndTime = waveView!!.getCutEndTime()
        val curScale = waveView!!.getScaleFactor()
        // Bookmarks are loaded by file path in a GlobalScope coroutine, then replace the list on
        // the main thread and go to the wave; this runs alongside the frame reset below and may
        // finish after it.
        GlobalScope.launch {
            val data = AudioDatabaseManager.getBookmarkListByPathName(videoInfo!!.filePath)
            withContext(Dispatchers.Main) {
                bookmarks.clear()
                if (!data.isNullOrEmpty()) {
                    bookmarks.addAll(data)
                }
                waveView?.setMarkList(bookmarks)
            }
        }

        // Frames are inserted at index 0 of the cleared array and the duration is added to
        // totalDurationMs; setWaveScaleAutoMin receives the duration before either scale branch
        // applies a scale.
        waveView!!.clear()
        waveView!!.frameArray.frames.addAll(0, frameArray.frames)
        waveView!!.totalDurationMs += totalDuration
        waveView!!.setWaveScaleAutoMin(totalDuration)
        if (isTrimming) {
            waveView?.setWaveScale(curScale)
            waveView?.setCutRange(cutStartTime, cutEndTime)
        } else {
            waveView?.setWaveScale(waveView!!.getMinScale())
            waveView?.setCutRange(0L, totalDuration)
        }
        // From here on, the wave helpers stop ignoring calls. If playback started before the
        // frames were ready, the wave jumps to the player position and starts.
        waveInitialized = true
        if (PlayerManager.isPlaying()) {
            Logger.d(TAG, "amplituda.processAudio 初始化完成，已经开始播放了，进行播放")
            setWaveViewPosition(PlayerManager.getPositionMs().toLong())
            playWaveView()
        }
    }

    /**
     * Ignored until waveInitialized is set, like the other wave helpers; the position is in ms.
     */
    @Synchronized
    private fun setWaveViewPosition(position: Long){
        Logger.d(TAG, "setWaveViewPosition() called;")
        if (!waveInitialized) {
            Logger.d(TAG, "setWaveViewPosition() 没初始化完成，return")
            return
        }
        waveView!!.setCurrentPosition(position)
    }

    /**
     * 更新播放进度
     */
    private fun seekTo(currentTime: Int) {
        // 记录暂停前的播放状态
        wasPlayingBeforeSeek = PlayerManager.isPlaying()
        // Records whether playback was running, pauses the player and wave, then asks the player
        // to seek; onSeekComplete reads that record to resume. Every manual position change in
        // this screen (seek bar, wave drag, bookmark, three-second jumps, completion) goes through
        // here.
        if (PlayerManager.isPlaying()) {
            PlayerManager.pausePlay()
        }
        pauseWaveView()
        PlayerManager.seekTo(currentTime)
    }

    /**
     * Moves the seek bar and wave to where the player actually landed, or 0 if mp is null. If
     * playback was running before the seek, a player in COMPLETE_PLAY restarts its current item
     * and a paused one resumes; the flag is cleared first.
     */
    override fun onSeekComplete(mp: MediaPlayer?) {
        Logger.d(TAG, "onSeekComplete() called;")
        val curPosition = mp?.currentPosition ?: 0
        progressSeekBar!!.progress = curPosition
        setWaveViewPosition(curPosition.toLong())
        Logger.d(TAG, "seek complete 定位完成; curPosition = $curPosition")
        //判断没有 在播放中，进行播放
        if (wasPlayingBeforeSeek) {
            wasPlayingBeforeSeek = false
            if (PlayerManager.getPlayerStatus() == PlayerStatus.COMPLETE_PLAY) {
                PlayerManager.startPlay(PlayerManager.getCurAudioPosition())
            } else if (!PlayerManager.isPlaying()) {
                PlayerManager.resumePlay()
            }
        }
    }

    /**
     * Uses cached frames when waveCacheList has them for this path; otherwise it shows a flat
     * placeholder and requests the real frames from WaveViewUtils.loadFrameArray2.
     */
    private fun handleWaveData() {
        Logger.d(TAG, "handleWaveData() called;")
        val frameArray = WaveViewUtils.findFrameArray(videoInfo!!.filePath, waveCacheList)
        if (frameArray != null && frameArray.frames.size > 0) {
            Logger.d(TAG, "frameArray() 有缓存数据，直接更新显示")
            resetWaveFrames(frameArray, videoInfo!!.durationMs, false)
        } else {
            Logger.d(TAG, "initWaveView() 已经在播放中，且播放为当前音频，当时没有 wave数据，进行加载数据")
            pauseWaveView()
            waveView!!.clear()
            val ampArray = FrameArray()
            // The placeholder has one zero frame per 40 ms, so a 60 000 ms file gets 1 500 frames
            // and the wave is initialized and accepts cut edits before the real frames arrive; the
            // same 40 is passed to loadFrameArray2.
            val frames = Array((videoInfo!!.durationMs / 40).toInt()) { 0f }
            ampArray.addFrames(frames)
            resetWaveFrames(ampArray, videoInfo!!.durationMs, false)
            WaveViewUtils.loadFrameArray2(this@EditAudioActivity2,
                videoInfo!!.filePath,
                videoInfo!!.durationMs, 40, object : ILoadFrameListener {
                    // A load error is only logged, and the flat placeholder stays on screen.
                    override fun onLoadError(errorCode: Int, msg: String) {
                        Logger.d(TAG, "onError() called; code = $errorCode, msg = $msg")
                    }

                    override fun onLoadSuccess(filePath: String, frameArray: FrameArray) {
                        Logger.d(TAG, "onSuccess() called;")
                        // The result is moved onto the main handler and dropped if another file
                        // has become current meanwhile; isTrimming true keeps any cut range and
                        // zoom the user set on the placeholder.
                        handler.post {
                            // 加载完成且仍为当前音频时，替换占位波形并保留剪辑位置
                            if (filePath == videoInfo?.filePath) {
                                resetWaveFrames(frameArray, videoInfo!!.durationMs, true)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Shows the player's message as a toast; the screen stays open.
     */
    override fun onPlayFailed(errorCode: Int, msg: String) {
        Logger.d(TAG, "onError() called; code = $errorCode, msg = $msg")
        XBToast.makeToast(this, 0, msg).show()
    }

    /***************************************** 播放器相关 end ******************************************/


    override fun onCreate(savedInstanceState: Bundle?) {
        // Views are bound before videoInfo is set, and initVideoDataView runs after it, because
        // the seek bar, labels and wave setup need both.
        super.onCreate(savedInstanceState)
        //设置布局 activity_edit_audio2.xml
        setContentView(R.layout.activity_edit_audio2)
        // Registered before the early finish paths; onDestroy still unregisters when onCreate
        // finishes early.
        EventBus.getDefault().register(this)
        if (!resultMode){
            EditTempFileHelper.clearTempFiles(this)
        }
        //绑定视图控件
        initView()

        if (intent == null) {
            finish()
            return
        }
        //从 pendingVideoInfo 获取待剪辑音频
        videoInfo = pendingVideoInfo ?: run {
            XBToast.makeToast(this@EditAudioActivity2, 0,
                UIUtils.getString(R.string.file_error_not_play)).show()
            finish()
            return
        }

        XBEventUtils.logAudioEdit("cut", "start")
        playSpeed = 1.0F
        // playList is static and shared, so it is reset to exactly this file before it is handed
        // to the player.
        playList.clear()
        playList.add(videoInfo!!)

        initVideoDataView()

        //添加播放状态监听
        Logger.d(TAG, "initAudioPlayer() called;")
        // The listener is registered before startPlay so the PREPARED status is received.
        PlayerManager.addAudioPlayerListener(this)
        PlayerManager.setAudioList(playList)
        // Speed and loop mode are forced to 1.0 and NONE for this session, overriding anything
        // initVideoDataView copied from a running player.
        playSpeed = 1.0f
        loopModel = LoopModel.NONE
        PlayerManager.setLoopModel(loopModel)
        PlayerManager.setSpeed(playSpeed)
        PlayerManager.startPlay(0)
    }

    /**
     * Binds every view and wires most buttons; the seek bar and play button get their listeners in
     * initVideoDataView, and the cut-point buttons get theirs in initWaveView.
     */
    private fun initView(){
        //绑定视图控件
        backButton = findViewById(R.id.iv_back)
        titleText = findViewById(R.id.tv_title)
        audioInfoText = findViewById(R.id.tv_audio_info)
        startTimeText = findViewById(R.id.tv_start_time)
        endTimeText = findViewById(R.id.tv_end_time)
        progressSeekBar = findViewById(R.id.sb_progress)

        skipPreText = findViewById(R.id.tv_skip_pre)
        skipNextText = findViewById(R.id.tv_skip_next)
        playLayout = findViewById(R.id.rl_play)
        playButton = findViewById(R.id.iv_play)
        speedLayout = findViewById(R.id.ll_speed)
        speedText = findViewById(R.id.tv_speed)

        loopModelButton = findViewById(R.id.iv_loop_model)
        preButton = findViewById(R.id.iv_pre)
        nextButton = findViewById(R.id.iv_next)
        decreaseButton = findViewById(R.id.iv_decrease)
        increaseButton = findViewById(R.id.iv_increase)

        waveView = findViewById(R.id.waveview)
        startTimeMinusButton = findViewById(R.id.iv_start_time_minus)
        startTimePlusButton = findViewById(R.id.iv_start_time_plus)
        endTimeMinusButton = findViewById(R.id.iv_end_time_minus)
        endTimePlusButton = findViewById(R.id.iv_end_time_plus)
        cutStartText = findViewById(R.id.tv_cut_start_time)
        cutEndText = findViewById(R.id.tv_cut_end_time)
        cutDurationText = findViewById(R.id.tv_cut_duration)

        bookmarkListButton = findViewById(R.id.iv_bookmark_list)
        saveButton = findViewById(R.id.iv_save)
        cutDeleteText = findViewById(R.id.tv_cut_delete)
        cutSaveText = findViewById(R.id.tv_cut_save)

        // The save button does not run the length checks of tryCutSaveOrDelete; it exports the
        // current cut range at the current playSpeed through cutAudioWithSpeed, with dialog
        // callback index 1.
        saveButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                //直接保存
                pausePlayerAndWave()

                val dialog = ProgressDialog(this@EditAudioActivity2,
                    UIUtils.getString(R.string.handing_not_exit))
                dialog.callback = EditAudioSpeedCallback(this@EditAudioActivity2, 1)
                dialog.show()
                cutOutputPath = IOUtils.appendSuffix(videoInfo!!.filePath, "-edit")
                val startTime = System.currentTimeMillis()
                val sdk = XBFfmpegSDK.getInstance()
                sdk.inputFile = File(videoInfo!!.filePath)
                sdk.outputFile = File(cutOutputPath)
                sdk.mediaInfo = XBFfmpegSDK.getMediaInfo(videoInfo!!.filePath)
                sdk.callback = object : IFfmpegCallback {
                    override fun onSuccess(file: File?) {
                        Logger.d(TAG, "onSuccess() called; 剪辑成功;")
                        Logger.d(TAG, "tryCutAudio2() 耗时：" + (System.currentTimeMillis() - startTime))
                        val videoInfo = VideoDataUtils.getAudioInfo(file?.absolutePath)
                        setPlayerSpeed(1.0F)
                        dismissDialog(dialog)
                        if(videoInfo != null){
                            XBToast.makeToast(this@EditAudioActivity2, 0, UIUtils.getString(R.string.edit_audio_success)).show()
                            finishWithResult(this@EditAudioActivity2, videoInfo)
                        }else{
                            XBToast.makeToast(this@EditAudioActivity2, 0, UIUtils.getString(R.string.edit_audio_failed)).show()
                        }
                    }

                    override fun onProgress(progress: Long) {
                    }

                    override fun onError(msg: String?, time: Long, code: Int, e: Exception?) {
                        Logger.d(TAG, "onSuccess() called; 剪辑成功")
                        XBToast.makeToast(this@EditAudioActivity2, 0, UIUtils.getString(R.string.edit_audio_failed)).show()
                        dismissDialog(dialog)
                    }
                }
                sdk.cutAudioWithSpeed(
                    waveView!!.getCutStartTime(),
                    playSpeed,
                    waveView!!.getCutEndTime())
            }
        })
        backButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // Back resets the player speed before finishing; onStop and onDestroy then pause
                // and stop playback.
                setPlayerSpeed(1.0f)
                finish()
            }
        })

        bookmarkListButton?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                //展示 bookmarkList
                Logger.d(TAG, "doClick() 展开书签")
                // The dialog receives the file path, and its callbacks keep the wave in step with
                // edits made in the list.
                val path = videoInfo!!.filePath

                val onItemClickListener = object : BookmarkAdapter.OnItemClickListener{
                    override fun onRenamed(bookmark: Bookmark) {
                        Logger.d(TAG, "onChangeBookmark() called;")
                        waveView?.postInvalidate()
                    }

                    override fun onDeleted(bookmark: Bookmark) {
                        Logger.d(TAG, "onDeleteBookmark() called;")
                        // A deleted bookmark is also removed from the activity's list, then the
                        // wave redraws.
                        bookmarks.remove(bookmark)
                        waveView?.postInvalidate()
                    }

                    override fun onClicked(bookmark: Bookmark) {
                        Logger.d(TAG, "onItemClick() mark点击了；跳转到标签位置")
                        // Tapping a bookmark seeks to its position in ms through the normal seekTo
                        // path.
                        seekTo(bookmark.positionMs.toInt())
                    }
                }
                BookmarkListDialog(this@EditAudioActivity2, path, onItemClickListener).show()
            }
        })

        // EditAudioClickListener2 index mapping: the cut save text uses 7 and the delete text uses
        // 6; preButton and nextButton are the three-second jumps (4 and 5), while skipPreText and
        // skipNextText change track (2 and 3).
        cutSaveText?.setOnClickListener(EditAudioClickListener2(this, 7))
        cutDeleteText?.setOnClickListener(EditAudioClickListener2(this, 6))

        decreaseButton?.setOnClickListener(EditAudioClickListener2(this, 8))
        increaseButton?.setOnClickListener(EditAudioClickListener2(this, 9))

        loopModelButton?.setOnClickListener(PlayerControlClickListener(3))
        speedLayout?.setOnClickListener(EditAudioClickListener2(this, 1))
        skipPreText?.setOnClickListener(EditAudioClickListener2(this, 2))
        skipNextText?.setOnClickListener(EditAudioClickListener2(this, 3))
        preButton?.setOnClickListener(EditAudioClickListener2(this, 4))
        nextButton?.setOnClickListener(EditAudioClickListener2(this, 5))
    }

    /**
     * Fills in the title and info, wires the seek bar and play button, and sets speed and loop to
     * their defaults or, when this same file is already playing, to the player's current params.
     */
    private fun initVideoDataView() {
        if (titleText != null) {
            titleText!!.text = videoInfo?.title
        }
        audioInfoText!!.text = VideoDataUtils.formatAudioInfo(videoInfo)
        progressSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for player updates and drags alike, so the time label always follows the bar;
            // only a drag moves the wave with it.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                //progress 改变时触发;
                startTimeText!!.text = DateUtils.formatDuration(progress.toLong())
                //手动拖动时，同步波形图位置
                if (isSeekDragging) {
                    Logger.d(TAG, "onProgressChanged() called; 为手动拖动 seeBar 进行中 position = ${progress}")
                    setWaveViewPosition(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                //开始触发 滚动事件
                Logger.d(TAG, "onStartTrackingTouch() called; 开始触发拖动 position = ${seekBar.progress}")
                // Setting the flag stops PLAYING from moving the bar or resyncing the wave
                // during the drag.
                isSeekDragging = true
                // Only the wave pauses during a drag; the player keeps playing until
                // onStopTrackingTouch seeks.
                pauseWaveView()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Logger.d(TAG, "onStopTrackingTouch() called; 拖动 seekbar结束 position = ${seekBar.progress}")
                //结束触发滚动
                isSeekDragging = false
                // The flag is cleared before seekTo so that PLAYING callbacks move the bar again
                // once the seek resumes playback.
                seekTo(seekBar.progress)
                startTimeText!!.text = DateUtils.formatDuration(seekBar.progress.toLong())
            }
        })
        playLayout!!.setOnClickListener(EditAudioClickListener2(this, 0))
        playSpeed = 1.0f
        loopModel = LoopModel.NONE
        if (PlayerManager.isPlaying() && PlayerManager.getCurVideoInfo() == videoInfo) {
            Logger.d(TAG, "已经在播放中，且播放为当前音频")
            val params = PlayerManager.getParams()
            playSpeed = params?.speed ?: 1f
            loopModel = params?.loopModel ?: LoopModel.NONE
        }
        updateSpeedView()
        updateLoopButton(false)
        //init wave view
        initWaveView()
    }


    /**
     * 初始化波形图
     */
    private fun initWaveView(){
        // Only runs its setup while the waveform is not yet initialized. Its listener sends wave
        // drags to seekTo and copies cut changes into the three cut labels.
        Logger.d(TAG, "initWaveView() called;")
        // When the same file is already playing, the waveform loads now. Otherwise PREPARED
        // triggers handleWaveData.
        if (!waveInitialized) {
            if (PlayerManager.isPlaying() && PlayerManager.getCurVideoInfo() == videoInfo) {
                Logger.d(TAG, "已经在播放中，且播放为当前音频")
                handleWaveData()
            }

            waveView!!.setListener(object : AudioWaveEditView.OnChangeListener{
                override fun onUpdateScale() {
                    Logger.d(TAG, "onUpdateScale() called;")
                }

                override fun onEditModelChange(isEditModel: Boolean) {
                    Logger.d(TAG, "onEditModelChange() called; isEditModel = $isEditModel")
                }

                override fun onUpdateCurrentPosition(position: Long, isDrag: Boolean) {
                    // Only user drags on the wave seek the player; position updates from the
                    // wave's own animation are ignored here.
                    if (isDrag) {
                        Logger.d(TAG, "onUpdateCurrentPosition() 为手动拖动 waveView触发的进度变化，进行更新显示; position = "
                                + position + ", getCurrentPosition = " + waveView!!.getCurrentPosition())
                        seekTo(position.toInt())
                    }
                }

                override fun onUpdateCutPosition(startPosition: Long, endPosition: Long) {

                    Logger.d(TAG, "onUpdateCutPosition() called; startPosition = "
                            + startPosition + ", endPosition = " + endPosition)
                    // Labels take ms from the wave: a range of 5 000 to 12 500 gives a cut length
                    // of 7 500 ms, formatted by DateUtils.formatTimeMs.
                    cutStartText?.text = DateUtils.formatTimeMs(startPosition)
                    cutEndText?.text = DateUtils.formatTimeMs(endPosition)
                    cutDurationText?.text = DateUtils.formatTimeMs(endPosition - startPosition)
                }
            })

            startTimeMinusButton?.setOnTouchListener(EditAudioTouchListener(this, 0))
            startTimePlusButton?.setOnTouchListener(EditAudioTouchListener(this, 1))
            endTimeMinusButton?.setOnTouchListener(EditAudioTouchListener(this, 2))
            endTimePlusButton?.setOnTouchListener(EditAudioTouchListener(this, 3))

        }
    }

    /**
     * The player listener is removed before stopPlay so the stop status is not delivered to this
     * activity, then the activity unregisters from EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "onDestroy() called;")
        PlayerManager.removeAudioPlayerListener(this)
        Logger.d(TAG, "onDestroy() 页面退出，没有在播放，调用 stopPlay")
        PlayerManager.stopPlay()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Whenever the screen is hidden, speed returns to 1.0 in both the field and the player and
     * playback pauses, including when FinishActivity is opened.
     */
    override fun onStop() {
        super.onStop()
        Logger.d(TAG, "onStop() called;")
        playSpeed = 1.0F
        setPlayerSpeed(playSpeed)
        PlayerManager.pausePlay()
    }

    /**
     * Acts only on events flagged onlyNotifyDataSetChanged and refreshes the title from videoInfo,
     * falling back to an empty string; no other data from the event is read.
     */
    @Subscribe
    fun onUpdateVideoInfo(updateVideoEvent: UpdateVideoEvent){
        if (updateVideoEvent.onlyNotifyDataSetChanged) {
            Logger.d(TAG, "onUpdateVideoInfo() 可能时修改名称")
            if (this.titleText != null) {
                (this.titleText as TextView).text = videoInfo?.title ?: ""
            }
        }
    }
}
