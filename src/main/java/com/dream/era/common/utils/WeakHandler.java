/*
 * Handler that keeps its IHandler receiver only weakly reachable and passes each message to it
 * while the receiver still exists.
 */
package com.dream.era.common.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 为了避免handler引起的内存泄露
 */
public class WeakHandler extends Handler {
    public final WeakReference handlerRef;

    public WeakHandler(IHandler refHandler) {
        this.handlerRef = new WeakReference<>(refHandler);
    }

    @Override
    public final void handleMessage(Message msg) {
        IHandler refHandler = (IHandler) this.handlerRef.get();
        // Messages that arrive after the receiver has been collected are dropped without notice.
        if (refHandler != null && msg != null) {
            refHandler.onMessage(msg);
        }
    }

    public interface IHandler{
        void onMessage(Message msg);
    }

}
