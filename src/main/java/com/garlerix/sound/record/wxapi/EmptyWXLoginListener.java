/*
 * Gives an IWXLoginListener whose five callbacks all do nothing and are final, so no subclass can
 * override them. A subclass instance can fill a spot that requires a listener when no login result
 * should be handled.
 */
package com.garlerix.sound.record.wxapi;

public abstract class EmptyWXLoginListener implements IWXLoginListener {
    @Override // com.garlerix.sound.record.wxapi.IWXLoginListener
    public final void onAuthCancel() {
    }

    @Override // com.garlerix.sound.record.wxapi.IWXLoginListener
    public final void onClientSuccess(String str) {
    }

    @Override // com.garlerix.sound.record.wxapi.IWXLoginListener
    public final void onCancel() {
    }

    @Override // com.garlerix.sound.record.wxapi.IWXLoginListener
    public final void onError(String str) {
    }

    @Override // com.garlerix.sound.record.wxapi.IWXLoginListener
    public final void onSuccess(String str) {
    }
}
