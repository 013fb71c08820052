package com.dream.era.common.listener;

/**
 * Answer of a dialog or a task; implementers override what they need.
 */
public interface ICallback {

    default void onConfirm() {
    }

    default void onCancel() {
    }

    /**
     * Extra notice some dialogs give besides confirm and cancel.
     */
    default void onCallback() {
    }

    default void onResult(int code, boolean success, Object data, String msg) {
    }
}
