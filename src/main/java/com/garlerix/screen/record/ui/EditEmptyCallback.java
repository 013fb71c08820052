/*
 * An ICallback in which both onConfirm and onCancel do nothing.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.common.listener.ICallback;

class EditEmptyCallback implements ICallback {
    public final void onCancel() {
    }

    public final void onConfirm() {
    }
}
