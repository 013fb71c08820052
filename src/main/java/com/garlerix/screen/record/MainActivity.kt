/*
 * Runs the app's main screen: three pages in a ViewPager, linked to a TabLayout whose custom tab
 * views carry a red-dot marker, plus a VIP entry and a "more" popup. On create and on each new
 * intent, it first takes any share intent left in ToolsHelper.pendingIntent and routes it by
 * action and MIME type to import helpers, showing a progress dialog meanwhile; onActivityResult
 * handles file-picker results. onCreate also binds the player service, registers with EventBus
 * (undone in onDestroy), saves the screen size in portrait order, publishes one dynamic shortcut
 * and initialises the recorder manager. Back is turned into moving the task to the background.
 */
package com.garlerix.screen.record

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.widget.PopupWindowCompat
import androidx.viewpager.widget.ViewPager

import com.dream.era.common.SharePrefHelper
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.event.UpdateSettingsEvent
import com.google.android.material.tabs.TabLayout
import com.garlerix.screen.record.XBRecroder.ScrRecorderDepend
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.editor.EditTempFileHelper
import com.garlerix.screen.record.event.RedDotEvent
import com.garlerix.screen.record.event.UpdateVideoEvent
import com.garlerix.screen.record.permission.FloatPermissionUtils
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.ScrRecorderSDK
import com.garlerix.screen.record.recorder.helper.SchemaHelper
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderController
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.screen.record.recorder.model.ScrRecorderConfig
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus
import com.garlerix.screen.record.settings.RedDotManager
import com.garlerix.screen.record.settings.TabNameEnum
import com.garlerix.screen.record.tools.ToolsHelper
import com.garlerix.screen.record.tools.WifiShareHelper
import com.garlerix.screen.record.ui.SplashActivity
import com.garlerix.screen.record.ui.adapter.ViewPagerFragmentAdapter
import com.garlerix.screen.record.ui.dialog.LinkExtractionResultRunnable
import com.garlerix.screen.record.ui.fragment.BaseFragment
import com.garlerix.screen.record.ui.fragment.MyVideoFragment
import com.garlerix.screen.record.ui.fragment.SettingFragment
import com.garlerix.screen.record.ui.fragment.ToolsFragment
import com.garlerix.screen.record.ui.view.MainTopPopupWindow
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R

import java.util.ArrayList
import java.util.LinkedList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity() {
    /**
     * tabTitles is resolved once, when the companion is first used. Its order must match the
     * fragment list and tabNameEnums, because all three are indexed by tab position, and its size
     * sets both offscreenPageLimit and how many tab views are built.
     */
    companion object {
        /*TAB文字*/
        @JvmField
        val tabTitles = arrayOf(UIUtils.getString(R.string.tab_main), UIUtils.getString(R.string.tab_list), UIUtils.getString(R.string.tab_settings))
    }

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Holds the one progress dialog used for share handling. handleShareIntent dismisses the old
     * instance before replacing it, so at most one is tracked at a time.
     */
    @JvmField
    var progressDialog: ProgressDialog? = null
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    lateinit var pagerAdapter: ViewPagerFragmentAdapter
    private lateinit var titleView: TextView
    private lateinit var vipIcon: ImageView
    private lateinit var vipText: TextView
    private lateinit var moreIcon: ImageView
    /**
     * Assigned only on API 25 and later, in onCreate; it stays null on older devices.
     */
    private var shortcutManager: ShortcutManager? = null
    /**
     * Index i supplies the red-dot key for tab i, so this order must stay TOOLS, AUDIO, SETTINGS
     * to match tabTitles and the fragments added in onCreate.
     */
    private val tabNameEnums = arrayOf(TabNameEnum.TAB_TOOLS, TabNameEnum.TAB_AUDIO, TabNameEnum.TAB_SETTINGS)
    /**
     * Tab views built up front, one pair per tab position and indexed by that position. The tab
     * listener uses them only as a fallback when a tab has no custom view.
     */
    private val unselectedTabViews = LinkedList<View>()
    private val selectedTabViews = LinkedList<View>()
    /**
     * Does nothing if the activity is finishing or destroyed, or if the dialog is null or not
     * showing. Any exception thrown by dismiss is printed and swallowed so cleanup never breaks
     * the caller.
     */
    private fun dismissDialog(dialog: ProgressDialog?) {
        if (isFinishing || isDestroyed) {
            return
        }
        if (dialog != null && dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Inflated with no parent. The text color reflects the selection state, and the red dot always
     * starts invisible; callers set it later from RedDotManager.
     */
    private fun createTabView(position: Int, isSelected: Boolean): View {
        val view: View = LayoutInflater.from(this).inflate(R.layout.tab_custom_view, null)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        tvName.text = tabTitles[position]
        val color = UIUtils.getColor(if (isSelected) R.color.white else R.color.primary_4)
        tvName.setTextColor(color)
        view.findViewById<TextView>(R.id.tv_new).visibility = View.INVISIBLE
        return view
    }

    /**
     * Returns true only when a pending share intent existed, after dispatching it and clearing it;
     * returns false when there is nothing to handle. Every branch ends in either a ToolsHelper
     * call or listener.onFailed, so the dialog shown here is closed by one of the listener paths.
     */
    private fun handleShareIntent(): Boolean {
        val intent = ToolsHelper.pendingIntent
        if (intent != null) {
            dismissDialog(progressDialog)
            progressDialog = ProgressDialog(this, UIUtils.getString(R.string.handing_not_exit))
            // Cancelling the dialog only shows the "handling" message again as a toast; the dialog
            // is closed by onSuccess or onFailed, not here.
            progressDialog!!.callback =  object :IProgressCallback{
                override fun onCancel() {
                    progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
                }
            }
            progressDialog!!.show()
            val listener: ToolsHelper.IHandleShareListener =
                object : ToolsHelper.IHandleShareListener {
                    override fun onSuccess(successCount: Int, totalCount: Int) {
                        Logger.d("MainActivity", "handleFromSharePath() onSuccess; successCount = $successCount, totalCount = $totalCount")
                        dismissDialog(progressDialog)
                        val event = UpdateVideoEvent()
                        event.onlyNotifyDataSetChanged = true
                        EventBus.getDefault().post(event)
                        // The summary toast appears only for batches. For example, successCount 2
                        // and totalCount 3 shows 2 succeeded and 3 - 2 = 1 failed; a single item
                        // that succeeds shows no toast.
                        if (totalCount > 1) {
                            XBToast.makeToast(this@MainActivity, 1, String.format(UIUtils.getString(R.string.handle_share_tips), successCount, totalCount - successCount)).show()
                        }
                    }

                    override fun onFailed() {
                        val data = intent.data
                        // When the intent's data URI starts with "xbapp20", the failure toast is
                        // skipped and only a log line is written. The dialog is dismissed in both
                        // cases.
                        if (data != null && data.toString().startsWith("xbapp20")) {
                            Logger.d("MainActivity", "onFailed() schema导量拉起的，不处理")
                        } else {
                            XBToast.makeToast(this@MainActivity, 0, UIUtils.getString(R.string.handle_failed)).show()
                        }
                        dismissDialog(progressDialog)
                    }
                }

            val action = intent.action
            val type = intent.type
            if (Intent.ACTION_SEND_MULTIPLE == action && type != null) {
                /*处理多个分享*/
                if (type.startsWith("video/")) {
                    Logger.d("ToolsHelper", "handSchema() 多个视频")
                    val uris: ArrayList<Uri>? = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                    if (uris != null && uris.isNotEmpty()) {
                        Logger.d("ToolsHelper", "handleShareVideoList() 目前，只处理一个视频")
                        // Only uris[0] is imported; the rest of the list is ignored.
                        ToolsHelper.handleShareSingle(this, uris[0], listener)
                    } else {
                        listener.onFailed()
                    }
                } else if (type.startsWith("audio/") || type.startsWith("*/")) {
                    Logger.d("ToolsHelper", "handSchema() 多个音频，或者为*，只处理音频")
                    val uris: ArrayList<Uri>? = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                    if (uris != null && uris.isNotEmpty()) {
                        ThreadPlus.execute(LinkExtractionResultRunnable(this@MainActivity, listener, uris))
                    } else {
                        listener.onFailed()
                    }
                } else {
                    listener.onFailed()
                }
            } else if ((Intent.ACTION_SEND == action || Intent.ACTION_VIEW == action) && type != null) {
                if (type.startsWith("video/")) {
                    Logger.d("ToolsHelper", "handSchema() 单个视频")
                    ToolsHelper.handleShareSingle(this, intent, listener)
                } else if (type.startsWith("audio/")) {
                    Logger.d("ToolsHelper", "handSchema() 单个音频")
                    ToolsHelper.handleShareSingle(this, intent, listener)
                } else if (type.startsWith("text/plain")) {
                    Logger.d("ToolsHelper", "handSchema() 文本信息")
                    intent.getStringExtra(Intent.EXTRA_TEXT)
                    listener.onFailed()
                } else {
                    /*其它*/
                    listener.onFailed()
                }
            } else {
                // Reached when the action is none of the three handled ones, or when the type is
                // null.
                listener.onFailed()
            }
            // Cleared right after dispatch, before any asynchronous result arrives, so a later
            // onCreate or onNewIntent cannot process the same share twice.
            ToolsHelper.pendingIntent = null
            return true
        }
        return false
    }

    /**
     * Maps the "key_tab_position" extra to a pager index, for example "TAB_AUDIO" gives 1. A
     * missing, empty or unrecognised value returns early and leaves the current page unchanged.
     */
    private fun selectTabFromIntent(intent: Intent) {
        val tabPosition = intent.getStringExtra("key_tab_position") ?: return
        if (TextUtils.isEmpty(tabPosition)) {
            return
        }
        val position: Int
        position = if (tabPosition == "TAB_TOOLS") {
            0
        } else if (tabPosition == "TAB_AUDIO") {
            1
        } else if (tabPosition == "TAB_SETTINGS") {
            2
        } else {
            return
        }
        viewPager.currentItem = position
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 20001 re-reads the overlay permission and stores it in XBFloatViewManager,
        // whatever the resultCode and even when data is null. All other codes need non-null data
        // and RESULT_OK.
        if (requestCode == 20001) {
            val result = FloatPermissionUtils.isFloatPermissionGranted(this)
            XBFloatViewManager.getInstance().setHasPermission(result)
        } else {
            /*选择文件的回调*/
            if (data == null) {
                return
            }
            when (requestCode) {
                501 -> {
                    /*视频提取音频*/
                    if (resultCode == RESULT_OK) {
                        val uri = data.data
                        if (uri == null) {
                            XBToast.makeToast(this, 0, UIUtils.getString(R.string.select_file_error)).show()
                            return
                        }
                        // Requests 501 and 502 both import the picked URI and differ only in the
                        // callback that receives the result. A null URI shows select_file_error
                        // and imports nothing.
                        ToolsHelper.importMediaFromUri(this, uri, ToolsHelper.AudioExtractionImportCallback(this))
                    }
                }
                502 -> {
                    /*导入选择的音频*/
                    if (resultCode == RESULT_OK) {
                        val uri  = data.data
                        if (uri == null) {
                            XBToast.makeToast(this, 0, UIUtils.getString(R.string.select_file_error)).show()
                            return
                        }
                        ToolsHelper.importMediaFromUri(this, uri, ToolsHelper.AudioImportCallback(this))
                    }
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Logger.d("MainActivity", "time_duration onCreate() start time: " + (System.currentTimeMillis() - XBApplication.startTime))
        // Runs before any view lookup because it only touches the dialog and ToolsHelper. Its
        // Boolean result is ignored here, so startup continues even when a share was handled.
        handleShareIntent()
        /*绑定播放服务*/
        PlayerManager.bindService(XBApplication.instance)
        RedDotManager.getInstance().refreshRedDotData()
        // Registered before the views are assigned. onUpdateSettingsEvent and onRedDotEvent use
        // vipText and tabLayout, which are set just below.
        EventBus.getDefault().register(this)
        titleView = findViewById<TextView>(R.id.tv_title)
        viewPager = findViewById<ViewPager>(R.id.view_pager_msg)
        tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        vipText = findViewById<TextView>(R.id.tv_vip)
        vipIcon = findViewById(R.id.iv_v)
        moreIcon = findViewById(R.id.iv_more)
        titleView.getPaint().setFakeBoldText(true)
        pagerAdapter = ViewPagerFragmentAdapter(getSupportFragmentManager())
        val fragmentList = ArrayList<BaseFragment>()
        pagerAdapter.fragments = fragmentList
        // Add order gives page 0 Tools, page 1 MyVideo and page 2 Settings, matching tabTitles and
        // tabNameEnums.
        fragmentList.add(ToolsFragment())
        fragmentList.add(MyVideoFragment())
        fragmentList.add(SettingFragment())
        viewPager.setCurrentItem(0)
        val fragments = pagerAdapter.fragments
        // Every fragment, not only page 0, is marked selected at startup. Later changes reach the
        // fragments only through pagerAdapter's onTabSelected and onTabUnselected.
        if (fragments.size > 0) {
            for (fragment in fragments) {
                fragment.setTabSelected(true)
            }
        }
        // A limit of 3, with three pages, keeps all pages alive, since only pages - 1 = 2 would be
        // needed.
        viewPager.offscreenPageLimit = tabTitles.size
        viewPager.adapter = pagerAdapter
        // Builds two views per title, one selected and one unselected, so three titles give six
        // views.
        for (position in 0 until tabTitles.size) {
            unselectedTabViews.add(createTabView(position, false))
            selectedTabViews.add(createTabView(position, true))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                // Re-tapping the current tab asks the adapter to refresh that page instead of
                // switching.
                pagerAdapter.onTabRefresh(tab.position)
            }

            // Recolors an existing custom view to primary_4 and recomputes its red dot from
            // RedDotManager. If the tab has no custom view yet, the prebuilt unselected view is
            // attached as is.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val manager = RedDotManager.getInstance()
                val isNew = manager.hasRedDot(tabNameEnums[tab.position])
                val customView = tab.customView
                if (customView != null) {
                    /*更新样式*/
                    customView.findViewById<TextView>(R.id.tv_name).setTextColor(UIUtils.getColor(R.color.primary_4))
                    Logger.d("MainActivity", "onTabUnselected() 取消选中 更新红点 isNew = $isNew, position = " + tab.position)
                    customView.findViewById<View>(R.id.tv_new).visibility = if (isNew) View.VISIBLE else View.INVISIBLE
                } else {
                    tab.setCustomView(unselectedTabViews[tab.position])
                }
                pagerAdapter.onTabUnselected(tab.position)
            }

            // Mirror of onTabUnselected with white text. The red dot is re-evaluated here too, so
            // it stays visible on the selected tab while RedDotManager still reports it.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val isNew = RedDotManager.getInstance().hasRedDot(tabNameEnums[tab.position])
                    val customView = tab.customView
                    if (customView != null) {
                        /*更新样式*/
                        customView.findViewById<TextView>(R.id.tv_name).setTextColor(UIUtils.getColor(R.color.white))
                        Logger.d("MainActivity", "onTabSelected() 选中 更新红点 isNew = $isNew, position = " + tab.position)
                        customView.findViewById<View>(R.id.tv_new).visibility = if (isNew) View.VISIBLE else View.INVISIBLE
                    } else {
                        tab.setCustomView(selectedTabViews[tab.position])
                    }
                }
                pagerAdapter.onTabSelected(tab!!.position)
            }
        })
        // setupWithViewPager rebuilds the tabs from the adapter, which is why the custom views are
        // attached afterwards in the loop below. Attaching them earlier would be lost in that
        // rebuild.
        tabLayout.setupWithViewPager(viewPager, false)
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)!!
            // Tab 0 gets the selected view to match setCurrentItem(0); the red dot on each tab is
            // then set from RedDotManager.
            if (i == 0) {
                tab.setCustomView(selectedTabViews[i])
            } else {
                tab.setCustomView(unselectedTabViews[i])
            }
            val isNew = RedDotManager.getInstance().hasRedDot(tabNameEnums[i])
            Logger.d("MainActivity", "初始化底部tab 更新红点, isNew = $isNew")
            val customView = tabLayout.getTabAt(i)!!.customView
            if (customView != null) {
                customView.findViewById<TextView>(R.id.tv_new).visibility = if (isNew) View.VISIBLE else View.INVISIBLE
            }
        }
        // Called with null to apply the initial VIP visibility; the method never reads its
        // argument.
        onUpdateSettingsEvent(null)
        vipText.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                GlobalSDK.openVipPage(this@MainActivity, "main_button")
            }
        })
        moreIcon.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                Logger.d("MainActivity", "more, 弹窗展示更多")
                val popupWindow: PopupWindow = MainTopPopupWindow(this@MainActivity)
                // The content view is measured before showing so its measured width is known. The
                // x offset of -measuredWidth + anchor width lines the popup's right edge up with
                // the anchor's right edge; for example, content 300 and anchor 48 give -252.
                popupWindow.getContentView().measure(ScrUtils.makeDropDownMeasureSpec(popupWindow.getWidth()), ScrUtils.makeDropDownMeasureSpec(popupWindow.getHeight()))

                val location = IntArray(2)
                v.getLocationOnScreen(location)

                // 调整显示位置，靠左显示
                val loc_x = -popupWindow.getContentView().getMeasuredWidth()
                val loc_y = 0

                PopupWindowCompat.showAsDropDown(popupWindow, v, loc_x + v.getWidth(), loc_y, Gravity.START)
            }
        })
        val wm = windowManager
        // 获取 Display 对象
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        // getRealMetrics includes the system bar areas. In landscape, width and height are swapped
        // so the size is always stored in portrait order: 2400x1080 at 440 dpi becomes
        // "1080#2400#440".
        display.getRealMetrics(metrics)
        val size = intArrayOf(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi)
        val available = applicationContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val realSize: IntArray
        if (available) {
            realSize = intArrayOf(size[1], size[0], size[2])
        } else {
            realSize = size
        }
        val saved = StringBuilder()
        // Saved only when width, height and density are all positive. Otherwise neither ScrUtils
        // nor the "xb_screen_size" preference is updated.
        if (realSize[0] > 0 && realSize[1] > 0 && realSize[2] > 0) {
            ScrUtils.setScreenSize(realSize)
            saved.append(realSize[0]).append("#").append(realSize[1]).append("#").append(realSize[2])
            SharePrefHelper.getInstance().putString("xb_screen_size", saved.toString())
            Logger.d(
                "ScrUtils",
                "saveScreenSize() 保存成功：" + saved.toString()
            )
        }
        // Only on API 25 and later. setDynamicShortcuts replaces all of the app's dynamic
        // shortcuts with this single "short_msg" entry, which opens SplashActivity with
        // ACTION_VIEW and a "msg" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Logger.d("MainActivity", "setupShortcuts() called； 设置卸载挽留")
            shortcutManager = getSystemService(ShortcutManager::class.java)

            if (shortcutManager == null) {
                Logger.d("MainActivity", "setupShortcuts() mShortcutManager 为null; return")
            } else {
                // 创建快捷方式信息
                val shortcuts: MutableList<ShortcutInfo> = ArrayList()

                // 新快捷方式1
                val newShortcut = Intent(this@MainActivity, SplashActivity::class.java)
                newShortcut.setAction(Intent.ACTION_VIEW)
                newShortcut.putExtra("msg", getResources().getString(R.string.shortcut_msg))
                // 创建快捷方式信息
                val shortcut = ShortcutInfo.Builder(
                    this@MainActivity,
                    "short_msg"
                )
                    .setShortLabel(getResources().getString(R.string.shortcut_msg))
                    .setLongLabel(getResources().getString(R.string.shortcut_msg))
                    // 设置快捷方式的图标
                    .setIcon(Icon.createWithResource(this@MainActivity, R.drawable.ic_audio))
                    .setIntent(newShortcut)
                    .build()
                shortcuts.add(shortcut)

                // 添加到动态快捷方式
                shortcutManager!!.setDynamicShortcuts(shortcuts)
            }
        }

        Logger.d("MainActivity", "onCreate() called; 初始化录屏服务；ScrRecorderSDK.init")
        // The recorder is initialised on every onCreate, using the application instance and a
        // config that carries a ScrRecorderDepend.
        val config = ScrRecorderConfig()
        AppUtils.isDebug()
        config.depend = ScrRecorderDepend()
        ScrRecorderManager.getInstance().init(XBApplication.instance, config)
        EditTempFileHelper.clearTempFiles(this)
        // Runs last, after the adapter and tabs exist, so an extra naming a tab can switch the
        // page.
        selectTabFromIntent(intent)
        Logger.d("MainActivity", "time_duration onCreate() time: " + (System.currentTimeMillis() - XBApplication.startTime))
    }

    /**
     * Reverses the onCreate setup: unregisters from EventBus, stops the Wi-Fi share service and
     * unbinds the player service.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("MainActivity", "onDestroy() called; 调用 ScrRecorderSDK.onDestroy销毁录屏服务；")
        EventBus.getDefault().unregister(this)
        WifiShareHelper.getInstance().stopService()
        PlayerManager.unbindService()
    }

    /**
     * Order matters. A pending share wins and returns before anything else, including the service
     * bind. A schema that SchemaHelper handles also returns early. Otherwise a "close" extra of
     * "1" may open the exit dialog, and the tab extra is applied last.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.d("MainActivity", "onNewIntent() called 执行")
        if (handleShareIntent()) {
            return
        }
        //绑定播放服务
        PlayerManager.bindService(XBApplication.instance)

        if (SchemaHelper.handleSchema(this, intent)) {
            return
        }

        if (intent != null) {
            val close = intent.getStringExtra("close")
            if ("1" == close) {
                Logger.d("MainActivity", "handleClose() 关闭")
                val dialog = ConfirmDialog(this, getResources().getString(R.string.main_close_title), getResources().getString(R.string.main_close_tips), object : ICallback {
                    override fun onConfirm() {
                        //现在开始关闭了直接退出，但是要判断是否在录制状态下
                        if (ScrRecorderController.getInstance().status == ScrRecorderStatus.RECORDING) {
                            Logger.d("MainActivity", "当前在录制中，需要先停止")
                            ScrRecorderSDK.stopRecording()

                            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                                override fun run() {
                                    finish()
                                    ScrUtils.exitApp()
                                    XBEventUtils.logButtonClick(-1, "exit", "MainActivity")
                                }
                            }, 1000)
                        } else {
                            finish()
                            ScrUtils.exitApp()
                            XBEventUtils.logButtonClick(-1, "exit", "MainActivity")
                        }
                    }

                    override fun onCancel() {
                        //暂不关闭, 不处理
                    }
                })
                dialog.show()
            }
        }
        selectTabFromIntent(intent!!)
    }

    @Subscribe
    fun onRedDotEvent(ev: RedDotEvent) {
        Logger.d("MainActivity", "onRedDotEvent() 收到消息")
        for (i in 0 until tabLayout.tabCount) {
            val isNew = RedDotManager.getInstance().hasRedDot(tabNameEnums[i])
            Logger.d("MainActivity", "onRedDotEvent() 更新红点, isNew = $isNew")
            val customView = tabLayout.getTabAt(i)!!.customView
            if (customView != null) {
                customView.findViewById<TextView>(R.id.tv_new).visibility = if (isNew) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.d("MainActivity", "time_duration onResume() start time: " + (System.currentTimeMillis() - XBApplication.startTime))
    }

    @Subscribe
    fun onUpdateSettingsEvent(ev: UpdateSettingsEvent?) {
        Logger.d("MainActivity", "onUpdateSettingsEvent() called;")
        if (AppUtils.shouldHideVip()) {
            vipText.setVisibility(View.GONE)
        } else if (GlobalSDK.isVip()) {
            vipText.setVisibility(View.GONE)
            vipIcon.setVisibility(View.VISIBLE)
            return
        } else {
            vipText.setVisibility(View.VISIBLE)
        }
        vipIcon.setVisibility(View.GONE)
    }

    override fun onBackPressed() {
        // The activity is not finished; the whole task goes to the background.
        moveTaskToBack(true) // 模拟Home键效果
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        // Only logs the new orientation; the saved screen size is not recomputed here.
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("MainActivity", "onConfigurationChanged() called 横屏")
        } else {
            Logger.d("MainActivity", "onConfigurationChanged() called 竖屏屏")
        }
    }

    /** 监听手机Back键按键事件  */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true without calling super consumes the Back key, so both Back paths lead to
        // moveTaskToBack. Every other key keeps the default handling.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                moveTaskToBack(true) // 模拟Home键效果
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }
}
