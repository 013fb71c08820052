/*
 * Re-registers the app id on WeiXinManager's IWXAPI each time the WeChat refresh broadcast
 * arrives; the Singleton registers this receiver on the application context. The id is read from
 * GlobalCnConfigManager when each broadcast is received, so a config set later is picked up. A
 * missing config or wxAppId gives an empty id.
 */
package com.garlerix.sound.record.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

class WeiXinManager$1 extends BroadcastReceiver
{
    public final WeiXinManager manager;

    public WeiXinManager$1(WeiXinManager weiXinManager)
    {
        this.manager = weiXinManager;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent)
    {
        IWXAPI iwxapi = this.manager.api;
        GlobalConfig config = GlobalCnConfigManager.config;
        String appId;
        if (config == null || (appId = config.wxAppId) == null) {
            appId = "";
        }
        iwxapi.registerApp(appId);
    }
}
