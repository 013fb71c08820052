package com.garlerix.screen.record.utils;

import com.dream.era.common.manager.CommonManager;
import com.dream.era.global.api.IGlobalSDKApi;
import com.dream.era.global.api.manager.DependManager;

import java.util.Map;

/**
 * Hands one event to the global SDK's analytics; XBEventUtils.reportEvent runs it on a worker.
 */
class XBEventUtils$1 implements Runnable {
    final String eventName;
    final Map params;

    XBEventUtils$1(String eventName, Map params) {
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    public void run() {
        IGlobalSDKApi api = DependManager.getGlobalSDKApi();
        if (api != null) {
            api.onEventObject(CommonManager.appContext, eventName, params);
        }
    }
}
