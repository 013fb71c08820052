package com.garlerix.screen.record.recorder.api;

/**
 * 悬浮窗添加/移除回调
 */
public interface IAddFloatViewCallback {

    /**
     * Called after the float view was added, with whether the add succeeded.
     */
    void onAddResult(boolean added);

    /**
     * Called after the float view was removed.
     */
    void onDismiss();
}
