/*
 * Shows the signed-in user's account page: avatar, nickname, VIP status and remaining timed
 * duration, with buttons for feedback, buying or renewing, timed purchase, purchase histories,
 * customer service, logout and account deletion. onCreate binds the views, reads the cached
 * settings from SettingsManager and wires each button. The activity is registered on the default
 * EventBus from onCreate until onDestroy. Remaining time is shown asynchronously:
 * refreshDurationAsync starts on create, and UserTimeDurationEvent is handled on the main thread
 * to fill the time label. Account deletion runs logout on a worker thread, and logout posts its
 * toast back through mainHandler before finishing.
 */
package com.dream.era.global.cn.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.event.UserTimeDurationEvent
import com.dream.era.global.api.model.WebViewType
import com.dream.era.global.cn.GlobalCnConfigManager
import com.dream.era.global.cn.network.NetWorKManager
import com.dream.era.global.cn.network.SettingsManager
import com.dream.era.global.cn.vip.VipGoldDataManager
import com.garlerix.sound.record.R
import com.garlerix.sound.record.wxapi.WeiXinManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * name: AccountDetailActivity
 * function: 账户详情页
 */
open class AccountDetailActivity : BaseActivity() {
    /**
     * Nullable, but dereferenced with !! in onCreate, so both ids must exist in
     * activity_account_detail.
     */
    private var backButton: ImageView? = null
    private var callButton: ImageView? = null
    private lateinit var avatarView: ImageView
    private lateinit var nicknameView: TextView
    private lateinit var vipTipsView: TextView
    private lateinit var timeTipsView: TextView
    private lateinit var feedbackButton: TextView
    private lateinit var buyButton: TextView
    private lateinit var logoutButton: TextView
    private lateinit var clearAccountButton: TextView
    private lateinit var vipPurchaseButton: TextView  //VIP购买历史
    private lateinit var timeBuyButton: TextView  //按计时按钮
    private lateinit var timePurchaseButton: TextView  //按计时购买历史
    /**
     * Main-looper handler that logout uses to show its toast when it runs on a worker thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_detail)
        // Registered here and unregistered in onDestroy, so events reach onUserTimeDuration only
        // while the activity exists.
        EventBus.getDefault().register(this)
        backButton = findViewById<ImageView>(R.id.iv_back)
        callButton = findViewById<ImageView>(R.id.iv_call)
        avatarView = findViewById(R.id.iv_avatar)
        nicknameView = findViewById(R.id.tv_nickname)
        vipTipsView = findViewById(R.id.tv_vip_tips)
        timeTipsView = findViewById(R.id.tv_time_tips)
        timeBuyButton = findViewById(R.id.tv_time_buy)
        feedbackButton = findViewById(R.id.tv_feedback)
        buyButton = findViewById(R.id.tv_buy)
        logoutButton = findViewById(R.id.tv_logout)
        clearAccountButton = findViewById(R.id.tv_clear_account)
        vipPurchaseButton = findViewById(R.id.tv_vip_purchase)
        timePurchaseButton = findViewById(R.id.tv_time_purchase)
        // 刷新时长数据
        VipGoldDataManager.getInstance().refreshDurationAsync()
        val settingsData = SettingsManager.getInstance().settingsData
        // With no cached settings, the avatar, nickname and VIP text keep their layout defaults.
        if (settingsData != null) {
            val builder = Glide.with(this).load(settingsData.mHeadImgUrl)
            // The default avatar covers load errors, the loading period and a null URL; the
            // CircleCrop transform makes the result round.
            builder.error(R.drawable.ic_default_avatar).placeholder(R.drawable.ic_default_avatar).fallback(R.drawable.ic_default_avatar).fitCenter()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions().transform(CircleCrop()))
                .into(avatarView)
            // A null nickname leaves the layout text unchanged.
            settingsData.mNickname?.let {
                nicknameView.text = it
            }
            // 更新VIP剩余天数显示
            val vipTips = if (GlobalSDK.isVip()) StringBuilder(
                UIUtils.getString(
                    R.string.account_vip_count
                )
            )
                .append(
                    if (settingsData.mSurplusDays > 1460) {
                        UIUtils.getString(R.string.account_vip_forever)
                    } else settingsData.mSurplusDays
                )
                .toString() else String.format(
                UIUtils.getString(R.string.account_not_vip_tips),
                GlobalCnConfigManager.getChannelId()
            )
            // For VIP users the text is account_vip_count followed by the forever text when
            // surplus days exceed 1460 (e.g. 2000), or by the raw count otherwise (e.g. 30 appends
            // "30", and 1460 itself still shows the number). Non-VIP users get
            // account_not_vip_tips formatted with the channel id.
            vipTipsView.text = vipTips
        }
        backButton!!.setOnClickListener(BackClickListener(this))

        feedbackButton.setOnClickListener(FeedbackClickListener(this))

        // 设置按计时非vip不显示
        val isVip = GlobalSDK.isVip()
        // Timed purchase is offered only to VIP users; isVip is read once, so the button does not
        // change if VIP status changes while the page is open.
        timeBuyButton.visibility = if (isVip) View.VISIBLE else View.GONE
        // 设置按计时按钮点击监听
        timeBuyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                VIPGoldActivity.pageName = "AccountDetailActivity"
                val intent = Intent(this@AccountDetailActivity, VIPGoldActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@AccountDetailActivity.startActivity(intent)
            }
        })

        // 设置退出登录点击事件（带确认对话框）
        logoutButton.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                // 显示确认对话框
                val title = UIUtils.getString(R.string.cn_hint)
                val message = UIUtils.getString(R.string.sure_log_out)

                ConfirmDialog(this@AccountDetailActivity, title, message, object : ICallback {
                    // Logout only clears the WeChat login and closes the page; unlike account
                    // deletion it makes no server call.
                    override fun onConfirm() {
                        // 清除微信登录状态
                        WeiXinManager.getInstance().clearLogin()
                        // 关闭当前Activity
                        finish()
                    }

                    override fun onCancel() {
                        // 取消操作，不执行任何操作
                    }
                }).show()
            }
        })

        clearAccountButton.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                // 显示注销确认对话框
                val title = UIUtils.getString(R.string.cn_hint)
                val message = getString(R.string.clear_account_tips)
                ConfirmDialog(this@AccountDetailActivity, title, message, object : ICallback {
                    override fun onConfirm() {
                        // logout makes a blocking network call, so from the main thread it is
                        // moved onto ThreadPlus; the toast and finish inside logout then run from
                        // that worker thread.
                        if (UIUtils.isMainThread()) {
                            ThreadPlus.execute(Runnable { logout() })
                        } else {
                            logout()
                        }
                    }

                    override fun onCancel() {
                    }
                }).show()
            }
        })

        // 立即订阅按钮点击事件
        buyButton.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                // 跳转到订阅页面
                VIPActivity2.eventSource = "account_detail"
                val intent = Intent(this@AccountDetailActivity, VIPActivity2::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@AccountDetailActivity.startActivity(intent)
            }
        })
        // 设置按钮文案
        buyButton.setText(
            if (GlobalSDK.isVip()) UIUtils.getString(R.string.account_vip_renew)
            else UIUtils.getString(R.string.account_vip_buy)
        )



        // 客服热线点击事件
        callButton!!.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                // 显示拨打客服热线对话窗口
                val title = resources.getString(R.string.call_dialog_title)
                val message = resources.getString(R.string.call_dialog_tips)

                val callback = object : ICallback {
                    // Confirm opens the TYPE_CALL web page titled online_service; the dialog
                    // itself places no phone call.
                    override fun onConfirm() {
                        // 点击确定后打开在线客服页面
                        GlobalCnConfigManager.openWebPage(
                            this@AccountDetailActivity,
                            GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_CALL),
                            UIUtils.getString(R.string.online_service),
                        )
                    }

                    override fun onCancel() {
                        // 点击取消，不做任何操作
                    }
                }

                val vipQuitConfirmDialog =
                    ConfirmDialog(this@AccountDetailActivity, title, message, callback)
                vipQuitConfirmDialog.show()
            }
        })

        // VIP and timed purchases have separate history screens: PurchaseHistoryActivity here,
        // PurchaseGoldHistoryActivity below.
        vipPurchaseButton.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View?) {
                val intent =
                    Intent(this@AccountDetailActivity, PurchaseHistoryActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@AccountDetailActivity.startActivity(intent)
            }
        })

        // 设置按计时支付历史按钮点击监听
        timePurchaseButton.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View?) {
                val intent =
                    Intent(this@AccountDetailActivity, PurchaseGoldHistoryActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@AccountDetailActivity.startActivity(intent)
            }
        })
    }

    /**
     * Deletes the account on the server and closes the page whatever the outcome. Deletion counts
     * as done only when the JSON reply has success true; then refreshSettings(null) is called, a
     * success toast is shown and the method returns early. An empty reply, a false or missing
     * success field, or any thrown error falls through to the failure toast. It calls cancelMember
     * directly, which is why the confirm handler routes it off the main thread.
     */
    fun logout() {
        try {
            val mReturn = NetWorKManager.cancelMember()
            if (!TextUtils.isEmpty(mReturn)) {
                val mObject = JSONObject(mReturn)
                val mSuccess = mObject.optBoolean("success", false)
                if (mSuccess) {
                    Logger.d(TAG, "删除token成功，注销成功")
                    SettingsManager.getInstance().refreshSettings(null)
                    val msg = UIUtils.getString(R.string.account_logout_success)
                    // A toast needs a looper thread, so off the main thread it is posted to
                    // mainHandler instead of being shown directly.
                    if (UIUtils.isMainThread()) {
                        XBToast.makeToast(this@AccountDetailActivity, 0, msg).show()
                    } else {
                        mainHandler.post(Runnable { Toast.makeText(this@AccountDetailActivity,msg,Toast.LENGTH_SHORT).show() })
                    }
                    // finish runs on both paths, so the page never stays open after a deletion
                    // attempt.
                    finish()
                    return
                }
            }
            Logger.e(TAG, "getOrderState response back, filed，返回数据错误")
        } catch (th: Throwable) {
            Logger.e(TAG, th.localizedMessage)
        }
        val msg = UIUtils.getString(R.string.account_logout_failed)
        if (UIUtils.isMainThread()) {
            XBToast.makeToast(this@AccountDetailActivity, 0, msg).show()
        } else {
            mainHandler.post(Runnable { Toast.makeText(this@AccountDetailActivity,msg,Toast.LENGTH_SHORT).show() })
        }
        finish() //失败则直接关闭
    }

    /**
     * Ignores the event's contents and reads remainingSeconds from VipGoldDataManager. A value of
     * zero or below triggers another refreshDurationAsync and is shown as zero. Seconds are
     * converted to milliseconds for formatting, e.g. 3600 becomes 3,600,000 ms passed to
     * DateUtils.formatDuration. MAIN thread mode lets it set the label directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserTimeDuration(event: UserTimeDurationEvent) {
        Logger.d(TAG, "onUserTimeDuration() 更新用户剩余时长")
        val manager = VipGoldDataManager.getInstance()
        var remainingSeconds = manager.remainingSeconds
        if (remainingSeconds <= 0L) {
            manager.refreshDurationAsync()
            remainingSeconds = 0L
        }
        // 更新UI
        timeTipsView.text = DateUtils.formatDuration(
            remainingSeconds * 1000L
        )

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate; without it EventBus would keep a reference to the
        // destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        private val TAG: String = "AccountDetailActivity"
        const val DEFAULT_STATE: Int = 0
    }
}
