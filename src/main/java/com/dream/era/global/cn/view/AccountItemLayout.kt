/*
 * A tappable account row that inflates layout_account_item into itself and shows an avatar, a
 * title and a tips line. Tapping it opens the account detail page or the WeChat login page. The
 * constructor binds the three views, installs the click listener and then calls updateAccount.
 * updateAccount reads SettingsManager's settings data to choose between the not-logged-in display
 * and the logged-in one. It is public, so it can be run again to refresh the row.
 */
package com.dream.era.global.cn.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.cn.GlobalCnConfigManager
import com.dream.era.global.cn.network.SettingsManager
import com.dream.era.global.cn.ui.AccountDetailActivity
import com.dream.era.global.cn.ui.WXLoginActivity
import com.garlerix.sound.record.R

/**
 * 账号 Item 布局
 */
class AccountItemLayout(context: Activity) : RelativeLayout(context, null) {
    /**
     * Kept from the Activity constructor argument, so startActivity in the click handler runs from
     * an Activity context.
     */
    private val activityContext: Context

    private val avatarView: ImageView
    private val titleView: TextView
    private val tipsView: TextView

    init {
        activityContext = context
        LayoutInflater.from(context).inflate(R.layout.layout_account_item, this, true)
        val rlAccount: RelativeLayout = findViewById(R.id.rl_account)
        avatarView = findViewById(R.id.iv_avatar)
        titleView = findViewById(R.id.tv_account_title)
        tipsView = findViewById(R.id.tv_account_tips)
        // 监听点击事件
        setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                val context = activityContext
                // Login state is read on each click rather than cached, so the target page follows
                // the current SettingsManager state even when the row's text is out of date.
                val intent = if (SettingsManager.getInstance().isLoggedIn) {
                    Intent(context, AccountDetailActivity::class.java)
                } else {
                    Logger.d(TAG, "handleAccountClick() 点击进行登录，进入登录页面")
                    Intent(context, WXLoginActivity::class.java)
                }
                context.startActivity(intent)
            }
        })
        // Must run after all three view fields are assigned, because updateAccount writes to each
        // of them.
        updateAccount()
    }

    companion object {
        private const val TAG = "AccountItemLayout"
    }

    /**
     * 更新账号信息
     */
    fun updateAccount() {
        val context = activityContext
        val titleView = titleView
        val avatarView = avatarView
        val tipsView = tipsView
        val userInfo = SettingsManager.getInstance().settingsData
        // Null settings data gives the default avatar, the not-logged-in title and a tips string
        // with the channel id formatted in.
        if (userInfo == null) {
            Logger.d(TAG, "updateAccount() 用户信息获取为空，恢复默认展示")
            avatarView.setImageDrawable(context.getDrawable(R.drawable.ic_default_avatar))
            titleView.text = context.resources.getString(R.string.account_not_login)
            tipsView.text = String.format(UIUtils.getString(R.string.account_not_login_tips), GlobalCnConfigManager.getChannelId())
        } else {
            // VIP status comes from GlobalSDK, not from userInfo. The non-VIP tips get the channel
            // id formatted in; the VIP tips do not.
            if (!GlobalSDK.isVip()) {
                tipsView.text = String.format(UIUtils.getString(R.string.account_not_vip_tips), GlobalCnConfigManager.getChannelId())
            } else {
                tipsView.text = UIUtils.getString(R.string.account_had_vip_tips)
            }
            // 渲染头像
            Glide.with(context)
                .load(userInfo.mHeadImgUrl)
                .error(R.drawable.ic_default_avatar)
                .placeholder(R.drawable.ic_default_avatar)
                .fallback(R.drawable.ic_default_avatar)
                .fitCenter()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions().transform(CircleCrop()))
                .into(avatarView)
            // 渲染昵称
            val nickname = userInfo.mNickname
            // A null nickname leaves the earlier title in place, so a row that showed the
            // not-logged-in title keeps it.
            if (nickname != null) {
                titleView.text = nickname
            }
        }
    }
}
