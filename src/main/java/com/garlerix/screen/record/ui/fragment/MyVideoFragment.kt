/*
 * Shows the shared list of recorded videos in a swipe-to-refresh list, with search, sort and batch
 * entry, a bottom audio play menu, floating tool buttons and permission banners. initView binds
 * the views and registers this fragment as an audio player listener. initData then builds the
 * adapter over the companion videoList, wires the click and text listeners, registers a recorder
 * listener and copies in preloaded data if it is ready. tryUpdateData is the reload path used by
 * refresh, search, visibility and events: it sorts and filters on a worker thread, replaces
 * videoList on the main thread, and isUpdating drops overlapping calls. Player, recorder and
 * EventBus callbacks update the play menu, recording controls and button states, and onDestroy
 * unregisters the launcher and removes the fragment from the recorder status manager and the
 * player manager.
 */
package com.garlerix.screen.record.ui.fragment

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.event.UpdateSettingsEvent
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.event.GrantedFloatPermissionEvent
import com.garlerix.screen.record.event.GuideDoneEvent
import com.garlerix.screen.record.event.SaveVideoAdEvent
import com.garlerix.screen.record.event.UpdateFloatVisibilityEvent
import com.garlerix.screen.record.event.UpdateVideoEvent
import com.garlerix.screen.record.feature.AudioSortHelper
import com.garlerix.screen.record.feature.guidenew.GuideNewManager
import com.garlerix.screen.record.feature.praise.PraiseDialogManager
import com.garlerix.screen.record.feature.storage.StorageBean
import com.garlerix.screen.record.permission.FloatPermissionUtils
import com.garlerix.screen.record.permission.PermissionHelper
import com.garlerix.screen.record.permission.PermissionManager
import com.garlerix.screen.record.player.IPlayAudioListener
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.player.PlayerParams
import com.garlerix.screen.record.player.PlayerStatus
import com.garlerix.screen.record.recorder.ScrRecorderSDK
import com.garlerix.screen.record.recorder.api.IScrRecorderListener
import com.garlerix.screen.record.recorder.helper.FloatViewEnum
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.settings.SafeParamsHelper
import com.garlerix.screen.record.ui.PlayAudioActivity
import com.garlerix.screen.record.ui.VideoManagerActivity
import com.garlerix.screen.record.ui.adapter.ScrollAdapter
import com.garlerix.screen.record.ui.adapter.VideoListAdapter
import com.garlerix.screen.record.ui.callback.OnItemClickListener
import com.garlerix.screen.record.ui.dialog.ErrorVideoGuideDialog
import com.garlerix.screen.record.ui.helper.SRCTipHelper
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.utils.StorageUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import app.text.StringLogUtils

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * @expectedBehavior 视频列表页：展示和搜索录制的视频，控制底部音频播放菜单、录制浮窗按钮以及权限提示。
 */
class MyVideoFragment : BaseFragment(), OnItemClickListener, IScrRecorderListener,
    IPlayAudioListener {

    /**
     * Created in initData over the shared videoList and null before then, which is why
     * onStatusChanged, tryUpdateData and the count click check it before notifying.
     */
    var adapter: VideoListAdapter? = null
    lateinit var vipPendentLayout: RelativeLayout
    lateinit var closeVipView: ImageView
    var startButton: ImageView? = null
    lateinit var permissionLayout: RelativeLayout
    lateinit var permissionCloseView: ImageView
    lateinit var permissionTipsText: TextView
    lateinit var permissionLayout2: RelativeLayout
    lateinit var permissionCloseView2: ImageView
    lateinit var previousButton: ImageView
    lateinit var playButton: ImageView
    lateinit var nextButton: ImageView
    lateinit var titleText: TextView
    lateinit var progressBar: SeekBar
    lateinit var playingAnimation: LottieAnimationView
    lateinit var playMenuLayout: RelativeLayout
    lateinit var startRecorderLayout: RelativeLayout
    lateinit var startRecorderButton: ImageView
    lateinit var resumeRecorderText: TextView
    lateinit var resumeRecorderButton: ImageView
    lateinit var recyclerView: RecyclerView
    var stopLayout: LinearLayout? = null
    var durationText: TextView? = null
    var refreshLayout: SwipeRefreshLayout? = null
    /**
     * True only until the first refreshing update releases its guard; that update holds isUpdating
     * for an extra 2000 ms. A pull-to-refresh clears it first, so from then on every update
     * releases after the normal 200 ms.
     */
    var isAutoRefresh = true
    /**
     * Set at the start of tryUpdateData and cleared on the main looper 200 ms after the worker
     * posts its results, or 2200 ms after the first auto refresh; calls in that window return at
     * once instead of queueing.
     */
    @Volatile
    var isUpdating = false
    var countText: TextView? = null
    var batchLayout: LinearLayout? = null
    var sortLayout: LinearLayout? = null
    var searchLayout: LinearLayout? = null
    var searchContainer: RelativeLayout? = null
    var searchEditText: EditText? = null
    var searchCancelText: TextView? = null
    var emptyTipsText: TextView? = null
    var multiButtonLayout: ViewGroup? = null
    var recorderButton: ImageView? = null
    var screenshotButton: ImageView? = null
    var brushButton: ImageView? = null
    var cameraButton: ImageView? = null
    var rootView: RelativeLayout? = null
    /**
     * Guards against adding the prefetched list twice. Both initData and the prefetch event
     * append to videoList without clearing it.
     */
    @Volatile
    var dataPrefetched = false
    val newUserStartKey = "key_new_user_start"
    /**
     * Bound to the main looper, so every list and view change posted from the worker thread runs
     * there; it also carries the 200 ms and 2000 ms delays that hold the update guard.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Last player status seen; the list is redrawn only when a callback brings a different status,
     * so a stream of PLAYING progress callbacks causes one notifyDataSetChanged, not one per tick.
     */
    var playerStatus = PlayerStatus.NONE
    /**
     * Null and empty both mean no search filter. The value is read on the worker thread in
     * tryUpdateData.
     */
    var searchKeyword: String? = ""

    /**
     * @expectedBehavior 预览页面返回RESULT_OK时，先尝试展示好评弹窗；未展示时再尝试展示新调研弹窗。
     */
    val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback<ActivityResult> { result ->
            Logger.d(TAG, "onActivityResult() 预览页面回来的；")
            // Any result code other than RESULT_OK ends after the log, so neither dialog is tried.
            if (result.resultCode == Activity.RESULT_OK) {
                // 预览页面关闭，好评弹窗已展示时不再展示调研弹窗
                if (PraiseDialogManager.getInstance().tryShowPraiseDialog(activity)) {
                    return@ActivityResultCallback
                }
                // 尝试展示新调研弹窗
                GuideNewManager.tryShowGuideNewDialog(activity)
            }
        })

    /**
     * @expectedBehavior 注销activityLauncher。
     */
    override fun onDestroy() {
        super.onDestroy()
        // The launcher was registered when the fragment was constructed; after this it can no
        // longer open the preview page.
        activityLauncher.unregister()
        ScrRecorderStatusManager.getInstance().removeListener(this)
        // Undoes the addAudioPlayerListener call made in initView, so player callbacks stop
        // reaching views of a destroyed fragment.
        PlayerManager.removeAudioPlayerListener(this)
    }

    /**
     * @expectedBehavior 记录onResume时的耗时日志。
     */
    override fun onResume() {
        super.onResume()
        // Logs the span from XBApplication.startTime to now under a label; initView, initData and
        // onVisible log the same way, so their start and end times can be compared in the log.
        RecordHelper2.logElapsedTime(
            XBApplication.startTime, System.currentTimeMillis(),
            StringBuilder("time_duration onResume() start time: "), TAG
        )
    }

    /**
     * @expectedBehavior 失败回调，当前无执行内容。
     * @param i 错误码
     * @param s 错误信息
     */
    override fun onPlayFailed(i: Int, s: String) {
    }

    /**
     * @expectedBehavior 点击视频项时跳转到PlayAudioActivity；视频出错时展示错误引导弹窗，否则提示无法播放。
     * @param position 视频在列表中的下标
     * @param info 视频信息
     */
    override fun onItemClick4(position: Int, info: VideoInfo?) {
        // A null item and an item flagged as error both stop here; only the error case gets the
        // guide dialog, while a null item just shows the cannot-play toast.
        if (info == null || info.isError) {
            if (info != null && info.isError) {
                ErrorVideoGuideDialog(activity).show()
            } else {
                StringLogUtils.showToast(R.string.video_error_not_play, activity, 0)
            }
            return
        }
        // Hands the whole shared list and the clicked index to PlayAudioActivity through
        // activityLauncher, so the result that page returns arrives in the launcher callback
        // above.
        PlayAudioActivity.Companion.toPlayAudioActivity(
            activityLauncher,
            requireContext(),
            videoList,
            position
        )
    }

    /**
     * @expectedBehavior 录制进行中的回调，更新录制时长显示。
     * @param bytes 数据
     * @param bytes1 数据
     * @param duration 未使用
     * @param currentTime 当前录制时长
     */
    override fun onFrameData(bytes: ByteArray?, bytes1: ByteArray?, duration: Int, currentTime: Long) {
        // durationText is bound in initView, so this callback depends on initView having run;
        // currentTime is formatted by DateUtils for the bottom duration text.
        durationText!!.text = DateUtils.formatDuration(currentTime)
    }

    /**
     * @expectedBehavior 处理视频项的长按事件，设置选中状态并跳转到VideoManagerActivity。
     * @param videoInfo 长按的视频项数据信息
     */
    override fun onItemLongClick(videoInfo: VideoInfo): Boolean {
        Logger.d(TAG, "onLongClick() 长按进入视频管理页面")
        // 长按进入编辑模式
        for (info in videoList) {
            // Clears the flag on every shared item first, so the long-pressed item ends up as the
            // only selected entry when the manager page opens.
            info?.selected = false
        }
        videoInfo.selected = true
        startActivity(Intent(activity, VideoManagerActivity::class.java))
        return true
    }

    /**
     * @expectedBehavior 当播放器状态改变时触发，更新进度条、控制播放按钮状态、显示/隐藏播放菜单，并在状态切换时刷新数据集。
     * @param status 播放状态
     * @param progress 当前播放进度
     * @param params 播放器参数
     * @param mp 播放器实例
     * @param videos 播放列表
     * @param videoInfo 当前的视频信息
     * @param errorCode 未使用
     */
    override fun onStatusChanged(
        status: PlayerStatus,
        progress: Int,
        params: PlayerParams,
        mp: MediaPlayer?,
        videos: List<VideoInfo>?,
        videoInfo: VideoInfo?,
        errorCode: Int,
    ) {
        // Switches on the enum ordinal, not on named constants; the branch comments give the state
        // taken for ordinals 1 to 4, so reordering PlayerStatus changes which branch runs.
        when (status.ordinal) {
            // 准备完成
            1 -> {
                //=1=设置标题
                if (videoInfo != null) {
                    titleText.text = videoInfo.title
                }
                //=2=更新进度
                progressBar.max = PlayerManager.getDuration()
                progressBar.progress = 0
                //=3=更新左右的按钮状态
                previousButton.setEnabled(PlayerManager.hasPrevious())
                nextButton.setEnabled(PlayerManager.hasNext())
            }
            // 正在播放
            2 -> {
                //=1=更新进度
                progressBar.progress = progress
                //=2=设置播放状态
                if (!playingAnimation.isAnimating()) {
                    playingAnimation.playAnimation()
                    playButton.setSelected(true)
                }
                // Shown on every PLAYING callback, so a menu hidden by an earlier completion comes
                // back as soon as playback resumes.
                playMenuLayout.setVisibility(View.VISIBLE)
            }
            // 暂停播放
            3 -> {
                //=1=更新播放按钮状态
                if (playingAnimation.isAnimating()) {
                    // Pauses only if running, and deselects the button together with it so the two
                    // stay in step.
                    playingAnimation.pauseAnimation()
                    playButton.setSelected(false)
                }
            }
            // 播放结束
            4 -> {
                //=1=隐藏播放菜单
                playMenuLayout.setVisibility(View.GONE)
            }
            else -> {}
        }

        // Comparing with the cached status makes the block below run once per transition, not on
        // each callback.
        if (playerStatus != status) {
            playerStatus = status

            // 暂停或播放 或 完成(已停止)，让数据集刷新一下，显示播放状态
            if (status == PlayerStatus.PAUSE_PLAY || status == PlayerStatus.PLAYING || status == PlayerStatus.COMPLETE_PLAY) {
                Logger.d(TAG, "onUpdateStatus()状态发生变化，进行刷新数据集的显示")
                // The adapter is null until initData runs, so status changes before then only
                // update the cached status.
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * @expectedBehavior 返回视频列表页面的布局资源ID。
     * @return 布局文件ID
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_my_video2
    }

    /**
     * @expectedBehavior 播放信息改变事件，当前无执行内容。
     * @param mp 播放器实例
     * @return 始终为false
     */
    override fun onInfoChanged(mp: MediaPlayer?): Boolean {
        return false
    }

    /**
     * @expectedBehavior 初始化数据，设置RecyclerView适配器和各种点击事件监听，注册录制监听，检查浮窗、通知和电池优化权限，并展示预取完成的数据。
     */
    override fun initData() {
        RecordHelper2.logElapsedTime(
            XBApplication.startTime, System.currentTimeMillis(),
            StringBuilder("time_duration initData() start time: "), TAG
        )

        Logger.d(TAG, "initData() called;")

        //=1=设置Adapter
        adapter = VideoListAdapter(activity, videoList)
        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.addOnScrollListener(ScrollAdapter(MultiButtonToggleListener(this)))

        //=2=设置Adapter的点击事件监听
        adapter!!.itemClickListener = this

        //=3=设置批量的点击事件
        batchLayout!!.setOnClickListener(BatchManageClickListener(this))

        //=4=设置排序的点击事件
        sortLayout!!.setOnClickListener(AudioSortClickListener(this))

        //=5=设置搜索的点击事件
        searchLayout!!.setOnClickListener { view: View? ->
            if (searchContainer != null) {
                // Opening search sets the box to empty text, which goes through the text watcher
                // below and starts a requery with an empty keyword.
                searchContainer!!.setVisibility(View.VISIBLE)
                searchEditText!!.requestFocus()
                searchEditText!!.text = SpannableStringBuilder()
            }
        }
        searchCancelText!!.setOnClickListener { view: View? ->
            cancelSearch() // 取消
        }
        searchEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Every text change starts a requery. Changes that arrive while an update is
                // running are requeried once the guard in tryUpdateData clears.
                searchKeyword = charSequence?.toString()
                // 按搜索条件重新查询数据
                tryUpdateData(false)
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        // 下拉刷新
        refreshLayout!!.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            Logger.d(TAG, "onRefresh() 下拉刷新，开始刷新")
            // Clearing the flag before the call means this refresh releases the guard after the
            // normal 200 ms; if an update is already running, the call returns at once and only
            // that update's reset changes the spinner.
            isAutoRefresh = false
            tryUpdateData(true)
        })
        // Posting waits until the layout is attached, so setRefreshing can show the spinner; this
        // first call is the one that still sees isAutoRefresh as true.
        refreshLayout!!.post {
            // 首次进入时展示刷新态并加载数据
            refreshLayout!!.setRefreshing(true)
            tryUpdateData(true)
        }

        //=7=录屏的点击事件监听
        // 开始的点击事件监听
        startButton!!.setOnClickListener { view: View? ->
        }
        // 停止的点击事件监听
        stopLayout!!.setOnClickListener { view: View? ->
        }

        //=9=设置录制浮窗的点击事件
        recorderButton!!.setOnClickListener { v: View? ->
            XBFloatViewManager.getInstance().toggleRecordFloatView(activity) //切换浮窗
            // Re-reads the manager's float view states so the button's selected state matches the
            // toggle just made.
            updateFloatViewStatus()
        }
        //=10=截屏的点击事件
        screenshotButton!!.setOnClickListener { view: View? ->
            XBEventUtils.logButtonClick(-1, "screenshot", "MyVideoFragment")
            updateFloatViewStatus()
        }
        //=11=画笔的点击事件
        brushButton!!.setOnClickListener { view: View? ->
            XBEventUtils.logButtonClick(-1, "brush", "MyVideoFragment")
            updateFloatViewStatus()
        }
        //=12=摄像头的点击事件
        cameraButton!!.setOnClickListener { view: View? ->
            updateFloatViewStatus()
        }
        //=13=点击录制项的空白区域
        multiButtonLayout!!.setOnClickListener(null)
        // 注册监听事件
        ScrRecorderSDK.addRecorderListener(this)


        //=18=检测浮窗权限
        Logger.d(TAG, "doInitData() 访问sp，取是否请求权限弹窗； SharePrefHelper")
        // The float permission result is cached in XBFloatViewManager here; a grant reported later
        // through onGrantedFloatPermission shows the record float view.
        val hasFloatPermission = FloatPermissionUtils.isFloatPermissionGranted(activity)
        XBFloatViewManager.getInstance().setHasPermission(hasFloatPermission)

        //=20=读取保存视频广告开关
        SafeParamsHelper.getInstance().isSaveVideoAdEnable2()
        // 预取完成时直接使用预取数据
        if (VideoDataUtils.preloadDone) {
            Logger.d(TAG, "doInitData() 预取完成，直接预取数据展示")
            // Appends without clearing, then sets dataPrefetched, so a prefetch event arriving
            // later skips its own append; if the preload is not done, the list stays empty until
            // that event or the first tryUpdateData result.
            videoList.addAll(VideoDataUtils.videoList)
            updateEmptyTips()
            dataPrefetched = true
            adapter!!.notifyDataSetChanged()
        } else {
            Logger.d(TAG, "doInitData() 预取数据还没完成，等待事件通知")
        }

        //=23=设置Vip挂件点击事件
        vipPendentLayout!!.setOnClickListener { view: View? ->
            XBEventUtils.logButtonClick(-1, "vip_pendent", "MyVideoFragment")
        }
        //=24=设置Vip关闭的点击事件
        closeVipView!!.setOnClickListener { view: View? ->
            vipPendentLayout!!.setVisibility(View.GONE)
            XBEventUtils.logButtonClick(-1, "close_vip", "MyVideoFragment")
        }

        //=25=通知栏权限
        val hasPermission = PermissionManager.isNotificationPermissionGranted(activity)
        // The notification banner shows only while the permission is missing; onVisible later
        // updates the banner text but not its visibility.
        if (hasPermission) {
            permissionLayout.setVisibility(View.GONE)
        } else {
            permissionLayout.setVisibility(View.VISIBLE)
        }
        permissionCloseView!!.setOnClickListener { view: View? ->
            permissionLayout.setVisibility(View.GONE)
            XBEventUtils.logPermissionBannerClick(
                "notification", "close"
            )
        }
        // Tapping the banner opens the notification settings, while the close icon above only
        // hides it; both taps are logged with a different action.
        permissionLayout.setOnClickListener { view: View? ->
            // 跳转设置界面
            ScrUtils.openNotificationSettings(activity)
            XBEventUtils.logPermissionBannerClick(
                "notification", "switch"
            )
        }

        //=26=android的忽略电池优化
        val isIgnore = PermissionHelper.isIgnoringBatteryOptimizations(activity)
        // Same pattern as the notification banner: the battery banner and its show log appear only
        // when the app is not exempt from battery optimizations.
        if (!isIgnore) {
            permissionLayout2.setVisibility(View.VISIBLE)
            XBEventUtils.logIgnoreBatteryOpt(
                "show"
            )
        } else {
            permissionLayout2.setVisibility(View.GONE)
        }
        permissionCloseView2!!.setOnClickListener { view: View? ->
            permissionLayout2.setVisibility(View.GONE)
            XBEventUtils.logIgnoreBatteryOpt("close")
        }
        permissionLayout2.setOnClickListener { view: View? ->
            // 跳转设置界面
            PermissionHelper.requestIgnoreBatteryOptimizations(activity)
            XBEventUtils.logIgnoreBatteryOpt("ignore")
        }

        //=28=点击数量刷新数据集
        countText!!.setOnClickListener { v: View? ->
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }

        XBEventUtils.logButtonClick(-1, "xb_show", "MyVideoFragment")

        RecordHelper2.logElapsedTime(
            XBApplication.startTime, System.currentTimeMillis(),
            StringBuilder("time_duration initData() end time: "), TAG
        )
    }

    /**
     * @expectedBehavior 初始化视图组件，设置播放菜单按钮的点击监听，注册音频播放状态监听器，并更新VIP挂件显示。
     */
    override fun initView() {
        RecordHelper2.logElapsedTime(
            XBApplication.startTime, System.currentTimeMillis(),
            StringBuilder("time_duration initView() start time: "), TAG
        )

        //=1=初始化View
        recyclerView = contentView.findViewById(R.id.main_recycler)
        emptyTipsText = contentView.findViewById(R.id.tv_empty_tips)
        // 刷新布局
        refreshLayout = contentView.findViewById(R.id.sr_layout)
        // 开始按钮
        startButton = contentView.findViewById(R.id.iv_start)
        // 停止布局
        stopLayout = contentView.findViewById(R.id.ll_stop)
        // 时长
        durationText = contentView.findViewById(R.id.tv_duration)
        // 文件数量
        countText = contentView.findViewById(R.id.tv_count)
        // 批量编辑的按键布局
        batchLayout = contentView.findViewById(R.id.ll_batch)
        // 排序的按键布局
        sortLayout = contentView.findViewById(R.id.ll_sort)
        // 搜索的按键布局
        searchLayout = contentView.findViewById(R.id.ll_search)
        // 搜索布局
        searchContainer = contentView.findViewById(R.id.rl_search)
        // 搜索框
        searchEditText = contentView.findViewById(R.id.et_search)
        // 搜索取消按键
        searchCancelText = contentView.findViewById(R.id.tv_search_cancel)
        // 浮窗按钮布局
        multiButtonLayout = contentView.findViewById(R.id.multi_button)
        // 录制浮窗按钮
        recorderButton = contentView.findViewById(R.id.iv_recorder)
        // 截屏浮窗
        screenshotButton = contentView.findViewById(R.id.iv_screenshot)
        // 画笔浮窗
        brushButton = contentView.findViewById(R.id.iv_brush)
        // 摄像头浮窗
        cameraButton = contentView.findViewById(R.id.iv_camera)
        // 主布局
        rootView = contentView.findViewById(R.id.root_view)
        // VIP挂件
        vipPendentLayout = contentView.findViewById(R.id.rl_vip_pendent)
        closeVipView = contentView.findViewById(R.id.iv_close_vip)
        permissionLayout = contentView.findViewById(R.id.rl_permission)
        permissionCloseView = contentView.findViewById(R.id.iv_permission_close)
        permissionTipsText = contentView.findViewById(R.id.tv_permission_tips)
        permissionLayout2 = contentView.findViewById(R.id.rl_permission2)
        permissionCloseView2 = contentView.findViewById(R.id.iv_permission_close2)
        val ignoreTipsText = contentView.findViewById<TextView>(R.id.tv_permission_tips2)
        startRecorderLayout = contentView.findViewById(R.id.rl_start_recorder)
        resumeRecorderText = contentView.findViewById(R.id.tv_resume_recorder)
        resumeRecorderButton = contentView.findViewById(R.id.iv_resume_recorder)
        startRecorderButton = contentView.findViewById(R.id.iv_start_recorder)
        startRecorderLayout.setOnClickListener { v: View? ->
            // 继续录制、开始录制的点击事件
        }
        //播放相关的菜单
        playMenuLayout = contentView.findViewById(R.id.play_menu)
        playingAnimation = contentView.findViewById(R.id.lottie_playing)
        titleText = contentView.findViewById(R.id.tv_title)
        progressBar = contentView.findViewById(R.id.sb_progress)
        previousButton = contentView.findViewById(R.id.iv_pre)
        playButton = contentView.findViewById(R.id.iv_play)
        nextButton = contentView.findViewById(R.id.iv_next)

        //=4=无法拖动效果
        progressBar!!.setEnabled(false)
        progressBar!!.setClickable(false)
        progressBar!!.setFocusable(false)

        //=2=播放菜单默认隐藏
        playMenuLayout!!.setVisibility(View.GONE)
        // Setting even an empty listener makes the menu clickable, so taps on its blank area are
        // consumed instead of reaching the list beneath.
        playMenuLayout!!.setOnClickListener { v: View? -> }
        playButton!!.setOnClickListener(PlayPauseClickListener())
        previousButton!!.setOnClickListener(PreviousClickListener())
        nextButton!!.setOnClickListener(NextClickListener())

        //=3=注册监听事件
        PlayerManager.addAudioPlayerListener(this)

        //=4=更新控件
        onUpdateSettingsEvent(null)

        RecordHelper2.logElapsedTime(
            XBApplication.startTime, System.currentTimeMillis(),
            StringBuilder("time_duration initView() stop time: "), TAG
        )
    }

    /**
     * @expectedBehavior 页面可见时执行，更新数据、刷新浮动按钮状态和数量，并按通知权限更新提示文本。
     */
    override fun onVisible() {
        super.onVisible()

        Logger.d(TAG, "onVisible() called; ")
        RecordHelper2.logElapsedTime(
            XBApplication.startTime, System.currentTimeMillis(),
            StringBuilder("time_duration onVisible() start time: "), TAG
        )

        //=1=更新数据
        tryUpdateData(false)

        //=2=刷新数据集
        if (adapter != null && !videoList.isEmpty()) {
            adapter!!.notifyDataSetChanged()
        }

        //=3=录制浮窗是否显示
        XBFloatViewManager.getInstance().setRecordFloatVisible(XBFloatViewManager.getInstance().isRecordVisible)
        //=4=刷新浮动按钮状态
        updateFloatViewStatus()
        //=5=更新数量
        updateCountText()

        //=6=检测通知权限
        val hasPermission = PermissionManager.isNotificationPermissionGranted(activity)
        // Only the banner text follows the current permission here; whether the banner shows was
        // decided in initData.
        if (hasPermission) {
            permissionTipsText!!.text = activity.resources.getString(
                R.string.permission_notification_ok
            )
        } else {
            permissionTipsText!!.text = activity.resources.getString(
                R.string.permission_notification_no
            )
        }

        RecordHelper2.logElapsedTime(
            XBApplication.startTime, System.currentTimeMillis(),
            StringBuilder("time_duration onVisible() end time: "), TAG
        )
    }

    /**
     * @expectedBehavior 通过EventBus接收数据更新事件，根据事件类型刷新数据集、刷新广告项、使用预取数据或重新加载数据。
     * @param event 更新列表数据的事件类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(event: UpdateVideoEvent?) {
        Logger.d(TAG, "onUpdateEvent() called;")
        // Flags are checked in a fixed order: notify only, then ad refresh, then prefetch, then a
        // full reload, and the first flag that is set decides the whole handling.
        if (event == null) return
        // 只刷新数据集即可
        if (event.onlyNotifyDataSetChanged) {
            Logger.d(TAG, "onUpdateEvent() 只刷新数据集显示")
            adapter!!.notifyDataSetChanged()
            return
        }

        // 如果是广告刷新，则仅刷新一条广告显示
        if (event.isAdRefresh) {
            Logger.d(TAG, "onUpdateEvent() 为广告类型")
            // The ad sits at adapter position 2, so the single-item refresh is tried only with at
            // least 3 videos; with 2 videos nothing is redrawn. Any error from the notify call is
            // logged and swallowed.
            if (videoList.size >= 3) {
                Logger.d(TAG, "onUpdateEvent() 视频列表大于2，更新广告显示即可")
                //第三个item为广告
                try {
                    adapter!!.notifyItemChanged(2)
                } catch (throwable: Throwable) {
                    Logger.d(TAG, throwable.localizedMessage)
                }
            }
            return
        }

        // 预取数据
        if (event.isPreFetch) {
            // Used only when neither the preload check in initData, an earlier event nor an update
            // has filled the list. Otherwise the prefetched items would be appended a second time.
            if (!dataPrefetched) {
                Logger.d(TAG, "onUpdateEvent() 首刷没有完成，使用预取数据显示")
                videoList.addAll(VideoDataUtils.videoList)
                dataPrefetched = true
                adapter!!.notifyDataSetChanged()
            }
            return
        }

        //=1=更新数据；延迟200毫秒请求
        mainHandler.postDelayed({ tryUpdateData(true) }, 200)
    }

    /**
     * @expectedBehavior 当标签被选中或取消选中时调用；若未被选中则取消搜索。
     * @param isTabSelected 标签是否选中
     */
    override fun setTabSelected(isTabSelected: Boolean) {
        super.setTabSelected(isTabSelected)
        Logger.d(TAG, "setTabSelect() called; isTabSelect = $isTabSelected")
        // Leaving the tab clears the search, so the full list is what shows when the tab is
        // selected again.
        if (!isTabSelected) {
            Logger.d(TAG, "setTabSelect() 切出后，取消搜索框内容")
            cancelSearch()
        }
    }

    /**
     * @expectedBehavior 取消搜索，清空搜索框内容，隐藏搜索容器并清除搜索关键字。
     */
    fun cancelSearch() {
        // The views are bound in initView. setTabSelected can run before that, so nothing is
        // touched until both exist.
        if (searchEditText == null || searchContainer == null) {
            Logger.d(TAG, "cancelSearch() 初始化时机太早，导致崩溃")
            return
        }
        // Setting the text notifies the watcher added in initData, which reads the new empty
        // keyword and requests a requery; searchKeyword is also set directly below.
        searchEditText!!.text = SpannableStringBuilder("")
        searchEditText!!.clearFocus()
        searchKeyword = ""
        searchContainer!!.visibility = View.GONE
    }


    /**
     * @expectedBehavior 尝试更新视频列表，通过后台线程加载数据并显示在UI界面上。
     * @param needRefreshing 是否展示加载动画
     */
    fun tryUpdateData(needRefreshing: Boolean) {
        Logger.d(TAG, "tryUpdateData() called;")
        // 正在更新中，直接return
        if (isUpdating) {
            Logger.d(TAG, "tryUpdateData() 更新中，return")
            return
        }
        // Set before any work so that a second call is dropped, not queued, until the delayed
        // reset below clears it. A keyword change that arrives inside that window is requeried
        // once the guard clears.
        isUpdating = true
        //=1=是否展示刷新loading
        if (needRefreshing) {
            Logger.d(TAG, "tryUpdateData() 展示刷新态图标")
            refreshLayout!!.setRefreshing(true)
        }
        ThreadPlus.execute(Runnable {
            //=2=查询数据
            val keyword = searchKeyword
            // The keyword is copied before the query runs, so the list is filtered by the text at
            // submit time. Edits typed during the query are applied by a follow-up query.
            val listData = VideoDataUtils.getData()
            // Sort type and value are read from AudioSortHelper on the worker thread at query
            // time, so a sort change shows on the next update; filtering runs afterwards on the
            // sorted list.
            listData.sortWith(VideoSortComparator(AudioSortHelper.sortType, AudioSortHelper.sortValue))
            val resultList = if (TextUtils.isEmpty(keyword)) {
                // 不需要搜索的话，直接使用
                listData
            } else {
                // 需要搜索，先取数据，再搜索
                VideoDataUtils.search(listData, keyword)
            }

            // The shared list is replaced only on the main thread, in one clear and addAll, so the
            // adapter never sees a half-filled list; setting dataPrefetched stops a late prefetch
            // event from appending on top of these results.
            mainHandler.post {
                // 更新数据集，只能在主线程中操作
                videoList.clear()
                videoList.addAll(resultList)
                dataPrefetched = true
                updateEmptyTips()
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
                //=5=更新顶部文件总数
                updateCountText()
            }

            //=6=恢复更新能力
            mainHandler.postDelayed({
                if (needRefreshing) {
                    Logger.d(TAG, "tryUpdateData() 取消刷新态图标")
                    refreshLayout!!.setRefreshing(false)
                    // 第一次自动刷新后延迟2秒再恢复更新能力
                    if (isAutoRefresh) {
                        isAutoRefresh = false
                        val pendingRunnableFuture = Runnable {
                            Logger.d(TAG, "tryUpdateData() 恢复能力")
                            isUpdating = false
                            // After the 2000 ms hold, a keyword typed during the window starts one
                            // requery without a spinner; equal keywords start nothing.
                            if (keyword != searchKeyword) tryUpdateData(false)
                        }
                        mainHandler.postDelayed(pendingRunnableFuture, 2000)
                        // Skips the immediate reset below, so only the runnable posted above
                        // clears the guard, 2200 ms after the results were posted.
                        return@postDelayed
                    }
                }
                isUpdating = false
                // Kotlin != compares string contents, so an unchanged keyword starts nothing; ""
                // and null count as different here, so a switch between them also requeries.
                if (keyword != searchKeyword) tryUpdateData(false)
            }, 200)
        })
    }

    /**
     * @expectedBehavior 更新顶部的文件数量文本，当前存储不是内部存储时加上SD卡前缀。
     */
    fun updateCountText() {
        //=1=SD卡前缀
        val app = XBApplication.getApplication()
        // A null storage or an internal one gets no prefix; only a storage whose internalType is
        // false gets the SD card string followed by a space.
        val storage: StorageBean? = StorageUtil.getCurrentStorage(app)
        val builder =
            StringLogUtils.newBuilderFrom(if (storage != null && !storage.internalType) UIUtils.getString(R.string.sd_card) + " " else "")
        //=2=更新文件总数
        val format = activity.resources.getString(
            R.string.video_list_count
        )
        // The list size fills the count resource's format; with 5 items the text is that string
        // with 5 filled in, after the prefix if any.
        val countTips = String.format(format, videoList.size)
        builder.append(countTips)
        // 数量提示
        val countString = builder.toString()
        countText!!.text = countString
    }

    /**
     * @expectedBehavior 更新列表为空时的提示信息UI，包括显示空数据或搜索无结果时的提示文案。
     */
    fun updateEmptyTips() {
        // Runs after the list is replaced, so it reflects the current filter: no keyword means
        // nothing is recorded yet, a keyword means the search found nothing.
        if (videoList.size <= 0) {
            // 空数据提示
            if (TextUtils.isEmpty(searchKeyword)) {
                emptyTipsText!!.text = UIUtils.getString(R.string.empty_video_list_goto_record)
                emptyTipsText!!.visibility = View.VISIBLE
                //=6=检测是否应该展示指引
                SRCTipHelper.showTip(rootView, activity)
            } else {
                // 搜索结果为空
                emptyTipsText!!.text = UIUtils.getString(R.string.not_serach_result)
                emptyTipsText!!.visibility = View.VISIBLE
            }
        } else {
            emptyTipsText!!.visibility = View.GONE
        }
    }

    /**
     * @expectedBehavior 更新工具浮窗按钮的选中状态
     */
    fun updateFloatViewStatus() {
        // The recorder button follows isFloatViewVisible, while the screenshot, brush and camera
        // buttons follow isFloatViewAdded, so the two groups rely on different manager queries.
        recorderButton!!.isSelected =
            XBFloatViewManager.getInstance()
                .isFloatViewVisible(FloatViewEnum.RECORDER_FLOAT_VIEW)
        screenshotButton!!.isSelected = XBFloatViewManager.getInstance()
            .isFloatViewAdded(FloatViewEnum.SCREENSHOT_FLOAT_VIEW)
        brushButton!!.isSelected =
            XBFloatViewManager.getInstance().isFloatViewAdded(FloatViewEnum.BRUSH_FLOAT_VIEW)
        cameraButton!!.isSelected =
            XBFloatViewManager.getInstance().isFloatViewAdded(FloatViewEnum.CAMERA_FLOAT_VIEW)
    }

    /**
     * @expectedBehavior 播放参数发生变化时触发，当前方法体为空实现。
     * @param params 当前的播放参数
     */
    override fun onParamsChanged(params: PlayerParams?) {
    }

    /**
     * @expectedBehavior 录屏状态发生变化时在主线程更新底部录制控件。
     * @param status 录屏状态
     * @param file 当前文件
     * @param obj 附带信息，可能为null
     */
    override fun onStatusChanged(status: ScrRecorderStatus?, file: File?, obj: JSONObject?) {
        Logger.d(TAG, "onRecording() called;")
        // All view work goes into one runnable posted to mainHandler, so it runs on the main
        // looper whichever thread calls this method.
        val pendingRunnableFuture = Runnable {
            // Posted for every status, including null and statuses that fall to the empty branch
            // below.
            EventBus.getDefault().post(UpdateFloatVisibilityEvent())
            when (status) {
                // Normal and finished both reset the bottom controls, redraw the list, set the
                // duration back to zero and reapply the stored camera float visibility.
                ScrRecorderStatus.NORMAL, ScrRecorderStatus.FINISH  /*结束录屏*/ -> {
                    //=1=设置底部展示控件
                    stopLayout!!.setVisibility(View.GONE)
                    startButton!!.setVisibility(View.VISIBLE)
                    startRecorderLayout.setVisibility(View.GONE)
                    //=2=刷新界面
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }
                    //=3=重置计时
                    durationText!!.text = DateUtils.formatDuration(0)

                    //=7=更新浮窗的状态
                    XBFloatViewManager.getInstance()
                        .setFloatViewVisible(FloatViewEnum.CAMERA_FLOAT_VIEW, XBFloatViewManager.getInstance().isCameraVisible)
                }

                // Recording and paused both show the stop layout; a null status or any other value
                // changes nothing but the event already posted.
                ScrRecorderStatus.RECORDING, ScrRecorderStatus.PAUSE /*录制中*/ -> {
                    //=1=设置底部展示控件
                    startButton!!.setVisibility(View.GONE)
                    stopLayout!!.setVisibility(View.VISIBLE)
                }

                else -> {                }
            }
        }
        mainHandler.post(pendingRunnableFuture)
    }

    /**
     * @expectedBehavior 当浮窗权限授予时，设置录制浮窗可见并更新浮窗按钮状态。
     * @param event 悬浮窗授权的事件
     */
    @Subscribe
    fun onGrantedFloatPermission(event: GrantedFloatPermissionEvent?) {
        // With the default EventBus thread mode this handler runs on the thread that posts the
        // event; it shows the record float view and re-reads all button states.
        XBFloatViewManager.getInstance().setRecordFloatVisible(true)
        updateFloatViewStatus()
    }

    /**
     * @expectedBehavior 当引导完成时，展示提示指引。
     * @param event 引导完成事件
     */
    @Subscribe
    fun onGuideDone(event: GuideDoneEvent?) {
        //=1=引导已经完成，展示指引
        SRCTipHelper.showTip(rootView, activity)
    }


    /**
     * 保存视频广告开关状态变化
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveVideoADEvent(event: SaveVideoAdEvent?) {
        Logger.d(TAG, "onSaveVideoADEvent() called;")
        SafeParamsHelper.getInstance().isSaveVideoAdEnable2()
        Logger.d(TAG, "onSaveVideoADEvent() 保存视频的广告开关关闭，return")
    }

    /**
     * @expectedBehavior 播放器完成跳转到指定位置的回调，当前方法体为空实现。
     * @param mp 播放器实例
     */
    override fun onSeekComplete(mp: MediaPlayer?) {
    }

    /**
     * @expectedBehavior 处理配置更新事件，隐藏VIP挂件。
     */
    @Subscribe
    fun onUpdateSettingsEvent(event: UpdateSettingsEvent?) {
        Logger.d(TAG, "onUpdateSettingsEvent() called;")
        // This runs from initView with a null event as well, so the pendant always starts hidden.
        vipPendentLayout!!.setVisibility(View.GONE)
    }

    /**
     * @expectedBehavior 工具浮窗的可见性发生变化时，更新浮窗按钮的状态。
     * @param event 浮窗可见性改变的事件
     */
    @Subscribe
    fun updateToolsViewStatus(event: UpdateFloatVisibilityEvent?) {
        // 如果是工具浮窗
        if (event != null && event.isToolsFloatView) {
            // Only events flagged as tool float view changes update the buttons; null events and
            // all other visibility events leave them as they are.
            updateFloatViewStatus()
        }
    }

    /**
     * The video list lives in the companion, so it outlives any one fragment instance; the
     * adapter, the player page launch and the long-press selection all use this same list object.
     */
    companion object {
        private const val TAG: String = "MyVideoFragment"

        // 视频列表数据集
        @JvmField
        val videoList = ArrayList<VideoInfo>()
    }
}
