package com.dream.era.common.listener;

/**
 * Told when the user closes a progress dialog while work is running.
 */
public interface IProgressCallback {

    void onCancel();
}
