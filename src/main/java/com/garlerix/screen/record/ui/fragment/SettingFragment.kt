/*
 * A settings screen for a screen-recording app that shows the current values and lets the user
 * change them: recording switches, countdown, mute stop, auto stop, language, storage location,
 * battery optimization and sharing. initView finds the views, builds the account card and sends
 * every row and switch to the single onClick dispatcher. initData then fills the controls from the
 * settings singletons and the float view manager, and onVisible refreshes the values that can
 * change while the user is on another screen. Most changes go through ScrSettingDataHelper and
 * shared preferences, and each dialog callback redraws only the row it changed. An EventBus
 * subscriber refreshes the account card when settings change.
 */
package com.garlerix.screen.record.ui.fragment

import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dream.era.common.SharePrefHelper
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.language.MultiLanguages
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.EmptyAccountCard
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.api.IAccountCardApi
import com.dream.era.global.api.event.UpdateSettingsEvent
import com.dream.era.global.api.manager.DependManager
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.ad.ADCodeUtils
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.control.AutoStopManager
import com.garlerix.screen.record.feature.issue.CommonIssueActivity
import com.garlerix.screen.record.feature.storage.StorageBean
import com.garlerix.screen.record.feature.storage.StorageSettingsDialog
import com.garlerix.screen.record.permission.FloatPermissionUtils
import com.garlerix.screen.record.permission.PermissionHelper
import com.garlerix.screen.record.recorder.helper.FloatViewEnum
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.recorder.manager.ScrSettingDataUtils
import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.settings.ConfigEnum
import com.garlerix.screen.record.settings.RedDotManager
import com.garlerix.screen.record.tools.WifiShareHelper
import com.garlerix.screen.record.ui.AboutUsActivity2
import com.garlerix.screen.record.ui.ClearCacheActivity
import com.garlerix.screen.record.ui.CustomParamsActivity
import com.garlerix.screen.record.ui.WiFiShareActivity
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback
import com.garlerix.screen.record.ui.dialog.AutoStopSettingDialog
import com.garlerix.screen.record.ui.dialog.CommonOptionDialog
import com.garlerix.screen.record.ui.dialog.FloatPermissionGuideDialog
import com.garlerix.screen.record.ui.dialog.SetMuteStopDialog
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.utils.StorageUtil
import com.garlerix.screen.record.utils.SystemShareUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.screen.record.utils.XBUtils
import com.garlerix.screen.record.webview.WebViewActivity
import com.garlerix.sound.record.R

import app.text.StringLogUtils

import java.util.Locale

import org.greenrobot.eventbus.Subscribe

/**
 * One fragment is both the layout owner and the click listener: every row and switch registered in
 * initView is routed by view id through onClick, except the VIP banner, the app info long press
 * and the storage find link, which have their own listeners.
 */
class SettingFragment : BaseFragment(), View.OnClickListener {

    /**
     * The switch image views have no checked state of their own; isSelected serves as the on/off
     * state, and each toggle in onClick writes it back from the stored or live value.
     */
    lateinit var floatViewSwitch: ImageView
    lateinit var videoPreviewSwitch: ImageView
    lateinit var shakeSwitch: ImageView
    lateinit var screenOffSwitch: ImageView
    lateinit var notifySwitch: ImageView
    lateinit var batteryOptLayout: RelativeLayout

    lateinit var accountItemLayout: FrameLayout
    /**
     * Nullable only until initView assigns it. After that it holds either the global SDK's card or
     * the empty fallback, and onVisible, onDestroy and the event handler call its show and hide
     * hooks.
     */
    var accountCard: IAccountCardApi? = null

    lateinit var vipBannerLayout: RelativeLayout
    lateinit var audioCustomLayout: RelativeLayout
    lateinit var countDownLayout: RelativeLayout
    lateinit var countDownText: TextView
    lateinit var muteStopLayout: RelativeLayout
    lateinit var muteStopText: TextView
    lateinit var languageLayout: RelativeLayout
    lateinit var languageText: TextView
    lateinit var autoStopLayout: RelativeLayout
    lateinit var autoStopText: TextView
    lateinit var autoStopNewTips: TextView
    lateinit var shareAppLayout: RelativeLayout

    lateinit var feedbackLayout: RelativeLayout
    lateinit var reportLayout: RelativeLayout
    lateinit var commonIssueLayout: RelativeLayout
    lateinit var clearCacheLayout: RelativeLayout

    lateinit var wifiShareLayout: RelativeLayout
    lateinit var wifiShareText: TextView

    lateinit var aboutUsLayout: RelativeLayout
    lateinit var appInfoText: TextView
    lateinit var storagePathLayout: RelativeLayout
    lateinit var storageInfoText: TextView
    lateinit var storagePathTips: TextView
    lateinit var storageFindText: TextView

    /**
     * These two fields track a streak of rapid taps on the app info text (the time of the last tap
     * and the streak length), and the tv_app_info branch of onClick uses them to decide when to
     * show the detailed device info.
     */
    var lastAppInfoClickTime: Long = 0
    var appInfoClickCount: Int = 0

    /**
     * A main-looper handler that lets background callers touch views, used by
     * onUpdateSettingsEvent and for the delayed restart after a language change.
     */
    val uiHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun initView() {
        // Logs the elapsed time since app start, for profiling; the matching end log closes
        // initView.
        RecordHelper2.logElapsedTime(
            XBApplication.startTime,
            System.currentTimeMillis(),
            StringBuilder("time_duration initView() start time: "),
            "SettingFragment"
        )
        // Every lateinit view field must be assigned here before initData, onVisible or onClick
        // read it; a missing assignment throws UninitializedPropertyAccessException at first use.
        audioCustomLayout = contentView.findViewById(R.id.rl_audio_custom)
        countDownLayout = contentView.findViewById(R.id.rl_count_down)
        countDownText = contentView.findViewById(R.id.tv_count_down)
        muteStopLayout = contentView.findViewById(R.id.rl_mute_stop)
        muteStopText = contentView.findViewById(R.id.tv_mute_stop)
        languageLayout = contentView.findViewById(R.id.rl_language)
        languageText = contentView.findViewById(R.id.tv_language_tips)
        autoStopLayout = contentView.findViewById(R.id.rl_auto_stop)
        autoStopText = contentView.findViewById(R.id.tv_auto_stop)
        autoStopNewTips = contentView.findViewById(R.id.tv_auto_stop_new)
        clearCacheLayout = contentView.findViewById(R.id.rl_clear_cache)

        wifiShareLayout = contentView.findViewById(R.id.rl_wifi_share)
        wifiShareText = contentView.findViewById(R.id.tv_wifi_share)

        shareAppLayout = contentView.findViewById(R.id.rl_share_app)
        feedbackLayout = contentView.findViewById(R.id.rl_feedback)
        reportLayout = contentView.findViewById(R.id.rl_report)
        commonIssueLayout = contentView.findViewById(R.id.rl_common_issue)
        // 隐藏`举报和投诉`
        if (AppUtils.isReportHidden()) {
            // Only visibility changes; the row still gets a click listener further down, but a
            // gone view cannot receive taps.
            reportLayout.visibility = View.GONE
        }

        appInfoText = contentView.findViewById(R.id.tv_app_info)
        aboutUsLayout = contentView.findViewById(R.id.rl_about_us)
        // Only the short form (version code and name) is shown at first; the tv_app_info branch of
        // onClick replaces it with the long form after a run of quick taps.
        appInfoText.text = "versionCode: ${AppUtils.getVersionCode()}\nversionName: ${AppUtils.getVersionName()}"

        storagePathLayout = contentView.findViewById(R.id.rl_storage_path)
        storagePathTips = contentView.findViewById(R.id.tv_storage_path_tips)
        storageInfoText = contentView.findViewById(R.id.tv_storage_info)
        storageFindText = contentView.findViewById(R.id.tv_storage_find)

        // 视频预览开关
        val videoPreviewLayout = contentView.findViewById<RelativeLayout>(R.id.rl_video_preview)
        videoPreviewSwitch = contentView.findViewById(R.id.iv_sw_video_preview)

        // 开启浮窗
        val openFloatViewLayout = contentView.findViewById<RelativeLayout>(R.id.rl_open_float)
        floatViewSwitch = contentView.findViewById(R.id.iv_sw_float_view)

        // 开启摇晃
        val shakeLayout = contentView.findViewById<RelativeLayout>(R.id.rl_shake)
        shakeSwitch = contentView.findViewById(R.id.iv_sw_shake)

        // 熄屏录制
        val screenOffLayout = contentView.findViewById<RelativeLayout>(R.id.rl_screen_off)
        screenOffSwitch = contentView.findViewById(R.id.iv_sw_screen_off)

        // 显示通知
        val notifyLayout = contentView.findViewById<RelativeLayout>(R.id.rl_notify)
        notifySwitch = contentView.findViewById(R.id.iv_sw_notify)

        // 是否允许使用电池在后台运行
        batteryOptLayout = contentView.findViewById(R.id.rl_battery_opt)

        accountItemLayout = contentView.findViewById(R.id.fl_account_item)
        // The global SDK API may be absent, which is why the call is null-safe and the next line
        // has a fallback.
        val globalSDK = DependManager.getGlobalSDKApi()
        // With no global API the card falls back to EmptyAccountCard, so accountCard is non-null
        // once this line runs. The `!!` uses in onVisible and onUpdateSettingsEvent depend on
        // initView running first.
        accountCard = globalSDK?.getAccountCard() ?: EmptyAccountCard()
        // createCardView may return null, and then the container keeps whatever the layout had.
        // removeAllViews runs before addView so a second initView on the same container does not
        // stack two cards.
        accountCard?.createCardView(activity)?.let { view ->
            accountItemLayout.removeAllViews()
            accountItemLayout.addView(view)
        }

        vipBannerLayout = contentView.findViewById(R.id.rl_vip_banner)

        audioCustomLayout.setOnClickListener(this)
        countDownLayout.setOnClickListener(this)
        muteStopLayout.setOnClickListener(this)
        languageLayout.setOnClickListener(this)
        autoStopLayout.setOnClickListener(this)

        videoPreviewSwitch.setOnClickListener(this)
        floatViewSwitch.setOnClickListener(this)
        shakeSwitch.setOnClickListener(this)
        screenOffSwitch.setOnClickListener(this)
        notifySwitch.setOnClickListener(this)

        shareAppLayout.setOnClickListener(this)
        feedbackLayout.setOnClickListener(this)
        reportLayout.setOnClickListener(this)
        commonIssueLayout.setOnClickListener(this)
        appInfoText.setOnClickListener(this)
        clearCacheLayout.setOnClickListener(this)
        aboutUsLayout.setOnClickListener(this)
        storagePathLayout.setOnClickListener(this)
        batteryOptLayout.setOnClickListener(this)

        wifiShareLayout.setOnClickListener(this)

        // The banner opens the VIP page with "settings_banner" as its source tag and is not routed
        // through onClick.
        vipBannerLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                GlobalSDK.openVipPage(activity, "settings_banner")
            }

        })

        // A long press copies the text currently shown, so it copies the detailed info if the tap
        // streak has already expanded it, and the short version info otherwise. Returning true
        // consumes the press, so no click follows it.
        appInfoText.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val text = appInfoText.text.toString().trim()
                Logger.d("SettingFragment", "长按复制设备信息 text: $text")
                SystemShareUtils.copyToClipboard(text)
                StringLogUtils.showToast(R.string.had_copy, activity, 0)
                return true
            }
        })

        storageFindText.setOnClickListener {
            ConfirmDialog(
                activity,
                UIUtils.getString(R.string.goto_file_view),
                UIUtils.getString(R.string.goto_file_view_tips),
                object : ICallback {
                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                    }
                }
            ).show()
        }

        // VIP state is read once here; neither initData nor onVisible updates the banner again.
        vipBannerLayout.visibility = if (GlobalSDK.isVip()) View.GONE else View.VISIBLE
        RecordHelper2.logElapsedTime(
            XBApplication.startTime,
            System.currentTimeMillis(),
            StringBuilder("time_duration initView() end time: "),
            "SettingFragment"
        )
    }

    /**
     * onDestroy does nothing to cancel a pending restart or toast posted with a delay from
     * onClick.
     */
    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the onShow calls in onVisible and onUpdateSettingsEvent.
        accountCard?.onHide()
    }

    /**
     * Runs after initView, since it writes into the switch and text fields that initView assigned.
     */
    override fun initData() {
        RecordHelper2.logElapsedTime(
            XBApplication.startTime,
            System.currentTimeMillis(),
            StringBuilder("time_duration initData() start time: "),
            "SettingFragment"
        )
        // The switch mirrors whether the float view is actually showing, not a stored preference.
        // onVisible reads it again for the same reason.
        floatViewSwitch.isSelected =
            XBFloatViewManager.getInstance().isFloatViewVisible(FloatViewEnum.RECORDER_FLOAT_VIEW)

        // Preview, shake, screen-off and notify read their stored flags from ScrSettingDataHelper,
        // unlike the float switch above.
        videoPreviewSwitch.isSelected = ScrSettingDataHelper.getInstance().isPreviewEnabled
        shakeSwitch.isSelected = ScrSettingDataHelper.getInstance().isShakeEnabled
        screenOffSwitch.isSelected = ScrSettingDataHelper.getInstance().isScreenOffEnabled
        // 显示通知
        notifySwitch.isSelected = ScrSettingDataHelper.getInstance().isNotifyEnabled

        // The language row shows the title of the entry ScrSettingDataUtils considers current; the
        // language branch of onClick updates it after a choice.
        val currentLanguage = ScrSettingDataUtils.getCurrentLanguage()
        languageText.text = currentLanguage.title

        // The battery row appears only while the app is not exempt from battery optimization. The
        // "show" event is logged here only, not on each onVisible.
        if (!PermissionHelper.isIgnoringBatteryOptimizations(activity)) {
            batteryOptLayout.visibility = View.VISIBLE
            XBEventUtils.logIgnoreBatteryOpt("show")
        } else {
            batteryOptLayout.visibility = View.GONE
        }

        // The auto-stop summary is built here and rebuilt only when the auto-stop dialog is
        // confirmed, not on each onVisible.
        updateAutoStopText()
        RecordHelper2.logElapsedTime(
            XBApplication.startTime,
            System.currentTimeMillis(),
            StringBuilder("time_duration initData() end time: "),
            "SettingFragment"
        )
    }

    /**
     * Builds the auto-stop summary from three AutoStopManager values: the size limit, the duration
     * limit and the cycle count. These fill the auto_stop_msg template in that order. For example,
     * a durationSec of 90 is passed to formatDuration as 90 * 1000 = 90000 ms.
     */
    fun updateAutoStopText() {
        // The size comes from AutoStopManager.formatSize rather than being formatted here, so the
        // unit shown is whatever that helper produces for autoStopSizeMb.
        val text = AutoStopManager.formatSize(AutoStopManager.getInstance().autoStopSizeMb)
        // The duration is formatted in two steps: formatDuration turns the milliseconds into text,
        // and the video_info_duration template then wraps that text.
        val txt2 = String.format(
            UIUtils.getString(R.string.video_info_duration),
            DateUtils.formatDuration(AutoStopManager.getInstance().durationSec.toLong() * 1000)
        )
        // The template is read through activity.resources, so this method needs an attached
        // activity.
        val txt3 = activity.resources.getString(R.string.auto_stop_msg)
        val cyclicCount = AutoStopManager.getInstance().cyclicCount
        // The three arguments must match the placeholders in auto_stop_msg in count and order; a
        // mismatch shows up only at runtime.
        val fullTxt = String.format(txt3, text, txt2, cyclicCount)
        autoStopText.text = fullTxt
    }

    /**
     * Refreshes the values that other screens, dialogs or system settings may have changed while
     * this page was hidden: storage, the auto-stop badge, preview and notify, the account card,
     * the float view, battery optimization, countdown, mute stop and Wi-Fi sharing.
     */
    override fun onVisible() {
        super.onVisible()
        Logger.d("SettingFragment", "onVisible() called 可见了")
        RecordHelper2.logElapsedTime(
            XBApplication.startTime,
            System.currentTimeMillis(),
            StringBuilder("time_duration onVisible() start time: "),
            "SettingFragment"
        )
        // The `!!` throws if StorageUtil reports no current storage, so a current storage must
        // exist whenever the fragment becomes visible.
        updateStorageInfo(StorageUtil.getCurrentStorage(activity)!!)

        // The badge follows RedDotManager.isAutoStopEnabled; it is not tied directly to the
        // new-data flag that the auto-stop click clears.
        autoStopNewTips.visibility = if (RedDotManager.getInstance().isAutoStopEnabled()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Shake and screen-off are not reread here; only onClick changes them.
        videoPreviewSwitch.isSelected = ScrSettingDataHelper.getInstance().isPreviewEnabled
        notifySwitch.isSelected = ScrSettingDataHelper.getInstance().isNotifyEnabled
        // This relies on initView having assigned accountCard before the fragment becomes
        // visible.
        accountCard!!.onShow()

        // The float switch is recomputed from the live float view, so it turns off if the float
        // view was closed elsewhere while this page was hidden.
        floatViewSwitch.isSelected =
            XBFloatViewManager.getInstance().isFloatViewVisible(FloatViewEnum.RECORDER_FLOAT_VIEW)

        // Same visibility rule as in initData, without logging the "show" event again.
        if (!PermissionHelper.isIgnoringBatteryOptimizations(activity)) {
            batteryOptLayout.visibility = View.VISIBLE
        } else {
            batteryOptLayout.visibility = View.GONE
        }

        // Without the float permission the countdown row shows the fixed 0s text, whatever
        // countdown is stored.
        if (!FloatPermissionUtils.isFloatPermissionGranted(activity)) {
            countDownText.text = UIUtils.getString(R.string.countdown_0s)
        } else {
            val countDown = ScrSettingDataUtils.getCurrentCountDown()
            countDownText.text = countDown.title
        }

        // A zero or negative duration means mute stop is off and shows a fixed label; otherwise
        // the seconds are shown with an "s" suffix, for example 30 becomes "30s". The mute-stop
        // dialog's confirm callback uses the same rule.
        val muteStopDuration = ScrSettingDataHelper.getInstance().muteStopDuration
        if (muteStopDuration <= 0) {
            muteStopText.text = "未开启"
        } else {
            muteStopText.text = "${muteStopDuration}s"
        }

        // The label and colour reflect whether WifiShareHelper reports sharing as running at the
        // moment the page becomes visible; they are not updated while the page stays visible.
        if (WifiShareHelper.getInstance().running) {
            wifiShareText.text = UIUtils.getString(R.string.wifi_share_started2)
            wifiShareText.setTextColor(activity.resources.getColor(R.color.orange_2))
        } else {
            wifiShareText.text = UIUtils.getString(R.string.wifi_share_not_start_title2)
            wifiShareText.setTextColor(activity.resources.getColor(R.color.gray_9090))
        }
        RecordHelper2.logElapsedTime(
            XBApplication.startTime,
            System.currentTimeMillis(),
            StringBuilder("time_duration onVisible() end time: "),
            "SettingFragment"
        )
    }

    /**
     * Dispatches every registered row and switch by view id. Each branch either starts an
     * activity, flips a setting, or opens a dialog whose callback updates the matching row.
     */
    override fun onClick(v: View?) {
        // A null view ends the call with nothing changed.
        if (v == null) return
        if (v.id == R.id.rl_audio_custom) {
            val intent = Intent(activity, CustomParamsActivity::class.java)
            startActivity(intent)
        } else if (v.id == R.id.iv_sw_float_view) {
            //本来是勾选状态，点击后需要把勾选状态取消掉，此时要把录制浮窗关掉
            if (floatViewSwitch.isSelected) {
                // Turning the float view off needs no permission check: the switch clears at once
                // and the recorder float view is removed.
                floatViewSwitch.isSelected = false
                XBFloatViewManager.getInstance()
                    .removeFloatView(FloatViewEnum.RECORDER_FLOAT_VIEW);
                return
            }
            // 开启录制浮窗
            if (FloatPermissionUtils.isFloatPermissionGranted(activity)) {
                // With the permission granted, the manager is told it has permission before the
                // float view is made visible. Without it, only the guide dialog opens, and its
                // callbacks leave the switch unselected.
                XBFloatViewManager.getInstance().setHasPermission(true)
                XBFloatViewManager.getInstance().setRecordFloatVisible(true)
                floatViewSwitch.isSelected = true
                return
            }
            // 需要申请浮窗权限
            FloatPermissionGuideDialog(activity!!, object : ICallback {
                override fun onCancel() {

                }

                override fun onConfirm() {

                }
            }).show()
        } else if (v.id == R.id.iv_sw_video_preview) {
            // The toggle inverts the stored preview flag, writes it to the helper and to shared
            // preferences under "rec_switch_preview", and then sets the switch from the helper so
            // the image matches what was saved.
            val helper = ScrSettingDataHelper.getInstance()
            val enable = !ScrSettingDataHelper.getInstance().isPreviewEnabled
            if (helper.isPreviewEnabled != enable) {
                helper.isPreviewEnabled = enable
                SharePrefHelper.getInstance().putBoolean("rec_switch_preview", helper.isPreviewEnabled)
            }
            videoPreviewSwitch.isSelected = ScrSettingDataHelper.getInstance().isPreviewEnabled
        } else if (v.id == R.id.iv_sw_shake) {
            // Same toggle pattern as preview, persisted under "rec_switch_shake".
            val helper = ScrSettingDataHelper.getInstance()
            val enable = !ScrSettingDataHelper.getInstance().isShakeEnabled
            if (helper.isShakeEnabled != enable) {
                helper.isShakeEnabled = enable
                SharePrefHelper.getInstance().putBoolean("rec_switch_shake", helper.isShakeEnabled)
            }
            shakeSwitch.isSelected = ScrSettingDataHelper.getInstance().isShakeEnabled
        } else if (v.id == R.id.iv_sw_screen_off) {
            // Same toggle pattern, persisted under "rec_switch_screen_off".
            val helper = ScrSettingDataHelper.getInstance()
            val enable = !ScrSettingDataHelper.getInstance().isScreenOffEnabled
            if (helper.isScreenOffEnabled != enable) {
                helper.isScreenOffEnabled = enable
                SharePrefHelper.getInstance().putBoolean("rec_switch_screen_off", helper.isScreenOffEnabled)
            }
            screenOffSwitch.isSelected = ScrSettingDataHelper.getInstance().isScreenOffEnabled
        } else if (v.id == R.id.iv_sw_notify) {
            Logger.d("SettingFragment", "notify click;")
            // Turning notifications on takes effect at once and asks the recorder manager to set
            // up its service notification again. Turning them off needs confirmation.
            if (!notifySwitch.isSelected) {
                notifySwitch.isSelected = true
                ScrSettingDataHelper.getInstance().setNotifyEnabled(notifySwitch.isSelected)
                ScrRecorderManager.getInstance().initServiceNotify2()
            } else {
                // Cancelling this dialog leaves the switch selected and the setting enabled.
                val confirmDialog = ConfirmDialog(
                    activity,
                    UIUtils.getString(R.string.settings_close_notify_title),
                    UIUtils.getString(R.string.settings_close_notify_tips),
                    ConfirmDialog.Style.WHITE,
                    object : ICallback {
                        override fun onCancel() {

                        }

                        // Confirming clears the switch first, then stores the new state through
                        // setNotifyEnabled, then shows a toast.
                        override fun onConfirm() {
                            notifySwitch.isSelected = false
                            ScrSettingDataHelper.getInstance().setNotifyEnabled(notifySwitch.isSelected)
                            StringLogUtils.showToast(
                                R.string.settings_close_notify_success_tips,
                                activity,
                                0
                            )
                        }
                    }
                )
                confirmDialog.show()
            }
        } else if (v.id == R.id.rl_count_down) {
            // Countdown settings need the float permission. Without it only the guide dialog is
            // offered, and onVisible shows the countdown as 0s.
            if (!FloatPermissionUtils.isFloatPermissionGranted(activity)) {
                //判断浮窗权限
                FloatPermissionGuideDialog(activity!!, object : ICallback {
                    override fun onCancel() {

                    }

                    override fun onConfirm() {

                    }
                }).show()
                return
            }
            // The dialog lists the entries ScrSettingDataUtils returns for "dialog_count_down";
            // the chosen item's id is the countdown value.
            val countDownDialog = CommonOptionDialog<Any>(
                activity,
                ScrSettingDataUtils.getDialogData("dialog_count_down"),
                object : IOptionDialogCallback<Any> {
                    // A null selection changes nothing, and the row text stays as it was.
                    override fun onOptionSelected(core: ItemCore<*>?) {
                        if (core == null) {
                            return
                        }
                        // Only values of zero or more are stored. A negative id still updates the
                        // row title below but leaves both the helper and shared preferences
                        // unchanged.
                        val helper = ScrSettingDataHelper.getInstance()
                        val value = core.id
                        // 负数不保存
                        if (value >= 0) {
                            helper.countDown = value
                            // putInt takes the value first and the key second, here
                            // "rec_count_down".
                            SharePrefHelper.getInstance().putInt(helper.countDown, "rec_count_down")
                        }
                        countDownText.text = core.title
                    }
                })
            countDownDialog.show()
        } else if (v.id == R.id.rl_mute_stop) {
            // SetMuteStopDialog stores the duration itself; this callback only reads the helper
            // back on confirm to redraw the row.
            val setMuteStopDialog = SetMuteStopDialog(activity, object : ICallback {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    val muteStopDuration = ScrSettingDataHelper.getInstance().muteStopDuration
                    if (muteStopDuration <= 0) {
                        muteStopText.text = "未开启"
                    } else {
                        muteStopText.text = "${muteStopDuration}s"
                    }
                }
            })
            setMuteStopDialog.show()
        } else if (v.id == R.id.rl_language) {
            // For language items the stored value is core.code, not core.id as in the countdown
            // dialog.
            val languageDialog = CommonOptionDialog<Any>(
                activity,
                ScrSettingDataUtils.getDialogData("dialog_language"),
                object : IOptionDialogCallback<Any> {
                    override fun onOptionSelected(core: ItemCore<*>?) {
                        if (core == null) {
                            return
                        }
                        val helper = ScrSettingDataHelper.getInstance()
                        // A negative code is neither saved nor found as a key in the map, which
                        // leads to the follow-system path below.
                        val value = core.code
                        // 负数不保存
                        if (value >= 0) {
                            helper.language = value
                            SharePrefHelper.getInstance().putInt(helper.language, "key_language")
                        }
                        languageText.text = core.title
                        // A code with no entry in languageMap gives null and means "follow the
                        // system language"; otherwise the mapped Locale is applied to the
                        // activity.
                        val locale = XBApplication.languageMap[value] as Locale?
                        if (locale == null) {
                            // 跟随系统语言
                            MultiLanguages.syncActivityLocale(activity)
                        } else if (!MultiLanguages.setLocale(activity, locale)) {
                            // 指定某特定语言，未切换则不提示
                            return
                        }
                        // A language change ends in a toast and then, 3000 ms later, a full app
                        // restart through ScrUtils.restartApp, so the new locale reaches every
                        // screen.
                        StringLogUtils.showToast(R.string.change_language_tips, activity, 0)
                        // The restart goes through uiHandler, so it runs on the main thread even
                        // if the fragment has been left by then.
                        uiHandler.postDelayed(object : Runnable {
                            override fun run() {
                                ScrUtils.restartApp()
                            }
                        }, 3000)
                    }
                }
            )
            languageDialog.show()
        } else if (v.id == R.id.rl_feedback) {
            // Feedback and report both open the in-app WebView with a URL and a title taken from
            // string resources.
            val url = UIUtils.getString(R.string.url_feedback)
            val rawTitle = UIUtils.getString(R.string.feedback)
            val intent = WebViewActivity.buildIntent(activity, url, rawTitle)
            startActivity(intent)
        } else if (v.id == R.id.rl_report) {
            val url = UIUtils.getString(R.string.url_report)
            val rawTitle = UIUtils.getString(R.string.complaints_report)
            val intent = WebViewActivity.buildIntent(activity, url, rawTitle)
            startActivity(intent)
        } else if (v.id == R.id.rl_common_issue) {
            val intent = Intent(activity, CommonIssueActivity::class.java)
            activity.startActivity(intent)
        } else if (v.id == R.id.tv_app_info) {
            // 1秒内连续点击超过5次，显示详细信息
            val currentTime = System.currentTimeMillis()
            // The interval is measured from the previous tap only. A tap within 1000 ms of the
            // last one extends the streak; a slower tap starts a new streak at 1.
            val intervalTime = currentTime - lastAppInfoClickTime
            if (intervalTime < 1000) {
                appInfoClickCount++
            } else {
                appInfoClickCount = 1
            }
            lastAppInfoClickTime = currentTime

            // The details appear on the sixth tap of a streak. For example, taps at 0, 400, 800,
            // 1200, 1600 and 2000 ms give counts 1 to 6, and the sixth one expands the text. Later
            // taps in the same streak rebuild it again.
            if (appInfoClickCount > 5) {
                // The device id is cached in XBUtils.xbValue. While it is empty it is fetched from
                // the global SDK and stored, and without an SDK it stays an empty string and is
                // fetched again on the next expansion.
                appInfoText.text = "versionCode: ${AppUtils.getVersionCode()}\n" +
                        "versionName: ${AppUtils.getVersionName()}\n" +
                        "channel: ${AppUtils.getChannel()}\n" +
                        "isDebug: false\n" +
                        "isLogin: ${DependManager.getGlobalSDKApi()?.isLogin() ?: false}\n" +
                        "isVip: ${GlobalSDK.isVip()}\n" +
                        "deviceId: ${if (TextUtils.isEmpty(XBUtils.xbValue)) {
                            val deviceId = DependManager.getGlobalSDKApi()?.getDeviceId(XBApplication.instance) ?: ""
                            XBUtils.xbValue = deviceId
                            deviceId
                        } else {
                            XBUtils.xbValue
                        }}\n" +
                        "adType: ${ADCodeUtils.getAdCodeApi().getAdType()}\n" +
                        "enableAllAD: false\n" +
                        "enableSplashAD: false,\t" +
                        "enableToolsAD: false\n" +
                        "screenSize: ${ScrUtils.getScreenWidth()}x${ScrUtils.getScreenHeight()} " +
                        "density: ${ScrUtils.getScreenInfo()?.let { if (it.size == 3) it[2] else 0 } ?: 0}\n" +
                        "storageInfo: ${StorageUtil.getCurrentStorage(XBApplication.instance)?.sizeText ?: ""}\n" +
                        "brandModel: ${Build.BRAND}, ${Build.MODEL}\n" +
                        "systemVersionName: ${Build.VERSION.RELEASE}, " +
                        "systemVersionCode: ${Build.VERSION.SDK_INT}\n" +
                        "systemLanguage: ${Locale.getDefault().language}\n" +
                        "oaid: ${com.dream.era.ad.api.manager.DependManager.getApi()?.getSdkVersion() ?: ""}"
            }
        } else if (v.id == R.id.rl_about_us) {
            val intent = Intent(activity, AboutUsActivity2::class.java)
            startActivity(intent)
        } else if (v.id == R.id.rl_share_app) {
            val title = UIUtils.getString(R.string.share_app_to_friend)
            val rawTitle = UIUtils.getString(R.string.app_name)
            val txt = SystemShareUtils.appShareText
            // shareText's result is logged as 1 for true and 0 for false, along with the
            // "share_app" button name.
            XBEventUtils.logButtonClick(
                if (SystemShareUtils.shareText(activity, title, rawTitle, txt, null)) 1 else 0,
                "share_app",
                "SettingFragment"
            )
            // The share text is copied to the clipboard whatever shareText returned. The toast
            // about the copy is delayed 3000 ms so that it appears after the share sheet.
            SystemShareUtils.copyToClipboard(txt)
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    StringLogUtils.showToast(R.string.download_url_had_copy, activity, 0)
                }
            }, 3000)
        } else if (v.id == R.id.rl_auto_stop) {
            // Opening auto stop marks the CFG_AUTO_STOP entry as seen before the badge visibility
            // is recomputed.
            val isNewData = RedDotManager.getInstance().isNewDataByKeyConfig(ConfigEnum.CFG_AUTO_STOP)
            if (isNewData) {
                RedDotManager.getInstance().setNewDone(ConfigEnum.CFG_AUTO_STOP)
            }
            autoStopNewTips.visibility = if (RedDotManager.getInstance().isAutoStopEnabled()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Only a confirm rebuilds the summary; a cancel leaves the text as it was.
            val autoStopDialog = AutoStopSettingDialog(activity, object : ICallback {
                override fun onCancel() {

                }

                override fun onConfirm() {
                    updateAutoStopText()
                }
            })
            autoStopDialog.show()
        } else if (v.id == R.id.rl_clear_cache) {
            val intent = Intent(activity, ClearCacheActivity::class.java)
            startActivity(intent)
        } else if (v.id == R.id.rl_battery_opt) {
            // The row is hidden once the app is exempt, so this branch is reached only if the
            // exemption was granted after the last visibility refresh. It then opens the system
            // list of apps exempt from battery optimization.
            if (PermissionHelper.isIgnoringBatteryOptimizations(activity)) {
                Logger.d("SettingFragment","已经忽略了电池优化权限，进行设置页面")
                try {
                    // 打开系统的电池优化应用列表
                    val intent = Intent(Intent.ACTION_MAIN)
                    // FLAG_ACTIVITY_NEW_TASK lets the settings screen start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // The component is named explicitly. If a device lacks it, startActivity
                    // throws, and the catch below only logs the error.
                    intent.component = ComponentName.unflattenFromString("com.android.settings/.Settings\$HighPowerApplicationsActivity")
                    activity.startActivity(intent)
                } catch (ignored: Throwable) {
                    // Every Throwable is swallowed here, so the user sees nothing when the system
                    // screen cannot be opened.
                    Logger.d("PermissionHelper", ignored.localizedMessage)
                }
            } else {
                // Not yet exempt: ask the system for the exemption and log the "click" event,
                // pairing with the "show" event logged in initData.
                PermissionHelper.requestIgnoreBatteryOptimizations(activity)
                XBEventUtils.logIgnoreBatteryOpt("click")
            }
        } else if (v.id == R.id.rl_wifi_share) {
            val intent = Intent(activity, WiFiShareActivity::class.java)
            activity.startActivity(intent)
        } else if (v.id == R.id.rl_storage_path) {
            // The dialog reports the chosen StorageBean, and the storage rows are redrawn from it
            // right away.
            val storageSettingsDialog = StorageSettingsDialog(activity!!, object : StorageSettingsDialog.IStorageSettingsCallback {
                override fun onStorageSelected(bean: StorageBean) {
                    Logger.d("SettingFragment", "选择点击了存储路径")
                    updateStorageInfo(bean)
                }
            })
            storageSettingsDialog.show()
        }
    }

    /**
     * Fills the storage name row and a two-line hint: the storage path followed by the WAV folder,
     * then the size text on its own line.
     */
    fun updateStorageInfo(bean: StorageBean) {
        storageInfoText.text = bean.name
        // The path and AudioFileUtil.WAV_DIR are joined with no separator, so the shown path is
        // correct only if one of them supplies the slash.
        val text = "${bean.path}${AudioFileUtil.WAV_DIR}\n${bean.sizeText}"
        storagePathTips.text = text
    }

    /**
     * EventBus calls this when an UpdateSettingsEvent is posted. The event itself is not read; it
     * only prompts the account card to refresh.
     */
    @Subscribe
    fun onUpdateSettingsEvent(event: UpdateSettingsEvent?) {
        Logger.d("SettingFragment", "onUpdateSettingsEvent() called;")
        // View work must run on the main thread, so a call from another thread is posted to
        // uiHandler instead of touching the card directly.
        if (UIUtils.isMainThread()) {
            // The `!!` assumes initView already ran. initView always assigns a non-null card,
            // falling back to EmptyAccountCard.
            accountCard!!.onShow()
        } else {
            // The posted path uses a null-safe call instead of `!!`, so a card that is still null
            // at run time is skipped rather than throwing.
            uiHandler.post(object : Runnable {
                override fun run() {
                    accountCard?.onShow()
                }
            })
        }
    }

    /**
     * The shown code of this class never reads DEFAULT_VALUE.
     */
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
