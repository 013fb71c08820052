/*
 * Runs the recording screen: before recording it shows a pager of recording-parameter cards, and
 * while recording it shows the file name, a parameter summary, a scrolling waveform, the duration
 * and a bookmark list. Recorder data arrives through IScrRecorderListener: onFrameData updates the
 * duration and shifts each sound level into a byte buffer, and onStatusChanged posts work to the
 * main looper. The wave buffer, duration and file name live in the companion, so they outlive the
 * activity and a new instance restores them. onCreate registers with EventBus and the status
 * manager, and onDestroy removes both registrations.
 */
package com.garlerix.screen.record.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.KindDispatchRunnable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.database.AudioDatabaseManager
import com.dream.era.media.database.Bookmark
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.event.UpdateCustomParamsEvent
import com.garlerix.screen.record.permission.FloatPermissionUtils
import com.garlerix.screen.record.recorder.ScrRecorderSDK
import com.garlerix.screen.record.recorder.api.IScrRecorderListener
import com.garlerix.screen.record.recorder.helper.FloatViewEnum
import com.garlerix.screen.record.recorder.helper.XBCodecHelper
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus
import com.garlerix.screen.record.ui.adapter.BookmarkAdapter2
import com.garlerix.screen.record.ui.adapter.CardModel
import com.garlerix.screen.record.ui.adapter.CardTransformer
import com.garlerix.screen.record.ui.adapter.CardViewAdapter
import com.garlerix.screen.record.ui.adapter.OvalIndicator
import com.garlerix.screen.record.ui.dialog.FloatPermissionGuideDialog
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.sound.record.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import rm.com.audiowave.AudioWaveView

class RecordingActivity : BaseActivity(), IScrRecorderListener {

    companion object {

        private const val TAG = "RecordingActivity"

        /**
         * Sliding buffer of sound levels with one byte per waveView chunk and the newest level at
         * the last index. It stays null until a frame arrives after the view reports a positive
         * chunk count.
         */
        internal var waveData: ByteArray? = null

        /**
         * Length of waveData, copied from waveView.chunksCount when the buffer is allocated.
         */
        internal var chunkCount: Int = 0

        /**
         * Last duration reported by onFrameData. It is shown as text, stamped into new bookmarks,
         * and must be above zero before the discard dialog opens.
         */
        internal var recordDuration: Long = 0

        /**
         * Set by refreshViews from the codec output path. onCreate treats a non-empty value as a
         * recording already in progress.
         */
        internal var fileName: String? = null

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, RecordingActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return intent
        }

    }

    // 废弃相关按钮控件
    private var discardIcon: ImageView? = null

    // 完成相关按钮控件
    private var tickIcon: ImageView? = null

    // 开始录音控件
    internal var startIcon: ImageView? = null

    // 播放控件
    private var playLeftLayout: RelativeLayout? = null
    private var playRightLayout: RelativeLayout? = null

    // 用于更新UI订阅事件
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    // 录音参数的ViewPage相关控件
    private var viewPagerLayout: RelativeLayout? = null
    private var cardPager: ViewPager? = null
    private var cardAdapter: CardViewAdapter? = null
    private var indicator: OvalIndicator? = null
    private var floatViewIcon: ImageView? = null

    // ViewPage卡片数据
    private val cardModels = ArrayList<CardModel>()
    /**
     * Index of the selected card, updated by onPageSelected. refreshViews reads cardModels at this
     * index.
     */
    private var currentPosition: Int = 0

    // 标签RecyclerView数据适配器
    private var bookmarkList: RecyclerView? = null
    internal var bookmarkAdapter: BookmarkAdapter2? = null
    /**
     * The adapter is built over this same list, so code adds to the list first and then notifies
     * the adapter.
     */
    internal val bookmarks = ArrayList<com.dream.era.media.database.Bookmark>()

    // 波形相关数据赋值
    private var lastUpdateTime: Long = System.currentTimeMillis()
    /**
     * onFrameData redraws the waveform at most once per 50 ms. Frames that arrive sooner only
     * update the duration text.
     */
    private val updateIntervalMs: Long = 50

    // 返回按钮
    private var backIcon: ImageView? = null

    // 波形View
    internal var waveView: AudioWaveView? = null

    // 常见问题
    private var commonIssueLayout: LinearLayout? = null

    // 录制时长
    internal var durationText: TextView? = null

    // 录制文件名称
    private var fileNameText: TextView? = null

    // 录制参数
    private var paramsText: TextView? = null

    // 废弃布局和时间标记（左右）
    internal var discardLayout: RelativeLayout? = null
    internal var bookmarkLayout: RelativeLayout? = null

    // 添加书签
    private var bookmarkListIcon: ImageView? = null

    // 废弃文本
    internal var discardNameText: TextView? = null

    // 右侧按钮（完成按钮）
    internal var tickText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recording)

        EventBus.getDefault().register(this)

        // initWithViewPageCard runs inside setListeners and fills cardModels. That must happen
        // before refreshViews(true) indexes cardModels[currentPosition].
        initViews()

        setListeners()

        refreshViews(!TextUtils.isEmpty(fileName))
    }

    private fun initViews() {
        waveView = findViewById(R.id.audio_wave)
        commonIssueLayout = findViewById(R.id.ll_common_issue)
        backIcon = findViewById(R.id.iv_back)

        durationText = findViewById(R.id.tv_duration)
        fileNameText = findViewById(R.id.tv_file_name)
        paramsText = findViewById(R.id.tv_params)

        discardLayout = findViewById(R.id.rl_discard)
        bookmarkLayout = findViewById(R.id.rl_bookmark)

        bookmarkListIcon = findViewById(R.id.iv_bookmark_list)

        discardIcon = findViewById(R.id.iv_discard)
        discardNameText = findViewById(R.id.tv_discard_name)
        tickText = findViewById(R.id.tv_tick)
        tickIcon = findViewById(R.id.iv_tick)
        startIcon = findViewById(R.id.iv_start_recorder)
        playLeftLayout = findViewById(R.id.rl_play_left)
        playRightLayout = findViewById(R.id.rl_play_right)

        viewPagerLayout = findViewById(R.id.rl_view_pager)
        cardPager = findViewById(R.id.view_pager_card)
        indicator = findViewById(R.id.indicator)

        floatViewIcon = findViewById(R.id.iv_sw_float_view)
        updateFloatIcon()

        bookmarkList = findViewById(R.id.rv_bookmark_list)

        // 初始化适配器
        bookmarkAdapter = BookmarkAdapter2(
            this,
            bookmarks,
            object : BookmarkAdapter2.OnItemClickListener {
                override fun onBookmarkClick(bean: Bookmark) {
                }

                override fun onBookmarkUpdated(bean: Bookmark?) {

                }

                override fun onBookmarkDeleted(bean: Bookmark?) {

                }
            })

        bookmarkList?.adapter = bookmarkAdapter
        bookmarkList?.layoutManager = LinearLayoutManager(this)

        // Paired with removeListener in onDestroy.
        ScrRecorderStatusManager.getInstance().addListener2(this)
    }

    private fun updateFloatIcon() {
        // The icon's selected state mirrors whether the recorder float view is currently visible.
        floatViewIcon?.isSelected = XBFloatViewManager.getInstance()
            .isFloatViewVisible(FloatViewEnum.RECORDER_FLOAT_VIEW)
    }

    private fun setListeners() {
        backIcon?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })
        startIcon?.setOnClickListener(RecordingClickListener(this, 0))
        bookmarkListIcon?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                Logger.d(TAG, "添加标记")
                // Stamps the bookmark with the current output path and the recordDuration at the
                // moment of the tap.
                val bookmark = Bookmark(
                    XBCodecHelper.getInstance().outputPath,
                    "",
                    System.currentTimeMillis(),
                    recordDuration,
                    System.currentTimeMillis()
                )

                // The database insert runs off the main thread. The list and adapter changes
                // switch back to Main because RecyclerView must be updated on the main thread.
                GlobalScope.launch {
                    val id = AudioDatabaseManager.insertBookmark(bookmark)
                    withContext(Dispatchers.Main) {
                        // A non-zero id counts as success. On zero, the bookmark is neither added
                        // to the list nor shown.
                        if (id != 0L) {
                            Logger.d(TAG, "添加标签成功")
                            bookmarks.add(bookmark)

                            // Example: after the add, the list holds 3 items, so index 2 is
                            // reported as inserted, refreshed from there, and scrolled into view.
                            bookmarkAdapter?.notifyItemInserted(bookmarks.size - 1)
                            bookmarkAdapter?.notifyItemRangeChanged(bookmarks.size - 1, bookmarks.size)
                            bookmarkList?.scrollToPosition(bookmarks.size - 1)
                        } else {
                            Logger.d(TAG, "添加标签失败")
                        }
                    }
                }
            }
        })

        discardIcon?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                // Taps are ignored until some duration has been recorded.
                if (recordDuration > 0) {
                    val confirmDialog = ConfirmDialog(
                        this@RecordingActivity,
                        UIUtils.getString(R.string.cancel_confirm_title),
                        UIUtils.getString(R.string.cancel_confirm_tips),
                        object : ICallback {
                            override fun onCancel() {
                            }

                            override fun onConfirm() {
                                // The command is posted only when the manager is initialized and
                                // the codec does not already report status 104.
                                if (ScrRecorderManager.getInstance().mInitialized) {
                                    if (XBCodecHelper.getInstance().status != 104) {
                                        ScrRecorderManager.getInstance().postCommand(104)
                                    }
                                }
                            }
                        })

                    confirmDialog.show()
                }
            }
        })
        tickIcon?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                ScrRecorderSDK.stopRecording()
            }
        })

        // Restores the companion's waveform and duration when the screen reopens during a
        // recording.
        if (waveData != null && waveData!!.isNotEmpty()) {
            waveView?.scaledData = waveData!!
        }
        if (recordDuration > 0) {
            durationText?.text = DateUtils.formatDuration(recordDuration)
        }
        commonIssueLayout?.setOnClickListener(RecordingClickListener(this, 1))
        // Fills cardModels and sets up the pager. refreshViews depends on cardModels being filled.
        initWithViewPageCard()
        floatViewIcon?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                val floatIconSelected = view.isSelected
                // Unselected means the user is turning the float view on. With permission granted,
                // the view is shown and the icon is selected. Without it, only the guide dialog
                // opens and the icon stays unselected; onActivityResult re-reads the permission
                // later.
                if (!floatIconSelected) {
                    // 需要打开
                    if (FloatPermissionUtils.isFloatPermissionGranted(this@RecordingActivity)) {
                        XBFloatViewManager.getInstance().setHasPermission(true)
                        XBFloatViewManager.getInstance().setRecordFloatVisible(true)
                        floatViewIcon?.isSelected = true
                    } else {
                        val dialog = FloatPermissionGuideDialog(
                            this@RecordingActivity,
                            object : ICallback {
                                override fun onCancel() {

                                }

                                override fun onConfirm() {

                                }
                            })
                        dialog.show()
                    }
                } else {
                    // Turning the float view off deselects the icon and removes the float view.
                    floatViewIcon?.isSelected = false
                    XBFloatViewManager.getInstance()
                        .removeFloatView(FloatViewEnum.RECORDER_FLOAT_VIEW)
                }
            }
        })
    }

    /**
     * Updates the duration on every frame, but touches the waveform only after the 50 ms throttle
     * and the range check. Each accepted level shifts the buffer left by one slot. Example with
     * chunkCount 4: [1,2,3,4] plus soundSize 9 becomes [2,3,4,9].
     */
    override fun onFrameData(
        rawData: ByteArray?,
        fftData: ByteArray,
        soundSize: Int,
        duration: Long
    ) {
        recordDuration = duration

        durationText!!.text = DateUtils.formatDuration(recordDuration)

        // chunksCount can be zero before the view has a size. The early return leaves waveData
        // null, so the next frame retries the allocation.
        if (waveData == null) {
            chunkCount = waveView!!.chunksCount
            if (chunkCount <= 0) {
                return
            }

            waveData = ByteArray(chunkCount)
        }

        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastUpdateTime < updateIntervalMs) {
            return
        }
        lastUpdateTime = currentTimeMillis

        // Only -127..127 is accepted. Larger values would wrap in toByte; for example, 200 would
        // become -56.
        if (soundSize < -127 || soundSize > 127) {
            Logger.d(TAG, "onData() soundSize值异常，return; soundSize = $soundSize")
            return
        }

        // The range runs from 0 to chunkCount-2 and drops the oldest value at index 0. With
        // chunkCount 1 the range is empty and only the last slot is overwritten.
        for (i in 0..chunkCount - 1 - 1) {
            waveData!![i] = waveData!![i + 1]
        }

        waveData!![chunkCount - 1] = soundSize.toByte()

        Logger.d(TAG, "onData() called; soundSize = $soundSize")
        // Passes the same array instance back to the view after each shift.
        waveView!!.scaledData = waveData!!
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN. It rebuilds cardModels from the
     * settings helper, tags the adapter's primary item view "changed", and then refreshes every
     * page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCustomParamsUpdate(updateCustomParamsEvent: UpdateCustomParamsEvent) {
        Logger.d(
            TAG,
            "onCustomParamsUpdate() 自定义参数更新了，刷新 viewPage展示"
        )
        cardModels.clear()
        cardModels.addAll(ScrSettingDataHelper.getInstance().buildCardModelList())
        if (cardAdapter != null) {
            cardAdapter!!.primaryItem?.tag = "changed"
            cardAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Undoes the registrations made in onCreate and initViews. The companion state is left intact
     * for the next instance.
     */
    override fun onDestroy() {
        super.onDestroy()

        Logger.d(TAG, "onDestroy() called;")

        ScrRecorderStatusManager.getInstance().removeListener(this)

        EventBus.getDefault().unregister(this)
    }

    override fun onStatusChanged(
        status: ScrRecorderStatus,
        outputFile: File?,
        extraData: JSONObject?
    ) {
        Logger.d(TAG, "onRecording() called; status = " + status)
        // Posting to the main looper means the runnable runs on the UI thread whatever thread
        // reports the status.
        mainHandler.post(KindDispatchRunnable(15, status, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 悬浮窗权限申请返回后刷新开关状态
        if (requestCode == 20001) {
            val hasPermission = FloatPermissionUtils.isFloatPermissionGranted(this)
            floatViewIcon?.isSelected = hasPermission
            XBFloatViewManager.getInstance().setHasPermission(hasPermission)
        }
    }

    /**
     * True shows the recording views and hides the card pager; false does the reverse and clears
     * the name and parameter text. When true, cardModels must hold an entry at currentPosition.
     */
    internal fun refreshViews(isRecording: Boolean) {
        if (isRecording) {
            // Stored in the companion, so the next onCreate knows recording is active. If the name
            // comes back empty, the name text is left unchanged.
            fileName = IOUtils.getFileName(XBCodecHelper.getInstance().outputPath, true)
            if (!TextUtils.isEmpty(fileName)) {
                fileNameText?.text = fileName
                fileNameText?.visibility = View.VISIBLE
            }

            val cardModel = cardModels[currentPosition]
            // A channelCount of 2 selects the dual-channel label; any other count selects the
            // single-channel label.
            val channel = if (cardModel.recordConfig.channelCount == 2)
                UIUtils.getString(R.string.double_audio_channel)
            else UIUtils.getString(R.string.single_audio_channel)
            // Sample rate and bit rate are divided by 1000 before formatting; for example, 44100
            // becomes 44.1. The last argument adds the Bluetooth label only when
            // recordConfig.enabled is true.
            paramsText?.let { text ->
                text.text = String.format(
                    UIUtils.getString(R.string.record_params_format),
                    cardModel.name,
                    channel,
                    String.format(
                        UIUtils.getString(R.string.format_sample_rate),
                        ScrUtils.formatFloat((cardModel.recordConfig.sampleRate / 1000.0f).toFloat())
                    ),
                    String.format(
                        UIUtils.getString(R.string.format_bite_rate),
                        ScrUtils.formatFloat((cardModel.recordConfig.bitRate / 1000.0f).toFloat())
                    ),
                    if (cardModel.recordConfig.enabled) UIUtils.getString(R.string.bluetooth_record) else ""
                )
            }
            paramsText?.visibility = View.VISIBLE
            waveView?.visibility = View.VISIBLE
            commonIssueLayout?.visibility = View.VISIBLE
            playLeftLayout?.visibility = View.VISIBLE
            playRightLayout?.visibility = View.VISIBLE
            bookmarkList?.visibility = View.VISIBLE

            viewPagerLayout?.visibility = View.GONE
        } else {
            fileNameText?.text = ""
            fileNameText?.visibility = View.GONE
            paramsText?.text = ""
            paramsText?.visibility = View.GONE
            waveView?.visibility = View.GONE
            commonIssueLayout?.visibility = View.GONE
            playLeftLayout?.visibility = View.GONE
            playRightLayout?.visibility = View.GONE
            bookmarkList?.visibility = View.GONE

            viewPagerLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * 使用ViewPage的样式展示音频录制参数
     *
     */
    private fun initWithViewPageCard() {
        // Appends to cardModels. Since setListeners runs once per onCreate, the list starts empty
        // here.
        this.cardModels.addAll(ScrSettingDataHelper.getInstance().buildCardModelList())
        // 设置 ViewPager 的属性
        // 调整页面间距以适应卡片间隔
        val cardTransformer = CardTransformer()
        cardAdapter = CardViewAdapter(this, cardModels)

        cardPager?.adapter = cardAdapter
        // Zero page margin, so any spacing between cards comes from the layouts and
        // CardTransformer.
        cardPager?.pageMargin = UIUtils.dp2px(this, 0f).toInt()
        // 确保有正确的离屏页面限制
        cardPager?.offscreenPageLimit = 3
        cardPager?.setPageTransformer(false, cardTransformer)

        // 添加页面切换监听器
        cardPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Logger.d(TAG, "onPageScrolled() called; position = $positionOffsetPixels")
            }

            // Persists the selection in ScrSettingDataHelper, so a later screen starts on the same
            // card.
            override fun onPageSelected(position: Int) {
                Logger.d(TAG, "onPageSelected() called; position = $position")
                currentPosition = position
                ScrSettingDataHelper.getInstance().setCardModelPosition(currentPosition)
            }

            override fun onPageScrollStateChanged(state: Int) {
                Logger.d(TAG, "onPageScrollStateChanged() called; state = $state")
            }
        })

        val modelPosition = ScrSettingDataHelper.getInstance().cardModelPosition
        // A stored position outside 0 until size falls back to 0; for example, -1, or 5 with 3
        // cards.
        val initialPosition = if (modelPosition >= 0 && modelPosition < cardModels.size) {
            modelPosition
        } else {
            0
        }
        // The indicator is attached before currentItem is set, so it follows the initial
        // selection.
        indicator?.setupWithViewPager(cardPager!!)
        cardPager?.currentItem = initialPosition
    }
}
