/*
 * Shows the gold membership purchase screen: a three-column grid of packages from
 * VipGoldDataManager, the remaining duration, the effective cycle, and buttons for back, customer
 * service, the tips page and buying. Buying opens a confirm dialog that leads to submitPurchase,
 * which checks the selection, the login and whether WeChat is installed, then runs requestWxOrder
 * off the main thread. requestWxOrder asks the server for a prepay order and hands it to
 * WeiXinManager.startPay, or posts an error message back through mainHandler. A 403 reply instead
 * posts VipActionTask, which clears the login and calls submitPurchase again. The activity stays
 * registered with EventBus from onCreate to onDestroy, so list updates redraw the grid.
 */
package com.dream.era.global.cn.ui

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.motion.widget.KindDispatchRunnable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.model.WXOrderBean
import com.dream.era.global.api.model.WebViewType
import com.dream.era.global.cn.GlobalCnConfigManager
import com.dream.era.global.cn.network.NetWorKManager
import com.dream.era.global.cn.network.SettingsManager
import com.dream.era.global.cn.utils.EventUtils
import com.dream.era.global.cn.vip.VipAdapter
import com.dream.era.global.cn.vip.VipBean
import com.dream.era.global.cn.vip.VipGoldAdapter
import com.dream.era.global.cn.vip.VipGoldDataManager
import com.dream.era.global.cn.vip.VipListEvent
import com.google.gson.Gson
import com.garlerix.sound.record.R
import com.garlerix.sound.record.wxapi.WeiXinManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class VIPGoldActivity : BaseActivity(), VipAdapter.OnVipItemClickListener {

    companion object {
        private const val TAG = "VipGoldActivity"

        /**
         * Lives in the companion, so every instance shares one value; it is passed to the show and
         * click reports whenever they fire.
         */
        @JvmField
        var pageName: String? = null
    }

    var ivBack: ImageView? = null
    var ivCall: ImageView? = null
    var goldText: TextView? = null
    var effectTimeText: TextView? = null
    var okText: TextView? = null
    var tipsText: TextView? = null
    var recyclerView: RecyclerView? = null
    var adapter: VipGoldAdapter? = null
    /**
     * This is the package that submitPurchase orders; it is null when the list is empty, and
     * purchase then stops with a toast.
     */
    var selectedVip: VipBean? = null

    /**
     * requestWxOrder runs on a worker thread and uses this handler to post UI work and the 403
     * retry back to the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_gold)
        // Registration must happen before onVipListDataUpdate can receive events; it is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        ivBack = findViewById(R.id.iv_back)
        ivCall = findViewById(R.id.iv_call)
        goldText = findViewById(R.id.tv_my_gold)
        effectTimeText = findViewById(R.id.tv_effect_time)
        okText = findViewById(R.id.tv_ok)
        tipsText = findViewById(R.id.tv_tips)
        recyclerView = findViewById(R.id.main_recycler)
        val vipList = VipGoldDataManager.getInstance().vipList
        // The first package is preselected; a null or empty list leaves the selection null.
        selectedVip = if (vipList != null && vipList.size > 0) vipList.get(0) as VipBean? else null
        // 默认选中第一个
        val selectedVip = selectedVip
        val vipGoldAdapter = VipGoldAdapter()
        vipGoldAdapter.context = this
        vipGoldAdapter.items = VipGoldDataManager.getInstance().vipList
        vipGoldAdapter.selectedBean = selectedVip
        vipGoldAdapter.inflater = LayoutInflater.from(this)
        adapter = vipGoldAdapter
        recyclerView?.setAdapter(vipGoldAdapter)
        recyclerView?.setLayoutManager(GridLayoutManager(this, 3))
        adapter?.listener = this
        adapter?.notifyDataSetChanged()
        // The refresh is asynchronous, so the grid first shows the list that is cached at this
        // moment.
        VipGoldDataManager.getInstance().refreshVipListAsync()
        goldText?.let {
            val manager = VipGoldDataManager.getInstance()
            var remainingSeconds: Long = manager.remainingSeconds
            // A stored value of 0 or less starts a refresh and shows a zero duration; a positive
            // value such as 3600 is shown as it stands.
            if (remainingSeconds <= 0) {
                manager.refreshDurationAsync()
                remainingSeconds = 0
            }
            // formatDuration takes milliseconds, so 90 seconds is passed as 90000.
            val time = DateUtils.formatDuration(remainingSeconds * 1000)
            it.setText(time)
        }

        effectTimeText?.let {
            val manager = VipGoldDataManager.getInstance()
            // A null cycle is replaced with an empty string so that setText, and later
            // String.format, always get a string.
            if (manager.effectiveCycle == null) manager.effectiveCycle = ""
            it.setText(manager.effectiveCycle)
        }

        ivBack?.setOnClickListener(ActionClickListener(1, this))

        okText?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                val title = UIUtils.getString(R.string.buy_gold_confirm_title)
                val tips = UIUtils.getString(R.string.buy_gold_confirm_tips)
                val manager = VipGoldDataManager.getInstance()
                if (manager.effectiveCycle == null) manager.effectiveCycle = ""
                // The effective cycle fills the placeholder in the tips string; an empty cycle
                // leaves that slot blank in the message.
                val message = String.format(tips!!, manager.effectiveCycle)
                ConfirmDialog(this@VIPGoldActivity, title, message, object : ICallback {
                    override fun onCancel() {}
                    override fun onConfirm() {
                        submitPurchase()
                    }
                }).show()
            }
        })

        // Unlike the other views, tipsText is dereferenced with !!, so the layout must contain
        // tv_tips.
        tipsText!!.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)

        tipsText!!.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                startActivity(Intent(this@VIPGoldActivity, VIPTipsActivity::class.java))
            }
        })

        ivCall?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                val title = UIUtils.getString(R.string.call_dialog_title)
                val tips = UIUtils.getString(R.string.call_dialog_tips)
                ConfirmDialog(this@VIPGoldActivity, title, tips, object : ICallback {
                    override fun onCancel() {}
                    override fun onConfirm() {
                        GlobalCnConfigManager.openWebPage(
                            this@VIPGoldActivity, GlobalCnConfigManager.getWebViewUrl(
                                WebViewType.TYPE_CALL
                            ), UIUtils.getString(R.string.online_service)
                        )
                    }
                }).show()
            }
        })

        EventUtils.reportVipActivityShow(pageName)
    }

    /**
     * Stores the tapped package for the next purchase and redraws the grid.
     */
    override fun onVipItemClick(vipBean: VipBean) {
        selectedVip = vipBean
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Entered from the confirm dialog and from VipActionTask's expired-login branch; the checks
     * run in order: selection, then login, then WeChat installed.
     */
    fun submitPurchase() {
        Logger.d(TAG, "onSubmit() called;")
        if (selectedVip == null) {
            val message = UIUtils.getString(R.string.select_package)
            val toast = XBToast.makeToast(
                this, Toast.LENGTH_SHORT, message
            )
            toast.show()
            return
        }

        //判断有没有登录
        val loggedIn: Boolean = SettingsManager.getInstance().isLoggedIn
        if (loggedIn) {
            //判断有没有安装微信
            val isInstallWenXin: Boolean = AppUtils.isWeChatInstalled(this)
            if (!isInstallWenXin) {
                //提示用户请安装微信
                val message = UIUtils.getString(R.string.not_installed_wx)
                val toast = XBToast.makeToast(
                    this, Toast.LENGTH_SHORT, message
                )
                toast.show()

                // This is the only click report that passes false as its last argument; the order
                // path and the not-logged-in path pass true.
                EventUtils.reportVipActivityClick(
                    pageName,
                    if (selectedVip != null) selectedVip?.mTypeName else "",
                    SettingsManager.getInstance().isLoggedIn, false
                )
                return
            }
            //上报行为
            EventUtils.reportVipActivityClick(
                pageName,
                if (selectedVip != null) selectedVip?.mTypeName else "",
                SettingsManager.getInstance().isLoggedIn, true)
            //请求后台获取订单信息,调起微信支付
            if (UIUtils.isMainThread()) {
                ThreadPlus.execute(VipActionTask(this, 0))
            } else {
                requestWxOrder()
            }

        } else {
            Logger.d(TAG, "onSubmit() 未登录，先弹窗引导登录")
            // When the user is not logged in, no order is requested; the guide dialog is shown and
            // the click is still reported.
            GuideWXLoginDialog(this).show()
            EventUtils.reportVipActivityClick(pageName,
                if (selectedVip != null) selectedVip?.mTypeName else "",
                SettingsManager.getInstance().isLoggedIn, true
            )
        }
    }

    /**
     * Blocks while it sends the WeChat token and the selected package id to
     * rechargeWxPrePayRequest, so callers run it off the main thread.
     */
    fun requestWxOrder() {
        // flag holds the "success" field of the response, and is cleared when no usable order
        // comes of it. Every path that doesn't return sets msg,
        // and while flag is false that msg is posted to the main thread at the end.
        var flag = false
        var msg: String = ""
        try {
            val jsParam: HashMap<String, Any> = HashMap<String, Any>()
            val token: String? = WeiXinManager.getInstance().token
            // A null token or package id throws here; the catch turns that into the
            // vip_order_catch_error message.
            jsParam.put("token", token!!)
            jsParam.put("rechargeTypeId", selectedVip!!.mId!!)

            val response: String? = NetWorKManager.rechargeWxPrePayRequest(jsParam)
            if (!TextUtils.isEmpty(response)) {
                val jsonObject = JSONObject(response)
                flag = jsonObject.optBoolean("success", false)
                if (!flag) {
                    val errorCode: Int = jsonObject.optInt("errorCode", -1)
                    // Codes 400 and 405 are only logged and then fall through to the generic API
                    // error message; only 403 gets its own handling.
                    when (errorCode) {
                        400 -> {
                            val logMessage = "没有token"
                            Logger.d(TAG, logMessage)
                        }

                        403 -> {
                            val logMessage = "token无效，错误token"
                            Logger.d(TAG, logMessage)
                        }

                        405 -> {
                            val logMessage = "token已经注销了"
                            Logger.d(TAG, logMessage)
                        }
                    }
                    // On 403 the method returns without posting msg; the main-thread task clears
                    // the login and restarts submitPurchase instead.
                    if (errorCode == 403) {
                        // token 失效，清除登录后重新走提交流程
                        mainHandler.post(VipActionTask(this, 1))
                        return
                    }
                    msg = UIUtils.getString(R.string.vip_order_api_error)

                } else {
                    val dataStr: String? = jsonObject.optString("data")
                    val wxOrderBean: WXOrderBean? =
                        Gson().fromJson<WXOrderBean>(dataStr, WXOrderBean::class.java)
                    if (wxOrderBean != null) {
                        // Returning here skips the error post, because payment has been handed to
                        // WeChat.
                        WeiXinManager.getInstance().startPay(wxOrderBean, "gold_")
                        return
                    } else {
                        flag = false
                        msg = UIUtils.getString(R.string.vip_order_bean_error)

                    }
                }
            } else {
                msg = UIUtils.getString(R.string.vip_order_data_error)

            }

            // Reached only on error paths that did not return, and it logs the raw response for
            // diagnosis.
            Logger.e(
                TAG,
                "get_settings response back, filed，返回数据错误; msg = " + response
            )
        } catch (e: Throwable) {
            Logger.e(TAG, e.getLocalizedMessage())
            flag = false
            msg = UIUtils.getString(R.string.vip_order_catch_error)
        }
        // Hands msg and the activity to KindDispatchRunnable on the main thread, since UI work
        // must not happen on this worker thread.
        if (!flag) {
            mainHandler.post(KindDispatchRunnable(4, msg, this))
        }
    }

    //监听vip列表数据更新消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipListDataUpdate(event: VipListEvent?) {
        // ThreadMode.MAIN delivers the event on the main thread, so the adapter can be notified
        // directly.
        adapter?.notifyDataSetChanged()
    }
}
