/*
 * Carries out one step of VIPGoldActivity's purchase flow, chosen by action: 0 requests the WeChat
 * order and runs on a ThreadPlus worker, while any other value handles an expired login on the
 * main thread.
 */
package com.dream.era.global.cn.ui

import android.widget.Toast
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.event.UpdateSettingsEvent
import com.garlerix.sound.record.R
import com.garlerix.sound.record.wxapi.WeiXinManager
import org.greenrobot.eventbus.EventBus

class VipActionTask(val activity: VIPGoldActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            //订阅商品
            0 -> {
                activity.requestWxOrder()
            }

            //登录失效
            else -> {
                WeiXinManager.getInstance().clearLogin()
                //弹出toast提醒未登录
                val message = UIUtils.getString(R.string.login_expiration)
                val toast = XBToast.makeToast(
                    activity, Toast.LENGTH_SHORT,
                    message
                )
                toast.show()
                //再去订阅
                activity.submitPurchase()
                EventBus.getDefault().post(UpdateSettingsEvent())
            }
        }
    }
}
