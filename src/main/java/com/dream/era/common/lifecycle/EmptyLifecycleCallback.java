package com.dream.era.common.lifecycle;

/**
 * AppLifecycleCallback with empty bodies, for subclasses that need only some events.
 */
public class EmptyLifecycleCallback implements AppLifecycleCallback {

    @Override
    public void onAppCreate() {
    }

    @Override
    public void onAppResume() {
    }

    @Override
    public void onEnterForeground() {
    }

    @Override
    public void onEnterBackground() {
    }

    @Override
    public void onAppExit() {
    }
}
