/*
 * Privacy dialog callback for the splash. Cancel finishes the splash; confirm initializes
 * ContextManager with the application instance, continues through initAdOrDoInit to the main
 * screen, then posts a PrivacyEvent on the default EventBus for any subscribers.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.common.listener.ICallback;
import com.garlerix.screen.record.app.ContextManager;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.event.PrivacyEvent;

import org.greenrobot.eventbus.EventBus;

    class SplashActivity$2 implements ICallback {
    public final SplashActivity activity;

    public SplashActivity$2(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        activity.finish();
    }

    @Override
    public final void onConfirm() {
        ContextManager.init(XBApplication.instance);
        activity.initAdOrDoInit();
        EventBus.getDefault().post(new PrivacyEvent());
    }
}
